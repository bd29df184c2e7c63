package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcVideoDeviceManager;
import com.welvavia.rtc.api.model.RtcDeviceInfo;

import video.pano.CustomizedOrientation;

public class RtcVideoDeviceMgrImpl implements RtcVideoDeviceManager {

    private final long mNativeHandle;

    RtcVideoDeviceMgrImpl(long engineAddress) {
        mNativeHandle = engineAddress;
    }

    @Override
    public RtcDeviceInfo[] getCaptureDeviceList() {
        return getCaptureDeviceList(mNativeHandle);
    }

    @Override
    public Constants.QResult setDeviceOrientation(String deviceId, Integer degree) {
        // The device id must map to a camera id that passes verification and parses as an int.
        // Otherwise the result is InvalidArgs.
        String camId = RtcVideoStreamMgrImpl.getCameraId(deviceId);
        if (!RtcVideoStreamMgrImpl.verifyCameraId(camId)) {
            return Constants.QResult.InvalidArgs;
        }
        int camIndex;
        try {
            camIndex = Integer.parseInt(camId);
        } catch (NumberFormatException e) {
            return Constants.QResult.InvalidArgs;
        }
        return setDeviceOrientation(camIndex, degree);
    }

    /**
     * The index is not checked here. The orientation is applied through CustomizedOrientation and
     * the result is always OK.
     */
    public Constants.QResult setDeviceOrientation(int camId, Integer degree) {
        CustomizedOrientation.setDeviceOrientation(camId, degree);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setMirrorCorrection(boolean enabled) {
        // Applied through CustomizedOrientation, not per device. Always returns OK.
        CustomizedOrientation.setMirrorCorrection(enabled);
        return Constants.QResult.OK;
    }

    private native RtcDeviceInfo[] getCaptureDeviceList(long nativeHandle);
}
