package com.welvavia.rtc.impl;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcVideoDeviceManager;

import video.pano.VideoSink;

/**
 * Focus and exposure control of one capture device. Support is read from the Camera2
 * characteristics of the camera the device id names; points go to native code, which drives the
 * capture session.
 */
public class CameraControllerImpl implements RtcVideoDeviceManager.CameraController {
    private final long mNativeHandle;
    private final String mDeviceId;
    private VideoSink mPreviewRender;

    CameraControllerImpl(long nativeHandle, String deviceId) {
        mNativeHandle = nativeHandle;
        mDeviceId = deviceId;
    }

    /**
     * The render showing this device's preview. When it is a view, points are given in its
     * pixels.
     */
    void setPreviewRender(VideoSink render) {
        mPreviewRender = render;
    }

    @Override
    public boolean isCameraFocusSupported() {
        Integer regions = getCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        return regions != null && regions > 0;
    }

    @Override
    public QResult setCameraFocusPointInPreview(float x, float y) {
        if (!isCameraFocusSupported()) {
            return QResult.NotSupported;
        }
        return QResult.valueOf(setCameraFocusPoint(mNativeHandle, mDeviceId,
                toPreviewX(x), toPreviewY(y)));
    }

    @Override
    public boolean isCameraExposureSupported() {
        Integer regions = getCharacteristic(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        return regions != null && regions > 0;
    }

    @Override
    public QResult setCameraExposurePointInPreview(float x, float y) {
        if (!isCameraExposureSupported()) {
            return QResult.NotSupported;
        }
        return QResult.valueOf(setCameraExposurePoint(mNativeHandle, mDeviceId,
                toPreviewX(x), toPreviewY(y)));
    }

    /**
     * Null when there is no camera service, the camera id is unknown or the key is absent.
     */
    private <T> T getCharacteristic(CameraCharacteristics.Key<T> key) {
        CameraManager manager = (CameraManager) GlobalRef.applicationContext
                .getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getCameraCharacteristics(RtcVideoStreamMgrImpl.getCameraId(mDeviceId))
                    .get(key);
        } catch (Exception e) {
            PLogger.w("[pano]", "CameraController, no characteristics for " + mDeviceId
                    + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Native code takes points as fractions of the preview. A point on a laid-out preview view is
     * given in the view's pixels and divided by its size; otherwise it is taken to be a fraction
     * already and sent as given.
     */
    private float toPreviewX(float x) {
        if (mPreviewRender instanceof View && ((View) mPreviewRender).getWidth() > 0) {
            return x / ((View) mPreviewRender).getWidth();
        }
        return x;
    }

    private float toPreviewY(float y) {
        if (mPreviewRender instanceof View && ((View) mPreviewRender).getHeight() > 0) {
            return y / ((View) mPreviewRender).getHeight();
        }
        return y;
    }

    private native int setCameraFocusPoint(long nativeHandle, String deviceId, float x, float y);

    private native int setCameraExposurePoint(long nativeHandle, String deviceId, float x, float y);
}
