package com.welvavia.rtc.api;

/**
 * External document contents for {@link RtcWhiteboard#addDoc(WBDocExtContents)},
 * passed to native code as it is; Java reads none of its members.
 */
public class WBDocExtContents {
}
