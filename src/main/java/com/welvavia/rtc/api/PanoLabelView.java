package com.welvavia.rtc.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the cursors of remote users: a dot at each cursor's position with its label beside it,
 * both in the cursor's colour. Cursors are added, moved and removed by id; they are drawn in the
 * order they were added, once their first position has arrived. Call on the UI thread.
 */
public class PanoLabelView extends View {
    private static final float DOT_RADIUS_DP = 4f;
    private static final float TEXT_SIZE_DP = 12f;
    private static final float PADDING_DP = 4f;

    private final Map<String, Cursor> mCursors = new LinkedHashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    private static class Cursor {
        String label;
        float x;
        float y;
        int color;
        boolean positioned;
    }

    public PanoLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(TEXT_SIZE_DP * mDensity);
    }

    /**
     * Adding an id that is already present replaces its label and keeps its position.
     */
    public void addCursor(String id, String label) {
        Cursor cursor = mCursors.get(id);
        if (cursor == null) {
            cursor = new Cursor();
            mCursors.put(id, cursor);
        }
        cursor.label = label;
        invalidate();
    }

    public void removeCursor(String id) {
        if (mCursors.remove(id) != null) {
            invalidate();
        }
    }

    /**
     * Moves a cursor to (x, y) in view pixels and sets its colour (ARGB; a colour given without
     * alpha is drawn opaque). The pointer kind does not change how the label is drawn. Ids that
     * were never added are ignored.
     */
    public void updateCursor(String id, float x, float y, int color, int pointer) {
        Cursor cursor = mCursors.get(id);
        if (cursor == null) {
            return;
        }
        cursor.x = x;
        cursor.y = y;
        cursor.color = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
        cursor.positioned = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = DOT_RADIUS_DP * mDensity;
        float padding = PADDING_DP * mDensity;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (Cursor cursor : mCursors.values()) {
            if (!cursor.positioned) {
                continue;
            }
            mPaint.setColor(cursor.color);
            canvas.drawCircle(cursor.x, cursor.y, radius, mPaint);
            if (cursor.label == null || cursor.label.isEmpty()) {
                continue;
            }
            // The label sits below and to the right of the dot, on a box of the cursor colour.
            float left = cursor.x + radius;
            float top = cursor.y + radius;
            float textWidth = mTextPaint.measureText(cursor.label);
            mRect.set(left, top, left + textWidth + 2 * padding, top + (fm.descent - fm.ascent) + 2 * padding);
            canvas.drawRoundRect(mRect, padding, padding, mPaint);
            canvas.drawText(cursor.label, left + padding, top + padding - fm.ascent, mTextPaint);
        }
    }
}
