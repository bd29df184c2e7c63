package com.welvavia.rtc.api;

/**
 * A draw event delivered by {@link RtcWhiteboard.Callback#onDrawEvent(WBDrawEvent)},
 * built by native code; Java reads none of its members.
 */
public class WBDrawEvent {
}
