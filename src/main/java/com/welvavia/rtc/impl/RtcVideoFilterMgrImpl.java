/*
 * Keeps one RtcCaptureObserver per capture device id, created on first use with the shared EGL
 * context and registered with the native capturer through CocoNativeCapturerObserver.setFilter.
 * Every entry point except transFilterParamIfDynamic's early id check takes filterMapLock before
 * reading or changing the map. Each setter forwards to the device's observer and returns Failed
 * when no observer can be had. When capture moves between devices, transFilterParamIfDynamic
 * copies settings marked dynamic from the old observer to the new one and flags both as
 * transferred, and closeFilterIfDynamic then switches those transferred settings off on the old
 * device. release detaches every observer from native code and empties the map.
 */
package com.welvavia.rtc.impl;

import com.welvavia.coco.impl.CocoNativeCapturerObserver;
import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcVideoTextureFilter;
import com.welvavia.rtc.api.RtcVideoTextureFilterConfig;
import com.welvavia.rtc.api.model.BuiltinTransformParams;
import com.welvavia.rtc.api.model.FaceBeautifyParams;
import com.welvavia.rtc.api.model.QuadTransformParams;
import com.welvavia.rtc.api.model.VideoBrightnessParams;
import com.welvavia.rtc.video.RtcCaptureObserver;

import java.util.HashMap;
import java.util.Map;

import video.pano.EglBase;

/**
 * Applies video filters per capture device
 */
public class RtcVideoFilterMgrImpl {

    private static final String TAG = "RtcVideoFilterMgrImpl";
    /**
     * Shared by every observer this class creates.
     */
    private EglBase.Context eglSharedContext;

    /**
     * Device id to observer; guarded by filterMapLock, and it only grows until release clears it.
     */
    private Map<String, RtcCaptureObserver> filterMap = new HashMap<>();
    private final Object filterMapLock = new Object();

    RtcVideoFilterMgrImpl(EglBase.Context eglSharedContext) {
        this.eglSharedContext = eglSharedContext;
    }

    /**
     * Callers must hold filterMapLock, since this method does not lock. A null or empty id yields
     * null without creating anything, so the setters report Failed. With createOnNotFound false,
     * an unknown device returns null, so the transfer and close paths create no observers for
     * devices that never had filters.
     */
    private RtcCaptureObserver getTargetObserver(String deviceId, boolean createOnNotFound) {
        if (deviceId == null || deviceId.isEmpty()) {
            PLogger.ne(TAG, "RtcVideoFilterMgrImpl.getTargetObserver, unable to get target device id");
            return null;
        }

        RtcCaptureObserver observer = filterMap.get(deviceId);
        if (observer != null) {
            return observer;
        } else if (createOnNotFound) {
            PLogger.ni(TAG, "Creating observer for device: " + deviceId);
            RtcCaptureObserver newObserver = new RtcCaptureObserver(eglSharedContext);
            // The new observer's frame observer is registered with the native capturer for this
            // device before the observer is stored.
            CocoNativeCapturerObserver.setFilter(newObserver.cocoCaptureFrameObserver, deviceId);
            filterMap.put(deviceId, newObserver);
            return filterMap.get(deviceId);
        } else {
            return null;
        }
    }

    Constants.QResult setFaceBeautify(FaceBeautifyParams beautifyParams, String deviceId,
                                      boolean isDynamic) {
        synchronized (filterMapLock) {
            // Each setter creates the device's observer if needed, so a device with no filters yet
            // still gets an observer on its first call.
            RtcCaptureObserver observer = getTargetObserver(deviceId, true);
            return observer != null ? observer.setFaceBeautify(beautifyParams, isDynamic)
                    : Constants.QResult.Failed;
        }
    }

    Constants.QResult setFaceBeautifyEnable(boolean enable, String deviceId) {
        synchronized (filterMapLock) {
            RtcCaptureObserver observer = getTargetObserver(deviceId, true);
            return observer != null ? observer.setFaceBeautifyEnable(enable)
                    : Constants.QResult.Failed;
        }

    }

    Constants.QResult updateFaceBeautifyIntensity(float intensity, String deviceId) {
        synchronized (filterMapLock) {
            RtcCaptureObserver observer = getTargetObserver(deviceId, true);
            return observer != null ? observer.updateFaceBeautifyIntensity(intensity)
                    : Constants.QResult.Failed;
        }
    }

    Constants.QResult setBuiltinTransform(BuiltinTransformParams transformParams,
                                                 String deviceId, boolean isDynamic) {
        synchronized (filterMapLock) {
            RtcCaptureObserver observer = getTargetObserver(deviceId, true);
            return observer != null ? observer.setBuiltinTransform(transformParams, isDynamic)
                    : Constants.QResult.Failed;
        }
    }

    Constants.QResult setQuadTransform(QuadTransformParams transformParams, String deviceId,
                                              boolean isDynamic) {
        synchronized (filterMapLock) {
            RtcCaptureObserver observer = getTargetObserver(deviceId, true);
            return observer != null ? observer.setQuadTransform(transformParams, isDynamic)
                    : Constants.QResult.Failed;
        }
    }

    Constants.QResult setVideoBrightness(VideoBrightnessParams brightnessParams,
                                                String deviceId, boolean isDynamic) {
        synchronized (filterMapLock) {
            RtcCaptureObserver observer = getTargetObserver(deviceId, true);
            return observer != null ? observer.setVideoBrightness(brightnessParams, isDynamic)
                    : Constants.QResult.Failed;
        }
    }

    Constants.QResult setLocalVideoFilter(RtcVideoTextureFilter filter,
                                          RtcVideoTextureFilterConfig config,
                                          String deviceId, boolean isDynamic) {
        synchronized (filterMapLock) {
            // The loop compares by reference: a filter object already held by another device's
            // observer is rejected with InvalidArgs, while setting it again on its own device
            // passes. A null filter or a null id skips the check, and a null id then fails in
            // getTargetObserver.
            if (filter != null && deviceId != null) {
                // Make sure no same filter is set to multiple devices
                for (Map.Entry<String, RtcCaptureObserver> entry : filterMap.entrySet()) {
                    if (entry.getValue().externalFilter == filter && !entry.getKey().equals(deviceId)) {
                        PLogger.e(TAG, "Set same external filter to multiple devices is not allowed");
                        return Constants.QResult.InvalidArgs;
                    }
                }
            }
            RtcCaptureObserver observer = getTargetObserver(deviceId, true);
            return observer != null ? observer.setLocalVideoFilter(filter, config, isDynamic, true)
                    : Constants.QResult.Failed;
        }
    }

    void transFilterParamIfDynamic(String fromDeviceId, String toDeviceId) {
        PLogger.ni(TAG, "Trying to transfer filter param from " + fromDeviceId + " to " + toDeviceId);
        // Nothing happens when either id is null or both name the same device, so an observer is
        // never transferred onto itself.
        if (fromDeviceId == null || toDeviceId == null || fromDeviceId.equals(toDeviceId)) {
            return;
        }

        synchronized (filterMapLock) {
            // The source is looked up without creating one; the destination below is created if
            // missing, because the new device may not have been configured yet.
            RtcCaptureObserver sourceObserver = getTargetObserver(fromDeviceId, false);
            if (sourceObserver == null) {
                // No source observer, not going to create a new one
                return;
            }
            RtcCaptureObserver destObserver = getTargetObserver(toDeviceId, true);
            if (destObserver == null) {
                PLogger.ne(TAG, "RtcVideoFilterMgrImpl.transFilterParamIfDynamic, failed to find dst observer");
                return;
            }

            //face beautify
            destObserver.faceBeautifyTransferred = false;
            sourceObserver.faceBeautifyTransferred = false;
            if (sourceObserver.faceBeautifyDynamic) {
                if (!destObserver.faceBeautifyParams.enable) {
                    // Passed as dynamic, so the destination can carry the setting on to a later
                    // device.
                    destObserver.setFaceBeautify(sourceObserver.faceBeautifyParams, true);
                    destObserver.faceBeautifyTransferred = true;
                    sourceObserver.faceBeautifyTransferred = true;
                } else {
                    PLogger.ne(TAG, "RtcVideoFilterMgrImpl.transFilterParamIfDynamic, target face beautify is enabled");
                }
            }

            // builtin transform
            destObserver.builtinTransformTransferred = false;
            sourceObserver.builtinTransformTransferred = false;
            if (sourceObserver.builtinTransformDynamic) {
                if (!destObserver.builtinTransformParams.enable) {
                    destObserver.setBuiltinTransform(sourceObserver.builtinTransformParams, true);
                    // set total transform param of destination observer equal to source observer
                    destObserver.cocoCaptureFrameObserver.setTotalBuiltinTransformParam(
                            sourceObserver.cocoCaptureFrameObserver.getTotalBuiltinTransformParam());
                    destObserver.builtinTransformTransferred = true;
                    sourceObserver.builtinTransformTransferred = true;
                } else {
                    PLogger.ne(TAG, "RtcVideoFilterMgrImpl.transFilterParamIfDynamic, target builtin transform is enabled");
                }
            }

            //quad transform
            destObserver.quadTransformTransferred = false;
            sourceObserver.quadTransformTransferred = false;
            if (sourceObserver.quadTransformDynamic) {
                if (!destObserver.quadTransformParams.enable) {
                    destObserver.setQuadTransform(sourceObserver.quadTransformParams, true);
                    //set total quad transform param of destination observer equal to source observer
                    destObserver.cocoCaptureFrameObserver.setTotalQuadTransformParam(
                            sourceObserver.cocoCaptureFrameObserver.getTotalQuadTransformParam());
                    destObserver.quadTransformTransferred = true;
                    sourceObserver.quadTransformTransferred = true;
                } else {
                    PLogger.ne(TAG, "RtcVideoFilterMgrImpl.transFilterParamIfDynamic, target quad transform is enabled");
                }
            }

            //brightness
            destObserver.brightnessTransferred = false;
            sourceObserver.brightnessTransferred = false;
            if (sourceObserver.brightnessDynamic) {
                if (!destObserver.videoBrightnessParams.enable) {
                    destObserver.setVideoBrightness(sourceObserver.videoBrightnessParams, true);
                    destObserver.brightnessTransferred = true;
                    sourceObserver.brightnessTransferred = true;
                } else {
                    PLogger.ne(TAG, "RtcVideoFilterMgrImpl.transFilterParamIfDynamic, target brightness is enabled");
                }
            }

            // external filter
            destObserver.externalFilterTransferred = false;
            sourceObserver.externalFilterTransferred = false;
            if (sourceObserver.externalFilterDynamic) {
                // For the external filter the test is whether the destination has any filter at
                // all. The same filter object then sits on both observers until
                // closeFilterIfDynamic clears the source, because this path calls the observer
                // directly and skips the duplicate check in setLocalVideoFilter.
                if (destObserver.externalFilter == null) {
                    destObserver.setLocalVideoFilter(sourceObserver.externalFilter,
                            sourceObserver.externalFilterConfig, true, true);
                    destObserver.externalFilterTransferred = true;
                    sourceObserver.externalFilterTransferred = true;
                } else {
                    PLogger.ne(TAG, "RtcVideoFilterMgrImpl.transFilterParamIfDynamic, target external filter is set");
                }
            }
        }
    }

    /**
     * Reset filter params of origin device if they are applied dynamically
     */
    void closeFilterIfDynamic(String deviceId) {
        PLogger.ni(TAG, "Trying to close filter of " + deviceId);
        synchronized (filterMapLock) {
            // An unknown device has nothing to reset, and no observer is created for it.
            RtcCaptureObserver observer = getTargetObserver(deviceId, false);
            if (observer == null) {
                return;
            }
            // Reset face beautify
            if (observer.faceBeautifyDynamic && observer.faceBeautifyTransferred && observer.faceBeautifyParams.enable) {
                FaceBeautifyParams resetParams = new FaceBeautifyParams();
                resetParams.enable = false;
                observer.setFaceBeautify(resetParams, false);
            }
            // Reset builtin transform
            if (observer.builtinTransformDynamic && observer.builtinTransformTransferred &&
                    observer.builtinTransformParams.enable) {
                BuiltinTransformParams resetParams = new BuiltinTransformParams();
                resetParams.enable = false;
                observer.setBuiltinTransform(resetParams, false);
            }
            // Reset quad transform
            if (observer.quadTransformDynamic && observer.quadTransformTransferred &&
                    observer.quadTransformParams.enable) {
                QuadTransformParams resetParams = new QuadTransformParams();
                resetParams.enable = false;
                observer.setQuadTransform(resetParams, false);
            }
            // Reset brightness
            if (observer.brightnessDynamic && observer.brightnessTransferred &&
                    observer.videoBrightnessParams.enable) {
                VideoBrightnessParams resetParams = new VideoBrightnessParams();
                resetParams.enable = false;
                observer.setVideoBrightness(resetParams, false);
            }
            // The external filter is cleared by passing null with a default config, and false in
            // both flag positions where the setter path passes true for the last one.
            if (observer.externalFilterDynamic && observer.externalFilterTransferred &&
                    observer.externalFilter != null) {
                RtcVideoTextureFilterConfig config = new RtcVideoTextureFilterConfig();
                observer.setLocalVideoFilter(null, config, false, false);
            }
        }
    }

    /**
     * Each device's native filter hook is cleared before its observer is released, and then the
     * map is emptied; a setter called afterwards creates a fresh observer for its device.
     */
    public void release() {
        synchronized (filterMapLock) {
            for (Map.Entry<String, RtcCaptureObserver> entry : filterMap.entrySet()) {
                CocoNativeCapturerObserver.setFilter(null, entry.getKey());
                entry.getValue().release();
            }
            filterMap.clear();
        }
    }
}
