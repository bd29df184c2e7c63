package com.welvavia.rtc.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

/**
 * Turns the touch events of a view into double taps, moves and pinches for its Callback. The
 * detectors run on the main looper, so the handler may be created on any thread.
 */
public class GestureHandler {

    public interface Callback {
        void onDoubleClicked(float x, float y);

        /**
         * (x, y) is the current touch point, (dx, dy) the distance moved since the last event and
         * (vx, vy) the velocity in pixels per second. No moves are reported during a pinch.
         */
        void onMove(float x, float y, float dx, float dy, float vx, float vy);

        void onScale(float factor, float focusX, float focusY, float spanX, float spanY);

        /**
         * The first finger touches the view.
         */
        default void onDown(float x, float y) {}

        /**
         * The last finger leaves the view, or the gesture is cancelled.
         */
        default void onUp(float x, float y) {}
    }

    private final Callback mCallback;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();

    public GestureHandler(Context context, Callback callback) {
        mCallback = callback;
        Handler handler = new Handler(Looper.getMainLooper());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mCallback.onDown(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The detector gives the distance scrolled, which is the opposite of the move.
                mVelocityTracker.computeCurrentVelocity(1000);
                mCallback.onMove(e2.getX(), e2.getY(), -distanceX, -distanceY,
                        mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mCallback.onDoubleClicked(e.getX(), e.getY());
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
    }

    /**
     * Feeds one touch event to the detectors; every event is consumed.
     */
    public boolean handleEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(event);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mCallback.onUp(event.getX(), event.getY());
        }
        return true;
    }
}
