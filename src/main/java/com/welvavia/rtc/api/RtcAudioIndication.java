package com.welvavia.rtc.api;

import com.welvavia.rtc.api.model.RtcAudioLevel;

/**
 * Receiver registered through RtcEngine.setAudioIndication.
 */
public interface RtcAudioIndication {

    /**
     * 音频指示回调
     *
     */
    void onUserAudioLevel(RtcAudioLevel level);

    /**
     * 获取echo delay
     * @param delay 延迟，以毫秒为单位；或 -1 表示尚未计算 echo delay。
     */
    void onEchoDelayChanged(int delay);
}
