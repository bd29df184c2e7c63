package com.welvavia.rtc.api;

/**
 * An external html document for {@link RtcWhiteboard#addDoc(WBDocExtHtml)},
 * passed to native code as it is; Java reads none of its members.
 */
public class WBDocExtHtml {
}
