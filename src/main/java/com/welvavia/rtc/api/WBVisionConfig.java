package com.welvavia.rtc.api;

/**
 * Vision settings for {@link RtcWhiteboard#initVision(WBVisionConfig)},
 * passed to native code as it is; Java reads none of its members.
 */
public class WBVisionConfig {
}
