package com.welvavia.rtc.api.model;

import com.welvavia.rtc.base.annotation.Keep;

/**
 * One property change, as set by {@code RtcMessageService.setProperty}; native code builds the
 * array that {@code RtcMessageService.Callback.onPropertyChanged} receives.
 */
@Keep
public class RtcPropertyAction {
    /**
     * The kind of change, as the native code reports it.
     */
    public int action;
    public String key;
    /**
     * The value as its sender encoded it.
     */
    public byte[] value;
}
