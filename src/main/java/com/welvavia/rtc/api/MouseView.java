package com.welvavia.rtc.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The overlay of a {@link RemoteControlView} that draws the remote cursor image with its top-left
 * corner at the last position given.
 */
public class MouseView extends View {

    private Bitmap mCursor;
    private float mX;
    private float mY;

    public MouseView(Context context) {
        super(context);
    }

    /**
     * Sets the cursor image; null draws nothing. May be called off the UI thread.
     */
    public void onCursorChanged(Bitmap bitmap) {
        mCursor = bitmap;
        postInvalidate();
    }

    /**
     * Moves the cursor image to (x, y) in this view's pixels.
     */
    public void onMove(float x, float y) {
        mX = x;
        mY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap cursor = mCursor;
        if (cursor != null && !cursor.isRecycled()) {
            canvas.drawBitmap(cursor, mX, mY, null);
        }
    }
}
