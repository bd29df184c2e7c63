/*
 * Holds the local capture video filter settings (face beautify, builtin transform, quad transform,
 * brightness and an external texture filter) and pushes changes to a CocoCaptureFrameObserver
 * built on a shared EGL context. The four internal setters follow one pattern: when their own
 * enable flag changes, they recompute whether the internal filter is needed as the OR of all four
 * flags, with the incoming value in place of their own stored one. Parameters are forwarded only
 * while enabled, and are then copied into the stored params so the next call compares against
 * them. Builtin and quad transforms reject each other, since both drive the observer's
 * builtin-transform switch.
 */
package com.welvavia.rtc.video;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcVideoTextureFilter;
import com.welvavia.rtc.api.RtcVideoTextureFilterConfig;
import com.welvavia.rtc.api.model.BuiltinTransformParams;
import com.welvavia.rtc.api.model.FaceBeautifyParams;
import com.welvavia.rtc.api.model.QuadTransformParams;
import com.welvavia.rtc.api.model.VideoBrightnessParams;

import video.pano.EglBase;
import com.welvavia.rtc.impl.PLogger;

public class RtcCaptureObserver {
    private static final String TAG = "RtcCaptureObserver";
    /**
     * Owns the native-side frame observer; every setter forwards to it, and release frees it.
     */
    public CocoCaptureFrameObserver cocoCaptureFrameObserver;
    // local video filter params
    public FaceBeautifyParams faceBeautifyParams = new FaceBeautifyParams();
    /**
     * Records the caller's dynamic argument; setFaceBeautifyEnable and updateFaceBeautifyIntensity
     * set it to true.
     */
    public boolean faceBeautifyDynamic = false;
    public boolean faceBeautifyTransferred = false;
    public BuiltinTransformParams builtinTransformParams = new BuiltinTransformParams();
    public boolean builtinTransformDynamic = false;
    public boolean builtinTransformTransferred = false;
    public QuadTransformParams quadTransformParams = new QuadTransformParams();
    public boolean quadTransformDynamic = false;
    public boolean quadTransformTransferred = false;
    public VideoBrightnessParams videoBrightnessParams = new VideoBrightnessParams();
    public boolean brightnessDynamic = false;
    public boolean brightnessTransferred = false;
    /**
     * Compared by reference in setLocalVideoFilter, so passing the same instance again does not
     * reinstall it.
     */
    public RtcVideoTextureFilter externalFilter = null;
    public RtcVideoTextureFilterConfig externalFilterConfig = new RtcVideoTextureFilterConfig();
    public boolean externalFilterDynamic = false;
    public boolean externalFilterTransferred = false;

    /**
     * All four flags start false, so the first call that enables a feature sees a change and turns
     * the internal filter on.
     */
    public RtcCaptureObserver(EglBase.Context sharedContext) {
        cocoCaptureFrameObserver = new CocoCaptureFrameObserver(sharedContext);

        faceBeautifyParams.enable = false;
        builtinTransformParams.enable = false;
        quadTransformParams.enable = false;
        videoBrightnessParams.enable = false;
    }

    /**
     * Toggles beautify only on a change of enable, but pushes intensity on every call while
     * enabled, so an intensity-only update still reaches the observer. The result of
     * enableInternalFilter is returned, and the stored params are updated either way.
     */
    public Constants.QResult setFaceBeautify(FaceBeautifyParams params, boolean dynamic) {
        Constants.QResult ret = Constants.QResult.OK;
        // Open / Close beautify, Enable / Disable internal video filter.
        if (faceBeautifyParams.enable != params.enable) {
            // Disabling beautify keeps the internal filter on if any other feature is still
            // enabled, e.g. params.enable false with brightness on gives true.
            boolean needUseInternalVideoFilter = params.enable || builtinTransformParams.enable || quadTransformParams.enable || videoBrightnessParams.enable;
            ret = cocoCaptureFrameObserver.enableInternalFilter(needUseInternalVideoFilter);
            cocoCaptureFrameObserver.setDoFaceBeauty(params.enable);
        }
        // Set beautify Intensity
        if (params.enable) {
            cocoCaptureFrameObserver.setBeautifyIntensity(params.intensity);
        }

        faceBeautifyParams.enable = params.enable;
        faceBeautifyParams.intensity = params.intensity;
        faceBeautifyDynamic = dynamic;

        return ret;
    }

    /**
     * Same toggle as setFaceBeautify, but reuses the stored intensity, so a value set earlier
     * through updateFaceBeautifyIntensity applies when beautify is turned back on.
     */
    public Constants.QResult setFaceBeautifyEnable(boolean enable) {
        Constants.QResult ret = Constants.QResult.OK;
        // Open / Close beautify, Enable / Disable internal video filter.
        if (faceBeautifyParams.enable != enable) {
            boolean needUseInternalVideoFilter = enable || builtinTransformParams.enable || quadTransformParams.enable || videoBrightnessParams.enable;
            ret = cocoCaptureFrameObserver.enableInternalFilter(needUseInternalVideoFilter);
            cocoCaptureFrameObserver.setDoFaceBeauty(enable);
        }
        // Set beautify Intensity
        if (enable) {
            cocoCaptureFrameObserver.setBeautifyIntensity(faceBeautifyParams.intensity);
        }
        faceBeautifyParams.enable = enable;
        faceBeautifyDynamic = true;
        return ret;
    }

    /**
     * Stores the intensity even while beautify is disabled and only forwards it when enabled; a
     * later enable then sends this stored value.
     */
    public Constants.QResult updateFaceBeautifyIntensity(float intensity) {
        faceBeautifyParams.intensity = intensity;
        if (faceBeautifyParams.enable) {
            cocoCaptureFrameObserver.setBeautifyIntensity(faceBeautifyParams.intensity);
        }
        faceBeautifyDynamic = true;
        return Constants.QResult.OK;
    }

    public Constants.QResult setBuiltinTransform(BuiltinTransformParams params, boolean dynamic) {
        // Enabling the builtin transform while the quad transform is on fails before anything
        // changes; disabling is always allowed.
        if (params.enable && quadTransformParams.enable) {
            PLogger.nw(TAG, "VideoQuadTransform is used already.");
            return Constants.QResult.InvalidArgs;
        }
        Constants.QResult ret = Constants.QResult.OK;
        // Open / Close VideoBuiltinTransform, Enable / Disable internal capture video filter.
        if (builtinTransformParams.enable != params.enable) {
            boolean needUseInternalVideoFilter = faceBeautifyParams.enable || params.enable || quadTransformParams.enable || videoBrightnessParams.enable;
            ret = cocoCaptureFrameObserver.enableInternalFilter(needUseInternalVideoFilter);
            // On failure it returns before the switch or the stored params change, so the stored
            // enable flag still matches the observer.
            if (ret != Constants.QResult.OK) {
                return ret;
            }
            cocoCaptureFrameObserver.setDoBuiltinTransform(params.enable);
        }
        // Set BuiltinTransform params;
        if (params.enable) {
            boolean bReset  = params.bReset;
            float xScaling = params.xScaling;
            float yScaling = params.yScaling;
            float xRotation = params.xRotation;
            float yRotation = params.yRotation;
            float zRotation = params.zRotation;
            float xProjection = params.xProjection;
            float yProjection = params.yProjection;

            cocoCaptureFrameObserver.setBuiltinTransformParameters(bReset, xScaling, yScaling,
                                                                   xRotation, yRotation, zRotation,
                                                                   xProjection, yProjection);
        }

        // Stored only after a successful toggle, because the next call's change check compares
        // against builtinTransformParams.enable.
        builtinTransformParams.enable = params.enable;
        builtinTransformParams.bReset = params.bReset;
        builtinTransformParams.xScaling = params.xScaling;
        builtinTransformParams.yScaling = params.yScaling;
        builtinTransformParams.xRotation = params.xRotation;
        builtinTransformParams.yRotation = params.yRotation;
        builtinTransformParams.zRotation = params.zRotation;
        builtinTransformParams.xProjection = params.xProjection;
        builtinTransformParams.yProjection = params.yProjection;
        builtinTransformDynamic = dynamic;

        return Constants.QResult.OK;
    }

    /**
     * Mirror of setBuiltinTransform, and it uses the same setDoBuiltinTransform switch, which is
     * why the two cannot both be enabled.
     */
    public Constants.QResult setQuadTransform(QuadTransformParams params, boolean dynamic) {
        if (builtinTransformParams.enable && params.enable) {
            PLogger.nw(TAG, "PanoOptionBuiltinTransform is used already.");
            return Constants.QResult.InvalidArgs;
        }
        Constants.QResult ret = Constants.QResult.OK;
        // Open / Close FilterTransform, Enable / Disable internal capture video filter.
        if (quadTransformParams.enable != params.enable) {
            boolean needUseInternalVideoFilter = faceBeautifyParams.enable || builtinTransformParams.enable || params.enable || videoBrightnessParams.enable;
            ret = cocoCaptureFrameObserver.enableInternalFilter(needUseInternalVideoFilter);
            if (ret != Constants.QResult.OK) {
                return ret;
            }
            cocoCaptureFrameObserver.setDoBuiltinTransform(params.enable);
        }
        // Set FilterTransform params;
        if (params.enable) {
            boolean bReset = params.bReset;
            boolean bMirror = params.bMirror;
            // All corners start at zero, so only the corner picked by index carries a delta. For
            // example, TopRight with deltas 0.1 and -0.2 gives xTopRight 0.1, yTopRight -0.2, and
            // zeros for the others. An index matching none of the four leaves all eight at zero.
            float xTopLeft = 0.0f, yTopLeft = 0.0f;
            float xTopRight = 0.0f, yTopRight = 0.0f;
            float xBottomLeft = 0.0f, yBottomLeft = 0.0f;
            float xBottomRight = 0.0f, yBottomRight = 0.0f;
            if (params.index.getValue() == Constants.QuadIndex.TopLeft.getValue()) {
                xTopLeft = params.xDeltaAxis;
                yTopLeft = params.yDeltaAxis;
            } else if (params.index.getValue() == Constants.QuadIndex.TopRight.getValue()) {
                xTopRight = params.xDeltaAxis;
                yTopRight = params.yDeltaAxis;
            } else if (params.index.getValue() == Constants.QuadIndex.BottomLeft.getValue()) {
                xBottomLeft = params.xDeltaAxis;
                yBottomLeft = params.yDeltaAxis;
            } else if (params.index.getValue() == Constants.QuadIndex.BottomRight.getValue()) {
                xBottomRight = params.xDeltaAxis;
                yBottomRight = params.yDeltaAxis;
            }
            cocoCaptureFrameObserver.setBuiltinTransformParameters(bReset, bMirror,
                                                                   xTopLeft, yTopLeft,
                                                                   xTopRight, yTopRight,
                                                                   xBottomLeft, yBottomLeft,
                                                                   xBottomRight, yBottomRight);
        }

        quadTransformParams.enable = params.enable;
        quadTransformParams.bReset = params.bReset;
        quadTransformParams.index = params.index;
        quadTransformParams.xDeltaAxis = params.xDeltaAxis;
        quadTransformParams.yDeltaAxis = params.yDeltaAxis;
        quadTransformParams.bMirror = params.bMirror;
        quadTransformDynamic = dynamic;

        return Constants.QResult.OK;
    }

    /**
     * Same toggle pattern as the transforms, using the observer's external-brightness switch.
     * Brightness and smoothness are sent only while enabled.
     */
    public Constants.QResult setVideoBrightness(VideoBrightnessParams params, boolean dynamic) {
        Constants.QResult ret = Constants.QResult.OK;
        if (videoBrightnessParams.enable != params.enable) {
            boolean needUseInternalVideoFilter = faceBeautifyParams.enable || builtinTransformParams.enable || quadTransformParams.enable || params.enable;
            ret = cocoCaptureFrameObserver.enableInternalFilter(needUseInternalVideoFilter);
            if (ret != Constants.QResult.OK) {
                return ret;
            }
            cocoCaptureFrameObserver.setDoExtBrightness(params.enable);
        }
        // Set VideoBrightness params;
        if (params.enable) {
            cocoCaptureFrameObserver.setBrightness(params.brightness);
            cocoCaptureFrameObserver.setSmoothness(params.smoothness);
        }
        videoBrightnessParams.enable = params.enable;
        videoBrightnessParams.brightness = params.brightness;
        videoBrightnessParams.smoothness = params.smoothness;
        brightnessDynamic = dynamic;

        return Constants.QResult.OK;
    }

    /**
     * Reinstalls the filter only when the reference differs. When the filter is the same instance,
     * a changed config is stored but not passed to the observer. On failure the previous filter
     * and config are kept.
     */
    public Constants.QResult setLocalVideoFilter(RtcVideoTextureFilter extFilter, RtcVideoTextureFilterConfig extFilterConfig, boolean dynamic, boolean applyImmediate) {
        if (extFilter != externalFilter) {
            // set filter
            Constants.QResult ret = cocoCaptureFrameObserver.setExternalFilter(extFilter, extFilterConfig.textureType, extFilterConfig.withYuv, applyImmediate);
            if (ret != Constants.QResult.OK) {
                PLogger.nw(TAG, "Failed to setLocalVideoFilter. Texture type conflict maybe.");
                return ret;
            }
            externalFilter = extFilter;
        }
        externalFilterConfig.textureType = extFilterConfig.textureType;
        externalFilterConfig.withYuv = extFilterConfig.withYuv;
        externalFilterDynamic = dynamic;

        return Constants.QResult.OK;
    }

    /**
     * Drops the external filter reference so a later setLocalVideoFilter with that same instance
     * counts as a change.
     */
    public void release() {
        cocoCaptureFrameObserver.release();
        externalFilter = null;
    }
}
