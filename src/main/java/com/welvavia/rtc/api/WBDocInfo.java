package com.welvavia.rtc.api;

/**
 * Doc file information returned by {@link RtcWhiteboard#getFileInfo(String)},
 * built by native code; Java reads none of its members.
 */
public class WBDocInfo {
}
