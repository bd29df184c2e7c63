/*
 * Draws a cursor bitmap over a video view for remote control. Relative pointer positions from
 * onMouseMove are scaled into the video viewport, shifted by its offset and by the cursor hotspot,
 * and clamped to the video view's bounds. Any overshoot is passed to the video view as a moving
 * distance, and the frame is redrawn.
 */
package com.welvavia.rtc.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import video.pano.VideoFrame;

public class RemoteControlView extends FrameLayout {

    private final RtcView mRtcView;
    private final MouseView mMouseView;
    /**
     * Hotspot pixel within the cursor bitmap, subtracted from every placement; it stays zero until
     * onCursorChanged is called.
     */
    private int mHotspotX;
    private int mHotspotY;

    public RemoteControlView(Context context) {
        this(context, null);
    }

    public RemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // each frame that reaches the view also places the cursor overlay
        mRtcView = new RtcView(context) {
            @Override
            public void onFrame(VideoFrame frame) {
                super.onFrame(frame);
                RemoteControlView.this.onFrame();
            }
        };
        mMouseView = new MouseView(context);

        addView(mRtcView);
        addView(mMouseView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mMouseView.setVisibility(GONE);
    }

    public RtcView getRtcView() {
        return mRtcView;
    }

    public void onFrame() {
        if (mRtcView.getViewPortWidth() == 0 || mRtcView.getViewPortHeight() == 0) {
            return;
        }

        // The cursor is placed here only while it is hidden, at the viewport's top-left corner;
        // once it is shown, only onMouseMove moves it.
        if (mMouseView.getVisibility() == GONE) {
            float x = mRtcView.getViewPortX() + mRtcView.getOffsetX() - mHotspotX;
            float y = mRtcView.getViewPortY() + mRtcView.getOffsetY() - mHotspotY;
            // Visibility and position change inside post, so they run on the view's UI thread
            // whatever thread delivered the frame.
            post(() -> {
                mMouseView.setVisibility(VISIBLE);
                mMouseView.onMove(x, y);
            });
        }
    }

    public void onCursorChanged(Bitmap bitmap, int hotspotX, int hotspotY) {
        mHotspotX = hotspotX;
        mHotspotY = hotspotY;
        mMouseView.onCursorChanged(bitmap);
    }

    public void onMouseMove(float relativeX, float relativeY) {
        int viewportX = mRtcView.getViewPortX();
        int viewportY = mRtcView.getViewPortY();

        // Example: viewport x 100, width 800, relativeX 0.5, offset 0 and hotspot 4 give x = 100 +
        // 400 + 0 - 4 = 496.
        float x = viewportX + mRtcView.getViewPortWidth() * relativeX + mRtcView.getOffsetX() - mHotspotX;
        float y = viewportY + mRtcView.getViewPortHeight() * relativeY + mRtcView.getOffsetY() - mHotspotY;

        float dltX = 0;
        float dltY = 0;

        // A point left of the view is held at the edge and the shortfall becomes a positive pan;
        // past the right edge the pan is negative, so x 1100 with right 1000 gives dltX -100.
        if (x < mRtcView.getLeft() - mHotspotX) {
            dltX = mRtcView.getLeft() - mHotspotX - x;
            x = mRtcView.getLeft() - mHotspotX;
        } else if (x > mRtcView.getRight()) {
            dltX = mRtcView.getRight() - x;
            x = mRtcView.getRight();
        }

        if (y < mRtcView.getTop() - mHotspotY) {
            dltY = mRtcView.getTop() - mHotspotY - y;
            y = mRtcView.getTop() - mHotspotY;
        } else if (y > mRtcView.getBottom()) {
            dltY = mRtcView.getBottom() - y;
            y = mRtcView.getBottom();
        }

        if (dltX != 0 || dltY != 0) {
            mRtcView.setMovingDistance((int)dltX, (int)dltY);
            mRtcView.redrawFrame();
        }

        mMouseView.onMove(x, y);
    }
}
