package com.welvavia.rtc.api;

/**
 * A stamp for {@link RtcWhiteboard#addStamp(WBStamp)}, handed to native code as it is. Give each
 * stamp its own stampId to show several stamps at the same time.
 */
public class WBStamp {
    public String stampId;
}
