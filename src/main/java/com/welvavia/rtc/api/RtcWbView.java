package com.welvavia.rtc.api;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The surface a whiteboard or an annotation is drawn on by native code. Its owners learn through
 * {@link Callback} when the surface is ready, resized and destroyed. Touches go to the SDK's touch
 * listener unless the view is set to pass them through to the views below it.
 */
public class RtcWbView extends SurfaceView {
    /**
     * The render mode passed to onViewReady: the surface is opaque, or transparent so that the
     * views below it show through.
     */
    private static final int RENDER_MODE_OPAQUE = 0;
    private static final int RENDER_MODE_TRANSPARENT = 1;

    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private boolean mViewReady = false;
    private boolean mTransparent = false;
    private boolean mPassThrough = false;
    private View.OnTouchListener mRtcTouchListener;

    public RtcWbView(Context context) {
        super(context);
        init();
    }

    public RtcWbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mViewReady = true;
                int renderMode = mTransparent ? RENDER_MODE_TRANSPARENT : RENDER_MODE_OPAQUE;
                for (Callback callback : mCallbacks) {
                    callback.onViewReady(getId(), renderMode);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                for (Callback callback : mCallbacks) {
                    callback.onViewSizeChanged(width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mViewReady = false;
                for (Callback callback : mCallbacks) {
                    callback.onViewDestroyed();
                }
            }
        });
    }

    /**
     * A transparent surface is placed above the window with a translucent format, so the pages
     * beneath the whiteboard show through it. The change takes effect when the surface is created
     * again, for example after the view is hidden and shown.
     */
    public void setTransparent(boolean transparent) {
        mTransparent = transparent;
        setZOrderOnTop(transparent);
        getHolder().setFormat(transparent ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE);
    }

    public boolean isTransparent() {
        return mTransparent;
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * True from surface creation to surface destruction.
     */
    public boolean isViewReady() {
        return mViewReady;
    }

    /**
     * When set, the view takes no touches, so they fall through to the views below it.
     */
    public void setPassThrough(boolean passThrough) {
        mPassThrough = passThrough;
    }

    /**
     * a special OnTouchListener for the SDK to handle View Touching event. Passing null removes it.
     */
    public void setRtcTouchListener(View.OnTouchListener l) {
        mRtcTouchListener = l;
    }

    /**
     * Unless touches pass through, the view takes every touch and hands it to the SDK's listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPassThrough) {
            return false;
        }
        if (mRtcTouchListener != null) {
            mRtcTouchListener.onTouch(this, event);
        }
        return true;
    }

    /**
     * Surface events, delivered on the UI thread.
     */
    public interface Callback {
        void onViewReady(int viewId, int renderMode);

        void onViewSizeChanged(int width, int height);

        void onViewDestroyed();
    }
}
