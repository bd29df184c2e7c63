package com.welvavia.rtc.impl;

import android.content.Context;

import com.welvavia.rtc.base.annotation.CalledByNative;
import com.welvavia.rtc.base.annotation.Keep;

import video.pano.DefaultVideoDecoderFactory;
import video.pano.DefaultVideoEncoderFactory;
import video.pano.EglBase;

/**
 * The Android side of the native engine's setup, handed to createRtcEngine and
 * updateAndroidConfig: context, shared EGL context, codec factories (null when the hardware
 * codec is not used), device id, audio scenario and the docshow settings.
 */
class RtcAndroidConfig {
    private Context context;
    private EglBase.Context eglSharedContext;
    private DefaultVideoEncoderFactory encoderFactory;
    private DefaultVideoDecoderFactory decoderFactory;
    private boolean videoCodecHwAcceleration = false;
    private boolean enableH264HighProfile = false;
    private String uniqueID;
    private int audioScenario = 0;
    private DocshowSettings docshowSettings;

    void setContext(Context context) {
        this.context = context;
    }

    void setEglSharedContext(EglBase.Context eglSharedContext) {
        this.eglSharedContext = eglSharedContext;
    }

    void setEncoderFactory(DefaultVideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    void setDecoderFactory(DefaultVideoDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    void setVideoCodecHwAcceleration(boolean enable) {
        this.videoCodecHwAcceleration = enable;
    }

    void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    void setAudioScenario(int audioScenario) {
        this.audioScenario = audioScenario;
    }

    void setDocshowSettings(DocshowSettings docshowSettings) {
        this.docshowSettings = docshowSettings;
    }

    /**
     * Whether the hardware encoder factory is built with the H264 high profile. Nothing turns it
     * on, so the baseline profile is used.
     */
    boolean isEnableH264HighProfile() {
        return enableH264HighProfile;
    }

    @Keep
    @CalledByNative
    public Context getContext() {
        return context;
    }

    @Keep
    @CalledByNative
    public EglBase.Context getEglSharedContext() {
        return eglSharedContext;
    }

    @Keep
    @CalledByNative
    public DefaultVideoEncoderFactory getEncoderFactory() {
        return encoderFactory;
    }

    @Keep
    @CalledByNative
    public DefaultVideoDecoderFactory getDecoderFactory() {
        return decoderFactory;
    }

    @Keep
    @CalledByNative
    public boolean isVideoCodecHwAcceleration() {
        return videoCodecHwAcceleration;
    }

    @Keep
    @CalledByNative
    public String getUniqueID() {
        return uniqueID;
    }

    @Keep
    @CalledByNative
    public int getAudioScenario() {
        return audioScenario;
    }

    @Keep
    @CalledByNative
    public DocshowSettings getDocshowSettings() {
        return docshowSettings;
    }
}
