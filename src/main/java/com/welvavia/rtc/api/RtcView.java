/*
 * Renders video through the pano SurfaceViewRenderer behind the IVideoRender interface. Setters
 * translate the SDK's scaling and ratio enums into the renderer's own before forwarding them, and
 * cache the scaling type and mirror flag so the getters can answer directly. init must run before
 * rendering: it loads native libraries, binds the shared EGL context and reapplies the cached
 * scaling type.
 */
package com.welvavia.rtc.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvavia.rtc.impl.EglSharedContextHelper;
import com.welvavia.rtc.impl.RtcEngineImpl;

import video.pano.EglBase;
import video.pano.GlRectDrawer;
import video.pano.RendererCommon;
import video.pano.SurfaceViewRenderer;

public class RtcView extends SurfaceViewRenderer implements IVideoRender {
    /**
     * Defaults to aspect fit; init pushes whatever is stored here, so a type set before init still
     * takes effect.
     */
    private ScalingType mScaleType = ScalingType.SCALE_ASPECT_FIT;
    private boolean mMirror = false;
    private String TAG = "RtcView";
    private View.OnTouchListener mUserTouchListener;
    private View.OnTouchListener mRtcTouchListener;

    public RtcView(Context context) {
        super(context);
    }

    public RtcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(RendererCommon.RendererEvents rendererEvents) {
        RtcEngineImpl.initNativeLibs();
        init(EglSharedContextHelper.getEglSharedContext(), rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
        setScalingType(mScaleType);
    }

    @Override
    public void setScalingType(ScalingType type) {
        mScaleType = type;
        RendererCommon.ScalingType rtype;
        switch (type) {
            case SCALE_ASPECT_FIT:
                rtype = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                break;
            case SCALE_ASPECT_FILL:
                rtype = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            case SCALE_ASPECT_BALANCED:
                rtype = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            case SCALE_ASPECT_ADJUST:
                rtype = RendererCommon.ScalingType.SCALE_ASPECT_ADJUST;
                break;
            // Any constant not listed falls back to aspect fit, matching the field's default.
            default:
                rtype = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        }
        super.setScalingType(rtype);
    }

    @Override
    public void setMirror(boolean mirror) {
        mMirror = mirror;
        super.setMirror(mirror);
    }

    @Override
    public void setScalingRatioWithFocus(float ar, int focusx, int focusy) {
        // A zero ratio is dropped because inverting it would give infinity; for example 4/3 is
        // passed on as 0.75.
        if(ar== 0.f) return;
        // the renderer expects the inverse of the requested ratio
        ar = 1/ar;
        super.setScalingRatioWithFocus(ar, focusx, focusy);
    }

    @Override
    public void setScalingRatio(ScalingRatio ratio) {
        RendererCommon.ScalingRatio rratio;
        switch (ratio) {
            case SCALE_RATIO_FIT:
                rratio = RendererCommon.ScalingRatio.SCALE_RATIO_FIT;
                break;
            case SCALE_RATIO_ORIGINAL:
                rratio = RendererCommon.ScalingRatio.SCALE_RATIO_ORIGINAL;
                break;
            // Every value other than fit and original becomes the renderer's no-ratio setting.
            default:
                rratio = RendererCommon.ScalingRatio.SCALE_RATIO_NONE;
                break;
        }
        super.setScalingRatio(rratio);
    }

    @Override
    public void setMovingDistance(int l, int t) {
        // A zero offset on both axes is treated as no movement and is not forwarded.
        if(l==0 && t==0) return;
        super.setMovingDistance(l, t);
    }

    @Override
    public ScalingType getScalingType() {
        return mScaleType;
    }

    @Override
    public boolean getMirror() {
        return mMirror;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if(mUserTouchListener != null) {
            if(mUserTouchListener.onTouch(this, event)) {
                ret = true;
            }
        }
        super.onTouchEvent(event);
        if(mRtcTouchListener != null) {
            if(mRtcTouchListener.onTouch(this, event)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Shadows View.setOnTouchListener: the listener is stored, not registered, so it runs inside
     * onTouchEvent and returning true no longer hides the event from the renderer or SDK listener.
     */
    public void setOnTouchListener(View.OnTouchListener l) {
        this.mUserTouchListener = l;
    }

    /**
     * a special OnTouchListener for the SDK to handle View Touching event
     * rtc's touch listener will always run after user's.
     */
    public void setRtcTouchListener(View.OnTouchListener l) {
        this.mRtcTouchListener = l;
    }
}
