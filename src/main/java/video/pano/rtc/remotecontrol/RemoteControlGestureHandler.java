package video.pano.rtc.remotecontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns the touches on a remote screen into mouse gestures: a tap clicks, a long press
 * right-clicks, a double tap double-clicks, a tap followed by a press that moves drags, one finger
 * moves the cursor, two fingers scroll and a pinch zooms. The detectors run on the main looper, so
 * the handler may be created on any thread.
 */
public class RemoteControlGestureHandler {

    /**
     * (x, y) is the current touch point in view pixels; the moves carry (dx, dy), the distance the
     * finger(s) moved since the last report, and (vx, vy), the velocity in pixels per second.
     */
    public interface Callback {
        /**
         * The first finger touches the view.
         */
        void onBegin(float x, float y);

        void onClicked(float x, float y);

        /**
         * A long press.
         */
        void onRightClicked(float x, float y);

        void onDoubleClicked(float x, float y);

        /**
         * One finger moves.
         */
        void onMove(float x, float y, float dx, float dy, float vx, float vy);

        /**
         * The second press of a double tap moves: the button is held down while moving.
         */
        void onDrag(float x, float y, float dx, float dy, float vx, float vy);

        /**
         * Two fingers move without pinching.
         */
        void onScroll(float x, float y, float dx, float dy, float vx, float vy);

        void onScale(float factor, float focusX, float focusY, float spanX, float spanY);

        /**
         * The last finger leaves the view.
         */
        void onEnd(float x, float y);

        /**
         * The system cancelled the touch.
         */
        void onCancel();
    }

    private final Callback mCallback;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    private final int mTouchSlop;

    // set when a second finger touches during the current touch
    private boolean mMultiTouch;
    // set when the current press is the second of a double tap
    private boolean mDoubleTapDown;
    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public RemoteControlGestureHandler(Context context, Callback callback) {
        mCallback = callback;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Handler handler = new Handler(Looper.getMainLooper());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mCallback.onClicked(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // a held second tap is a double click or a drag, not a right click
                if (!mDoubleTapDown) {
                    mCallback.onRightClicked(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // decided when this press moves (drag) or is released (double click); e is the
                // first tap, so moves count from where this press went down (handleEvent)
                mDoubleTapDown = true;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return true;
                }
                // The detector gives the distance scrolled, which is the opposite of the move.
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                float vy = mVelocityTracker.getYVelocity();
                if (e2.getPointerCount() > 1) {
                    mCallback.onScroll(e2.getX(), e2.getY(), -distanceX, -distanceY, vx, vy);
                } else if (!mMultiTouch) {
                    mCallback.onMove(e2.getX(), e2.getY(), -distanceX, -distanceY, vx, vy);
                }
                return true;
            }
        }, handler);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mCallback.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(),
                        detector.getCurrentSpanX(), detector.getCurrentSpanY());
                return true;
            }
        }, handler);
        // a double tap and press is a drag here, not a one-finger zoom
        mScaleDetector.setQuickScaleEnabled(false);
    }

    /**
     * Feeds one touch event to the detectors; every event is consumed.
     */
    public boolean handleEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
            mMultiTouch = false;
            mDoubleTapDown = false;
            mDragging = false;
            mLastX = x;
            mLastY = y;
            mCallback.onBegin(x, y);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            mMultiTouch = true;
        }
        mVelocityTracker.addMovement(event);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        boolean secondPress = mDoubleTapDown && !mMultiTouch;
        if (action == MotionEvent.ACTION_MOVE && secondPress) {
            if (!mDragging && Math.hypot(x - mLastX, y - mLastY) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                mVelocityTracker.computeCurrentVelocity(1000);
                mCallback.onDrag(x, y, x - mLastX, y - mLastY,
                        mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity());
                mLastX = x;
                mLastY = y;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (secondPress && !mDragging) {
                mCallback.onDoubleClicked(x, y);
            }
            mDoubleTapDown = false;
            mCallback.onEnd(x, y);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mDoubleTapDown = false;
            mCallback.onCancel();
        }
        return true;
    }
}
