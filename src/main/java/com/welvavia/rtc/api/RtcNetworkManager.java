package com.welvavia.rtc.api;

/**
 * Network manager, obtained through RtcEngine.getNetworkManager. Network quality itself is
 * reported through RtcEngineCallback.onNetworkQuality.
 */
public interface RtcNetworkManager {
}
