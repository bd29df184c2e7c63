package video.pano.rtc.impl.whiteboard;

import android.content.Context;

import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.impl.GestureHandler;

/**
 * Draws on an annotation by touch: a finger put down, moved and lifted on the view becomes one
 * stroke of the current tool, sent to native code in view coordinates.
 */
public class RtcWbDrawer implements GestureHandler.Callback {

    /**
     * The owner attaches the gesture handler to the view's touch events and is told when a stroke
     * begins and ends.
     */
    public interface Callback {
        void onGestureHandlerAdd(GestureHandler gestureHandler);

        void onGestureHandlerRemove();

        void onActionBegin();

        void onActionEnd();
    }

    private final long mNativeHandle;
    private final String mAnnoId;
    private final Callback mCallback;
    private GestureHandler mGestureHandler;

    private static native int AnnoTouchBegin(long nativeHandle, String annoId, float x, float y);

    private static native int AnnoTouchMove(long nativeHandle, String annoId, float x, float y);

    private static native int AnnoTouchEnd(long nativeHandle, String annoId, float x, float y);

    public RtcWbDrawer(long nativeHandle, String annoId, Callback callback) {
        mNativeHandle = nativeHandle;
        mAnnoId = annoId;
        mCallback = callback;
    }

    /**
     * Creates the gesture handler and hands it to the Callback, which attaches it to the view; the
     * drawer itself reads only the events.
     */
    public void start(Context context, RtcWbView view) {
        mGestureHandler = new GestureHandler(context, this);
        mCallback.onGestureHandlerAdd(mGestureHandler);
    }

    public void stop() {
        if (mGestureHandler != null) {
            mGestureHandler = null;
            mCallback.onGestureHandlerRemove();
        }
    }

    @Override
    public void onDown(float x, float y) {
        mCallback.onActionBegin();
        AnnoTouchBegin(mNativeHandle, mAnnoId, x, y);
    }

    @Override
    public void onMove(float x, float y, float dx, float dy, float vx, float vy) {
        AnnoTouchMove(mNativeHandle, mAnnoId, x, y);
    }

    @Override
    public void onUp(float x, float y) {
        AnnoTouchEnd(mNativeHandle, mAnnoId, x, y);
        mCallback.onActionEnd();
    }

    /**
     * Double taps and pinches draw nothing.
     */
    @Override
    public void onDoubleClicked(float x, float y) {
    }

    @Override
    public void onScale(float factor, float focusX, float focusY, float spanX, float spanY) {
    }
}
