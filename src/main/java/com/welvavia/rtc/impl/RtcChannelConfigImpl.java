/*
 * A plain holder for one join: each setter stores its value, and each getter returns it unchanged
 * to native code, with no checks or conversion. A field that is never set keeps its default; for
 * the String fields that is null.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.base.annotation.CalledByNative;
import com.welvavia.rtc.base.annotation.Keep;

/**
 * The join settings handed to native joinChannel. RtcEngineImpl copies them from the app's
 * RtcChannelConfig and the token; native code reads them through the getters.
 */
public class RtcChannelConfigImpl {
    private String token;
    private String userName;
    private boolean mode_1v1 = false;
    /**
     * Defaults to 7 unless setServiceFlags replaces it; the int goes to native code as is.
     */
    private int serviceFlags = 7;
    /**
     * Defaults to true, so every user's audio is subscribed unless the caller turns it off.
     */
    private boolean subscribeAudioAll = true;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMode_1v1(boolean mode_1v1) {
        this.mode_1v1 = mode_1v1;
    }

    public void setServiceFlags(int serviceFlags) {
        this.serviceFlags = serviceFlags;
    }

    public void setSubscribeAudioAll(boolean subscribeAudioAll) {
        this.subscribeAudioAll = subscribeAudioAll;
    }

    /**
     * Native code looks up each getter by name and signature, so renaming or changing one breaks
     * that lookup.
     */
    @Keep
    @CalledByNative
    public String getToken() {
        return token;
    }

    @Keep
    @CalledByNative
    public String getUserName() {
        return userName;
    }

    @Keep
    @CalledByNative
    public boolean getMode_1v1() {
        return mode_1v1;
    }

    @Keep
    @CalledByNative
    public int getServiceFlags() {
        return serviceFlags;
    }

    @Keep
    @CalledByNative
    public boolean getSubscribeAudioAll() {
        return subscribeAudioAll;
    }
}
