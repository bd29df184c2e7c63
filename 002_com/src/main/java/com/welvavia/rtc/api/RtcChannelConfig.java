package com.welvavia.rtc.api;

public class RtcChannelConfig {
  public boolean subscribeAudioAll = true;
  public String userName;
  public boolean mode_1v1;
  public int serviceFlags = 7;
}
