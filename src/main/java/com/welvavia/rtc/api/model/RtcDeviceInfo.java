package com.welvavia.rtc.api.model;

/**
 * A capture device as native code lists it.
 */
public class RtcDeviceInfo {
    public String deviceId;
    public String name;
}
