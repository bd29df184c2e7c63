/*
 * Manages video capture devices over a native engine handle. Device listing goes to native code,
 * orientation and mirror settings go to CustomizedOrientation, and camera controllers are created
 * lazily and cached per device id. getCameraController is the single place where controllers are
 * made, so setPreviewRender also creates one on demand. releaseDeviceManager empties the cache, so
 * later lookups build fresh controllers.
 */
package com.welvavia.rtc.impl;

import android.text.TextUtils;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcVideoDeviceManager;
import com.welvavia.rtc.api.model.RtcDeviceInfo;

import java.util.HashMap;

import video.pano.CustomizedOrientation;
import video.pano.VideoSink;

public class RtcVideoDeviceMgrImpl implements RtcVideoDeviceManager {
    private final long mNativeHandle;
    private final HashMap<String, CameraControllerImpl> mCameraControllerMap = new HashMap<>();

    RtcVideoDeviceMgrImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public RtcDeviceInfo[] getCaptureDeviceList() {
        return getCaptureDeviceList(mNativeHandle);
    }

    @Override
    public Constants.QResult setDeviceOrientation(String deviceId, Integer orientation) {
        // A device id becomes a camera id through RtcVideoStreamMgrImpl; an id it rejects, or one
        // that is not a decimal integer, yields InvalidArgs instead of an exception.
        String camId = RtcVideoStreamMgrImpl.getCameraId(deviceId);
        if (!RtcVideoStreamMgrImpl.verifyCameraId(camId)) {
            return Constants.QResult.InvalidArgs;
        }
        int cameraId = -1;
        try {
            cameraId = Integer.parseInt(camId);
        }catch (NumberFormatException e) {
            return Constants.QResult.InvalidArgs;
        }
        return setDeviceOrientation(cameraId, orientation);
    }

    /**
     * A null orientation is passed straight through. This overload always returns OK.
     * The index is not checked here. The orientation is applied through CustomizedOrientation and
     * the result is always OK.
     */
    public Constants.QResult setDeviceOrientation(int cameraId, /* nullable */ Integer orientation) {
        CustomizedOrientation.setDeviceOrientation(cameraId, orientation);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setMirrorCorrection(boolean correctionEnable) {
        CustomizedOrientation.setMirrorCorrection(correctionEnable);
        return Constants.QResult.OK;
    }

    @Override
    public CameraController getCameraController(String deviceId) {
        // Null and empty ids are both rejected, by throwing rather than by returning a result.
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("Camera deviceId should not be null!");
        }

        // One controller per device id: repeated calls return the same instance until
        // releaseDeviceManager clears the map.
        CameraControllerImpl controller = mCameraControllerMap.get(deviceId);
        if (controller == null) {
            controller = new CameraControllerImpl(mNativeHandle, deviceId);
            mCameraControllerMap.put(deviceId, controller);
        }
        return controller;
    }

    private native RtcDeviceInfo[] getCaptureDeviceList(long handle);

    void releaseDeviceManager() {
        mCameraControllerMap.clear();
    }

    void setPreviewRender(String deviceId, VideoSink render) {
        // The cast holds because the map only ever stores CameraControllerImpl instances; an empty
        // deviceId throws IllegalArgumentException from getCameraController.
        CameraControllerImpl controller = (CameraControllerImpl) getCameraController(deviceId);
        controller.setPreviewRender(render);
    }
}
