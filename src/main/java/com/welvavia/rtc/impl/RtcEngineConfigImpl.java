/*
 * Enums give each native setting a fixed int through getValue, while the fields hold plain ints
 * and booleans, because that is what native code reads through the getters. Only the
 * echo-cancellation type is stored from an enum; the other settings keep their simple defaults
 * until the setters change them.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.base.annotation.CalledByNative;
import com.welvavia.rtc.base.annotation.Keep;

/**
 * The engine settings handed to native initRtcEngine. RtcEngineImpl fills it from the app's
 * RtcEngineConfig; native code reads it through the getters.
 */
public class RtcEngineConfigImpl {
    /**
     * Echo cancellation as the native engine numbers it.
     */
    public enum RTCAudioAecType {
        /**
         * These values, 0 to 3, are the ints native code receives; the code uses getValue, not the
         * constant's position, so reordering the constants would not change the value sent.
         */
        kAudioAecDefault(0),
        kAudioAecOff(1),
        kAudioAecSoftware(2),
        kAudioAecBuiltIn(3);

        private final int value;

        RTCAudioAecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Has only a default constant, with value 0.
     */
    public enum RTCAudioSoftwareAecType {
        kAudioSoftwareAecDefault(0);

        private final int value;

        RTCAudioSoftwareAecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RTCAudioAgcType {
        kAudioAgcDefault(0);

        private final int value;

        RTCAudioAgcType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RTCAudioNsType {
        kAudioNsDefault(0);

        private final int value;

        RTCAudioNsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RTCAudioNsLevel {
        kAudioNsLvlDefault(0);

        private final int value;

        RTCAudioNsLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The audio input/output API the native engine uses.
     */
    public enum RTCAudioLayer {
        kPlatformDefaultAudio(0);

        private final int value;

        RTCAudioLayer(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * appId and serverURI are null until set, and their getters then return null.
     */
    private String appId;
    private String serverURI;
    /**
     * Hardware encode and decode both stay off until their setters turn them on.
     */
    private boolean videoHWEncode = false;
    private boolean videoHWDecode = false;
    /**
     * Starts as kAudioAecDefault's value, 0.
     */
    private int audioAecType = RTCAudioAecType.kAudioAecDefault.getValue();
    private int audioScenario = 0;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setVideoHWEncode(boolean enable) {
        this.videoHWEncode = enable;
    }

    public void setVideoHWDecode(boolean enable) {
        this.videoHWDecode = enable;
    }

    /**
     * A value of RTCAudioAecType.
     */
    public void setAudioAecType(int type) {
        // The int is stored without checking it against RTCAudioAecType, so a value outside 0 to 3
        // reaches native code unchanged.
        this.audioAecType = type;
    }

    public void setAudioScenario(int scenario) {
        this.audioScenario = scenario;
    }

    @Keep
    @CalledByNative
    public String getAppId() {
        return appId;
    }

    @Keep
    @CalledByNative
    public String getServerURI() {
        return serverURI;
    }

    @Keep
    @CalledByNative
    public boolean getVideoHWEncode() {
        return videoHWEncode;
    }

    @Keep
    @CalledByNative
    public boolean getVideoHWDecode() {
        return videoHWDecode;
    }

    /**
     * Returns the stored int rather than an RTCAudioAecType, so native code gets the raw number.
     */
    @Keep
    @CalledByNative
    public int getAudioAecType() {
        return audioAecType;
    }

    @Keep
    @CalledByNative
    public int getAudioScenario() {
        return audioScenario;
    }
}
