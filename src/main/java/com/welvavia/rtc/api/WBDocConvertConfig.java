package com.welvavia.rtc.api;

/**
 * Conversion settings for {@link RtcWhiteboard#createDoc(String, WBDocConvertConfig)},
 * passed to native code as it is; Java reads none of its members.
 */
public class WBDocConvertConfig {
}
