package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.IVideoRender;
import com.welvavia.rtc.base.annotation.CalledByNative;

import java.nio.ByteBuffer;

import video.pano.VideoFrame;

/**
 * The render the SDK hands to native code for one local or remote stream. Frames go on to the
 * app's target render, which can be replaced or removed at any time. The scaling type and mirror
 * flags are kept here, and a snapshot request turns the next frame into an NV21 copy for the
 * snapshot callback.
 */
public class ProxyVideoRender implements IVideoRender {
    /**
     * Receives the frame taken for a snapshot, as NV21 in a heap buffer.
     */
    public interface SnapShotCallback {
        void onSnapShot(ByteBuffer nv21, int width, int height, int rotation);
    }

    private final Object mLock = new Object();
    private IVideoRender mTarget;
    private SnapShotCallback mSnapShotCallback;
    private ScalingType mScalingType = ScalingType.SCALE_ASPECT_FIT;
    private boolean mMirror = false;
    private boolean mDeviceMirror = false;

    /**
     * Set to request a snapshot. The next frame that arrives while a snapshot callback is set
     * clears it and is passed to that callback.
     */
    public volatile boolean isSnapShot = false;

    public ProxyVideoRender() {
    }

    public void setTarget(IVideoRender target) {
        synchronized (mLock) {
            mTarget = target;
        }
    }

    public IVideoRender getTarget() {
        synchronized (mLock) {
            return mTarget;
        }
    }

    public void setSnapShotCallback(SnapShotCallback callback) {
        synchronized (mLock) {
            mSnapShotCallback = callback;
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (mLock) {
            if (isSnapShot && mSnapShotCallback != null) {
                isSnapShot = false;
                snapShot(frame, mSnapShotCallback);
            }
            if (mTarget != null) {
                mTarget.onFrame(frame);
            }
        }
    }

    /**
     * Converts the frame to NV21: the Y plane, then interleaved V and U samples.
     */
    private static void snapShot(VideoFrame frame, SnapShotCallback callback) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        int width = i420.getWidth();
        int height = i420.getHeight();
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] nv21 = new byte[width * height + 2 * chromaWidth * chromaHeight];

        ByteBuffer y = i420.getDataY();
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                nv21[row * width + col] = y.get(row * i420.getStrideY() + col);
            }
        }
        int offset = width * height;
        for (int row = 0; row < chromaHeight; ++row) {
            for (int col = 0; col < chromaWidth; ++col) {
                nv21[offset++] = v.get(row * i420.getStrideV() + col);
                nv21[offset++] = u.get(row * i420.getStrideU() + col);
            }
        }
        i420.release();

        callback.onSnapShot(ByteBuffer.wrap(nv21), width, height, frame.getRotation());
    }

    @Override
    public void setScalingType(ScalingType type) {
        mScalingType = type;
    }

    /**
     * Keeps the scaling type and tells the engine how the given user's stream is now scaled.
     */
    public void setScalingType(ScalingType type, long nativeHandle, long userId, int streamId) {
        setScalingType(type);
        setScalingType(nativeHandle, userId, streamId, type.getValue());
    }

    @Override
    public void setMirror(boolean enabled) {
        mMirror = enabled;
    }

    /**
     * Keeps the mirror flag and tells the engine whether the given user's stream is mirrored.
     */
    public void setMirror(boolean enabled, long nativeHandle, long userId, int streamId) {
        setMirror(enabled);
        setMirror(nativeHandle, userId, streamId, enabled);
    }

    /**
     * Whether the capture source itself is mirrored; the engine reads it from the render it is
     * given when local video starts.
     */
    public void setDeviceMirror(boolean enabled) {
        mDeviceMirror = enabled;
    }

    @CalledByNative
    public boolean getDeviceMirror() {
        return mDeviceMirror;
    }

    @Override
    public void setScalingRatioWithFocus(float ratio, int x, int y) {
        IVideoRender target = getTarget();
        if (target != null) {
            target.setScalingRatioWithFocus(ratio, x, y);
        }
    }

    @Override
    public void setScalingRatio(ScalingRatio ratio) {
        IVideoRender target = getTarget();
        if (target != null) {
            target.setScalingRatio(ratio);
        }
    }

    @Override
    public void setMovingDistance(int x, int y) {
        IVideoRender target = getTarget();
        if (target != null) {
            target.setMovingDistance(x, y);
        }
    }

    @Override
    public ScalingType getScalingType() {
        return mScalingType;
    }

    @Override
    public boolean getMirror() {
        return mMirror;
    }

    private native int setScalingType(long nativeHandle, long userId, int streamId, int scalingType);

    private native int setMirror(long nativeHandle, long userId, int streamId, boolean mirror);
}
