/*
 * Serves native code's screen capture requests through Android MediaProjection. start builds a
 * ScreenCapturerAndroid from the static screenCaptureIntent, a fresh EGL context and a
 * SurfaceTextureHelper thread. Its observer converts each frame to I420 and hands the three planes
 * and strides to nativeOnFrameCaptured. Status gates delivery, and pause only flips it, so capture
 * continues while frames are dropped. The capture size comes from the real display size, bounded
 * by the max size and keeping the aspect ratio, and is recomputed at start, on a
 * portrait/landscape flip and on an fps change.
 */
package video.pano.rtc.impl.screen;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;

import video.pano.CapturerObserver;
import video.pano.EglBase;
import video.pano.ScreenCapturerAndroid;
import video.pano.SurfaceTextureHelper;
import video.pano.VideoCapturer;
import video.pano.VideoFrame;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.base.annotation.CalledByNative;
import com.welvavia.rtc.impl.GlobalRef;

public class ScreenCapturer {
    private enum Status {
        IDLE,
        RUNNING,
        PAUSED,
    }
    /**
     * Opaque native pointer passed back on every native callback.
     */
    private final long nativeHandle;
    private final Display display;

    private Status status = Status.IDLE;
    private VideoCapturer capturer;
    private EglBase eglBase;
    private SurfaceTextureHelper surfaceTextureHelper;

    private int maxWidth;
    private int maxHeight;

    private int captureFps;
    private int captureWidth;
    private int captureHeight;

    /**
     * Rotation seen at start or at the previous frame, used to detect orientation flips.
     */
    private int lastRotation;

    /**
     * Read by start to create the capturer, so it has to be set before start is called.
     */
    public static Intent screenCaptureIntent;

    public ScreenCapturer(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        display = ((WindowManager) GlobalRef.applicationContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    }

    @CalledByNative
    public int start() {
        // MediaProjection needs API level 21 (Lollipop) or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return QResult.NotSupported.getValue();
        }

        // Only RUNNING is rejected. A PAUSED capturer is stopped and started again.
        if (status == Status.RUNNING) {
            return QResult.InvalidState.getValue();
        }
        if (status == Status.PAUSED) {
            stop();
        }

        lastRotation = display.getRotation();
        // The projection's stop callback clears the field, so stop and checkRotationChange then
        // treat the capturer as gone.
        capturer = new ScreenCapturerAndroid(screenCaptureIntent, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                capturer = null;
            }
        });

        eglBase = EglBase.create();
        EglBase.Context eglBaseContext = eglBase.getEglBaseContext();
        surfaceTextureHelper = SurfaceTextureHelper.create("ScreenCaptureThread", eglBaseContext);
        capturer.initialize(surfaceTextureHelper, GlobalRef.applicationContext, new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                nativeCapturerStarted(nativeHandle, success);
            }

            @Override
            public void onCapturerStopped() {
                nativeCapturerStopped(nativeHandle);
            }

            @Override
            public void onFrameCaptured(VideoFrame videoFrame) {
                // While PAUSED or IDLE, frames are discarded but the capture keeps running.
                if (status != Status.RUNNING) {
                    return;
                }

                checkRotationChange();

                VideoFrame.Buffer buffer = videoFrame.getBuffer();
                // The I420 copy is released after the native call, once its planes have been
                // consumed.
                VideoFrame.I420Buffer i420Buffer = buffer.toI420();

                ByteBuffer[] byteBuffers = new ByteBuffer[3];
                byteBuffers[0] = i420Buffer.getDataY();

                byteBuffers[1] = i420Buffer.getDataU();

                byteBuffers[2] = i420Buffer.getDataV();

                ImageFormat imageFormat = new ImageFormat();
                // I420 pixel format id expected by the native side
                imageFormat.pxfmt = 8;

                imageFormat.width = videoFrame.getBuffer().getWidth();
                imageFormat.height = videoFrame.getBuffer().getHeight();

                int strides[] = new int[3];
                strides[0] = i420Buffer.getStrideY();
                strides[1] = i420Buffer.getStrideU();
                strides[2] = i420Buffer.getStrideV();

                imageFormat.stride = strides;

                // Timestamp is passed as 0 rather than the frame's own time.
                nativeOnFrameCaptured(nativeHandle, byteBuffers, imageFormat, /*timestamp*/ 0);

                i420Buffer.release();
            }
        });

        // The size uses the current maxWidth and maxHeight; while both are still 0 it comes out as
        // 0 by 0, and captureFps stays 0 until setCaptureFps is called.
        updateCaptureSize();
        capturer.startCapture(captureWidth, captureHeight, captureFps);
        // Status becomes RUNNING only after startCapture, so frames arriving earlier are dropped.
        status = Status.RUNNING;

        return 0;
    }

    private void checkRotationChange() {
        int rotation = display.getRotation();
        // Read once: the projection's stop callback may clear the field meanwhile.
        VideoCapturer current = capturer;
        // getRotation returns 0 to 3, and an odd sum means exactly one of the two is sideways: 0
        // to 1 gives 1 and triggers a resize, while 0 to 2 gives 2 and does not.
        if (current != null && (rotation + lastRotation) % 2 == 1) {
            updateCaptureSize();
            current.changeCaptureFormat(captureWidth, captureHeight, captureFps);
        }
        lastRotation = rotation;
    }

    /**
     * Example: with a 1280x720 max and a 1080x2340 portrait display, the bounds give 720x1280. The
     * scales are 1.5 for width and about 1.83 for height, so width is recomputed as
     * 1080*1280/2340, truncated to 590, giving 590x1280.
     */
    private void updateCaptureSize() {
        DisplayMetrics dm = new DisplayMetrics();

        display.getRealMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;

        // maxWidth always bounds the longer side, maxHeight the shorter one.
        if (realWidth >= realHeight) {
            captureWidth = Math.min(maxWidth, realWidth);
            captureHeight = Math.min(maxHeight, realHeight);
        } else {
            captureWidth = Math.min(maxHeight, realWidth);
            captureHeight = Math.min(maxWidth, realHeight);
        }

        float widthScale = realWidth * 1.0f / captureWidth;
        float heightScale = realHeight * 1.0f / captureHeight;

        // The axis needing the larger shrink keeps its bound, and the other is scaled from it so
        // the display's aspect ratio is kept.
        if(widthScale >= heightScale){
            captureHeight = (int)(realHeight * captureWidth * 1.0f / realWidth);
        } else {
            captureWidth = (int)(realWidth * captureHeight * 1.0f / realHeight);
        }
    }

    @CalledByNative
    public int pause() {
        status = Status.PAUSED;
        return 0;
    }

    @CalledByNative
    public int resume() {
        status = Status.RUNNING;
        return 0;
    }

    /**
     * Status goes to IDLE first so in-flight frames stop being forwarded. A null capturer (never
     * started, or the projection already stopped) still frees the thread but reports NotSupported.
     */
    @CalledByNative
    public int stop() {
        status = Status.IDLE;
        if (capturer == null) {
            releaseCaptureThread();
            return QResult.NotSupported.getValue();
        }

        // If interrupted, the finally block still disposes the capturer and thread, and Fatal is
        // returned.
        try {
            capturer.stopCapture();
        } catch (InterruptedException e) {
            return QResult.Fatal.getValue();
        } finally {
            capturer.dispose();
            capturer = null;
            releaseCaptureThread();
        }

        return 0;
    }

    /**
     * The capture thread and EGL context of the last start go with its capturer.
     */
    private void releaseCaptureThread() {
        // The EGL context is created together with the helper in start, so both are freed
        // together.
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
            eglBase.release();
            eglBase = null;
        }
    }

    /**
     * Recomputes the size too, since the display may have changed since the last update, and
     * applies both to a live capturer.
     */
    @CalledByNative
    public int setCaptureFps(int fps) {
        captureFps = fps;
        updateCaptureSize();
        if (capturer != null) {
            capturer.changeCaptureFormat(captureWidth, captureHeight, captureFps);
        }
        return 0;
    }

    /**
     * Only stored here; it takes effect at the next size update (start, orientation flip or
     * setCaptureFps).
     */
    @CalledByNative
    public int setMaxCaptureSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;

        return 0;
    }

    private static native void nativeCapturerStarted(long nativeHandle, boolean success);

    private static native void nativeCapturerStopped(long nativeHandle);

    private static native void nativeCapturerError(long nativeHandle, int error);

    private static native void nativeOnFrameCaptured(long nativeHandle, ByteBuffer[] planes, ImageFormat imageFormat, long timeStamp);

    /**
     * Frame description filled per frame for nativeOnFrameCaptured. The stride order Y, U, V
     * matches the plane array, and rotation stays 0.
     */
    public static class ImageFormat {
        int pxfmt = 0;
        int width = 0;
        int height = 0;
        int[] stride;
        int rotation = 0;
    }
}
