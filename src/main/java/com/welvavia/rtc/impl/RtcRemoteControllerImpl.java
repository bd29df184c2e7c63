/*
 * Bridges a native remote-control session to Android touch input and a cursor overlay. Control
 * calls go to native methods keyed by mNativeHandle, and native code answers through the
 * @CalledByNative methods. An OK response from the user stored by requestControl sets mControlling
 * and installs a touch listener on the RtcView, so RemoteControlGestureHandler turns touches into
 * the gesture callbacks here. Those callbacks move a cursor held as fractions of the viewport and
 * send mouse events to the current remote user. Cursor images arrive from native code, are scaled,
 * cached per cursor type and pushed to the RemoteControlView, and cancelControl clears the cache,
 * the listener and the user id.
 */
package com.welvavia.rtc.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RemoteControlView;
import com.welvavia.rtc.api.RtcRemoteController;
import com.welvavia.rtc.api.RtcView;

import java.nio.ByteBuffer;

import com.welvavia.rtc.base.annotation.CalledByNative;
import video.pano.rtc.remotecontrol.MouseCursor;
import video.pano.rtc.remotecontrol.RemoteControlGestureHandler;

/**
 * Implements both the public controller API and the gesture callback, so one instance receives app
 * calls, native events and touch gestures.
 */
class RtcRemoteControllerImpl implements RtcRemoteController, RemoteControlGestureHandler.Callback {

    private static final String TAG = "[pano]";

    /**
     * Opaque native pointer, passed as the first argument of every native call in this class.
     */
    private final long mNativeHandle;

    private RemoteControlView mRemoteControlView;
    private RtcView mRtcView;
    private final RemoteControlGestureHandler mGestureHandler;

    private int mRemoteScreenWidth;
    private int mRemoteScreenHeight;
    /**
     * -1 means no remote user: requestControl sets it and cancelControl restores -1. Responses and
     * cancels are matched against this id, and mouse events are sent to it.
     */
    private long mRemoteUserId = -1L;

    /**
     * Cursor position as a fraction of the RtcView viewport, kept within [0, 1] by
     * calculateCoordinate; both start at 0, the top-left corner.
     */
    private float mCursorX;
    private float mCursorY;

    private RtcRemoteController.Callback mCallback;
    private boolean mControlling = false;

    /**
     * Cursor images and hotspots keyed by cursor type, so a type already converted is reused
     * without decoding; all three arrays are cleared together on cancel.
     */
    private final SparseArray<Bitmap> mCursorBitmapArray = new SparseArray<>();
    private final SparseIntArray mCursorHotspotXArray = new SparseIntArray();
    private final SparseIntArray mCursorHotspotYArray = new SparseIntArray();

    /**
     * Display density, used to scale cursor bitmaps and hotspots to screen pixels.
     */
    private final float mDensity;

    /**
     * Last cursor type reported by native code, replayed when a new view is attached.
     */
    private int mCurrentCursorType;

    RtcRemoteControllerImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
        mGestureHandler = new RemoteControlGestureHandler(GlobalRef.applicationContext, this);
        mDensity = GlobalRef.applicationContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Keeps the size only when the stored remote id is 0 or equals userId; any other stored id
     * drops the update.
     */
    void onUserScreenResolutionChanged(long userId, int width, int height) {
        if (mRemoteUserId != 0 && mRemoteUserId != userId) {
            return;
        }
        mRemoteScreenWidth = width;
        mRemoteScreenHeight = height;
    }

    void setRemoteScreenView(RemoteControlView remoteControlView) {
        this.mRemoteControlView = remoteControlView;
        mRtcView = this.mRemoteControlView.getRtcView();
        // When control is already granted, the new view's RtcView takes over touch input, and the
        // current cursor is replayed through post so it runs on the view's message queue. For a
        // type with no cached image, SparseArray returns null and the hotspot arrays return 0.
        if (mControlling) {
            mRtcView.setRtcTouchListener((v, event) -> mGestureHandler.handleEvent(event));
            mRemoteControlView.post(() -> {
                Bitmap bitmap = mCursorBitmapArray.get(mCurrentCursorType);
                int hotspotX = mCursorHotspotXArray.get(mCurrentCursorType);
                int hotspotY = mCursorHotspotYArray.get(mCurrentCursorType);
                this.mRemoteControlView.onCursorChanged(bitmap, hotspotX, hotspotY);
            });
        }
    }

    @Override
    public Constants.QResult setCallback(RtcRemoteController.Callback callback) {
        mCallback = callback;
        // Registers this object, not the caller's callback, with native code, so native events
        // reach the @CalledByNative methods, which then forward them to mCallback.
        return Constants.QResult.valueOf(setCallback(mNativeHandle, this));
    }

    @Override
    public Constants.QResult requestControl(long userId, boolean needElevation) {
        PLogger.i(TAG, "requestControl, userId : " + userId + ", elevate=" + needElevation);

        // Stored before the native request so onRemoteControlResponse can match the answer; a
        // later request replaces the id.
        mRemoteUserId = userId;
        return Constants.QResult.valueOf(requestControl(mNativeHandle, userId, needElevation));
    }

    @Override
    public Constants.QResult acceptControl(long userId) {
        return Constants.QResult.valueOf(acceptControl(mNativeHandle, userId));
    }

    @Override
    public Constants.QResult rejectControl(long userId) {
        return Constants.QResult.valueOf(rejectControl(mNativeHandle, userId));
    }

    @Override
    public Constants.QResult setModifierFlags(long userId, int flags) {
        return Constants.QResult.valueOf(setModifierFlags(mNativeHandle, userId, flags));
    }

    @Override
    public Constants.QResult cancelControl(long userId) {
        // Local state is torn down first and the native side is told afterwards, using the passed
        // userId rather than the stored one.
        cancelControl();
        return Constants.QResult.valueOf(cancelControl(mNativeHandle, userId));
    }

    @Override
    public Constants.QResult sendKeyboardEvent(long userId, int action, int keyCode) {
        return Constants.QResult.valueOf(sendKeyboardEvent(mNativeHandle, userId, action, keyCode));
    }

    @CalledByNative
    public void onRemoteControlRequest(long userId, boolean needElevation) {
        // Forwarded only; with no callback set, the request is dropped.
        if (mCallback != null) {
            mCallback.onRemoteControlRequest(userId, needElevation);
        }
    }

    @CalledByNative
    public void onRemoteControlResponse(long userId, int result) {
        PLogger.i(TAG, "onRemoteControlResponse, userId : " + userId +
                " result : " + result);
        // Only an OK answer from the requested user starts control. If no view is set yet,
        // setRemoteScreenView attaches the listener later because mControlling is true; after a
        // cancel, the RtcView of the view still held takes the touches again.
        if (mRemoteUserId == userId && result == Constants.QResult.OK.getValue()) {
            if (mRemoteControlView != null) {
                mRtcView = mRemoteControlView.getRtcView();
                mRtcView.setRtcTouchListener((v, event) -> mGestureHandler.handleEvent(event));
            }
            mControlling = true;
        }

        // Every response reaches the callback, including failures and answers from other users,
        // which leave local state unchanged.
        if (mCallback != null) {
            mCallback.onRemoteControlResponse(userId, Constants.QResult.valueOf(result));
        }
    }

    @CalledByNative
    public void onRemoteControlCancelled(long userId, int reason) {
        PLogger.i(TAG, "onRemoteControlCancelled, userId : " + userId +
                " reason : " + reason);
        // Only a cancel for the user being controlled tears down local state; the callback is told
        // about every cancel.
        if (userId == mRemoteUserId) {
            cancelControl();
        }

        if (mCallback != null) {
            mCallback.onRemoteControlCancelled(userId, Constants.QResult.valueOf(reason));
        }
    }

    @CalledByNative
    public void onRemoteControlMouseCursor(final long userId, final MouseCursor cursor) {
        // Recorded even when no image can be built, so a later setRemoteScreenView replays this
        // type.
        mCurrentCursorType = cursor.type;

        // A cached type skips decoding, and the view, if any, gets the stored image and hotspot.
        Bitmap bitmap = mCursorBitmapArray.get(cursor.type);
        if (bitmap != null) {
            int hotspotX = mCursorHotspotXArray.get(cursor.type);
            int hotspotY = mCursorHotspotYArray.get(cursor.type);
            if (mRemoteControlView != null) mRemoteControlView.onCursorChanged(bitmap, hotspotX, hotspotY);
            return;
        }

        MouseCursor.IconData icon = cursor.getIconData();
        // Missing or empty icon data leaves the shown cursor unchanged and caches nothing.
        if (icon != null && icon.data != null && icon.data.length != 0) {
            try {
                // The raw bytes are copied as ARGB_8888 pixels; a buffer shorter than
                // width*height*4 bytes throws, and the catch below logs it.
                bitmap = Bitmap.createBitmap(icon.width, icon.height, Bitmap.Config.ARGB_8888);
                ByteBuffer byteBuffer = ByteBuffer.wrap(icon.data);
                bitmap.copyPixelsFromBuffer(byteBuffer);

                // Example: density 2, targetScale 1 and sizeScale 2 give 2*1/2 = 1.0, so the
                // bitmap is used as is; density 3 with the same icon gives 1.5 and a filtered
                // rescale.
                float viewScale = mDensity * icon.targetScale / icon.sizeScale;
                if (viewScale != 1.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(viewScale, viewScale);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                }

                mCursorBitmapArray.put(cursor.type, bitmap);

                // Hotspots scale by density and targetScale only. Example: hotspotx 4, density 2
                // and targetScale 1.5 give round(12.0) = 12.
                int hotspotX = Math.round(cursor.hotspotx * mDensity * icon.targetScale);
                int hotspotY = Math.round(cursor.hotspoty * mDensity * icon.targetScale);
                mCursorHotspotXArray.put(cursor.type, hotspotX);
                mCursorHotspotYArray.put(cursor.type, hotspotY);

                if (mRemoteControlView != null) mRemoteControlView.onCursorChanged(bitmap, hotspotX, hotspotY);
            } catch (Exception e) {
                PLogger.e(TAG, "Create cursor bitmap error : " + e.getMessage());
            }
        }
    }

    @Override
    public void onBegin(float x, float y) {

    }

    /**
     * The gesture handler gets events only through the touch listener set when control is granted,
     * so these calls target mRemoteUserId at the current cursor fractions; the integer codes go to
     * native code unchanged.
     */
    @Override
    public void onClicked(float x, float y) {
        sendMouseEvent(1, 1);
    }

    @Override
    public void onRightClicked(float x, float y) {
        sendMouseEvent(1, 2);
    }

    @Override
    public void onDoubleClicked(float x, float y) {
        sendMouseEvent(2, 1);
    }

    @Override
    public void onMove(float x, float y, float dx, float dy, float velocityX, float velocityY) {
        // A zero delta sends nothing and leaves the overlay in place.
        if (dx == 0 && dy == 0) {
            return;
        }

        // dx and dy are pixel deltas added to the current cursor position.
        calculateCoordinate(dx, dy);
        // mRemoteControlView and mRtcView are not null-checked here; both are set whenever the
        // touch listener that feeds the gesture handler is installed.
        mRemoteControlView.onMouseMove(mCursorX, mCursorY);

        sendMouseEvent(4, 0);
    }

    @Override
    public void onDrag(float x, float y, float dx, float dy, float velocityX, float velocityY) {
        // Unlike onMove, a zero delta still sends an event, so a drag keeps reporting while it is
        // held.
        calculateCoordinate(dx, dy);
        mRemoteControlView.onMouseMove(mCursorX, mCursorY);
        sendMouseEvent(7, 1);
    }

    @Override
    public void onScroll(float x, float y, float dx, float dy, float velocityX, float velocityY) {
        // Sends the raw gesture deltas rather than the cursor position, and the cursor does not
        // move.
        sendDeltaMouseEvent(mNativeHandle, mRemoteUserId, 5, 4, dx, dy);
    }

    @Override
    public void onScale(float factor, float focusX, float focusY, float spanX, float spanY) {
        // Zooms the local view around the focus point; the zero-delta recalculation then re-clamps
        // the cursor fractions against the new viewport size, and the overlay is redrawn at them.
        mRtcView.setScalingRatioWithFocus(factor, (int) focusX, (int) focusY);
        mRtcView.redrawFrame();

        calculateCoordinate(0.0f, 0.0f);
        mRemoteControlView.onMouseMove(mCursorX, mCursorY);
    }

    @Override
    public void onEnd(float x, float y) {
        // Sent with no modifier when the gesture handler reports that a gesture ended.
        sendMouseEvent(15, 0);
    }

    @Override
    public void onCancel() {

    }

    /**
     * This is local teardown only; the native side is not told. The RtcView reference is dropped
     * until control is granted again. The cursor fractions are kept.
     */
    private void cancelControl() {
        // Cleared first so that a later setRemoteScreenView does not reinstall the touch listener.
        mControlling = false;

        mCursorBitmapArray.clear();
        mCursorHotspotXArray.clear();
        mCursorHotspotYArray.clear();

        if (mRtcView != null) {
            mRtcView.setRtcTouchListener(null);
            mRtcView = null;
        }

        mRemoteUserId = -1L;
    }

    /**
     * Converts the fractions to viewport pixels, adds the delta, clamps to [0, width] and [0,
     * height], and converts back. Example: viewport 1000x500, cursor (0.5, 0.5) and delta (600,
     * -300) give (1100, -50), clamped to (1000, 0) and stored as (1.0, 0.0).
     */
    private void calculateCoordinate(float dx, float dy) {
        int viewWidth = mRtcView.getViewPortWidth();
        int viewHeight = mRtcView.getViewPortHeight();

        float posX = mCursorX * viewWidth;
        float posY = mCursorY * viewHeight;

        posX += dx;
        posY += dy;

        if (posX < 0) {
            posX = 0;
        } else if (posX > viewWidth) {
            posX = viewWidth;
        }

        if (posY < 0) {
            posY = 0;
        } else if (posY > viewHeight) {
            posY = viewHeight;
        }

        mCursorX = posX / viewWidth;
        mCursorY = posY / viewHeight;
    }

    /**
     * Every position-based mouse event goes to the stored remote user at the current cursor
     * fractions.
     */
    private void sendMouseEvent(int event, int modifiers) {
        sendMouseEvent(mNativeHandle, mRemoteUserId, event, modifiers, mCursorX, mCursorY);
    }

    private native int setCallback(long nativeHandle, Object callback);
    private native int requestControl(long nativeHandle, long userId, boolean isElevationRequired);
    private native int acceptControl(long nativeHandle, long userId);
    private native int rejectControl(long nativeHandle, long userId);
    private native int cancelControl(long nativeHandle, long userId);
    private native int setModifierFlags(long nativeHandle, long userId, int flags);
    private native int sendMouseEvent(long nativeHandle, long userId, int type, int modifier,
                                      float cursorX, float cursorY);
    private native int sendDeltaMouseEvent(long nativeHandle, long userId, int type, int modifier,
                                           float deltaX, float deltaY);
    private native int sendKeyboardEvent(long nativeHandle, long userId, int type, int keyCode);
}
