package com.welvavia.rtc.api;

/**
 * 加入房间的配置
 */
public class RtcChannelConfig {
    /**
     * 默认全部使用自动订阅模式
     */
    public int serviceFlags = 7;

    /**
     * 是否自动订阅所有用户的音频流, 默认开启
     */
    public boolean subscribeAudioAll = true;

    /**
     * 用户名
     */
    public String userName;

    /**
     * 用户id
     */
    public int attendeeId = -1;

    /**
     * 是否是一对一模式
     */
    public boolean mode_1v1;
}
