package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.model.RtcDeviceInfo;

public interface RtcVideoDeviceManager {

    /**
     * Per-device camera controls. Check the matching isSupported method before setting a focus or
     * exposure point; points are given in preview coordinates.
     */
    interface CameraController {
        /**
         * @brief 是否支持摄像头对焦
         */
        boolean isCameraFocusSupported();

        /**
         * @brief 设置摄像头对焦点
         * @param x 对焦x坐标
         * @param y 对焦y坐标
         */
        QResult setCameraFocusPointInPreview(float x, float y);

        /**
         * @brief 是否支持摄像头曝光
         */
        boolean isCameraExposureSupported();

        /**
        * @brief 设置摄像头曝光点
        * @param x 曝光x坐标
        * @param y 曝光y坐标
        */
        QResult setCameraExposurePointInPreview(float x, float y);
    }

    /**
     * 获取视频设备列表
     *
     * @return 请看{@link RtcDeviceInfo}.
     */
    RtcDeviceInfo[] getCaptureDeviceList();

    /**
     * @brief 设置采集方向
     * @param degree 角度 (0,90,180,270)
     */
    QResult setDeviceOrientation(String deviceId, Integer degree);

    /**
     * @brief 设置前置摄像头是否镜像
     * @param enable 是否镜像
     */
    QResult setMirrorCorrection(boolean enable);


    /**
     * Controller for one capture device, selected by deviceId.
     */
    CameraController getCameraController(String deviceId);
}
