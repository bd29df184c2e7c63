package com.welvavia.rtc.api.model;

import com.welvavia.rtc.base.annotation.CalledByNative;

/**
 * Audio level of one user, delivered through RtcAudioIndication.onUserAudioLevel.
 */
public class RtcAudioLevel {
    public long userId;
    public int level;

    @CalledByNative
    public RtcAudioLevel(long userId, int level) {
        this.userId = userId;
        this.level = level;
    }
}
