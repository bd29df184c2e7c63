/*
 * Plain holder for one remote user's audio receive statistics; every field is public and
 * unvalidated.
 */
package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants;

public class RtcAudioRecvStats {
    public long userId;
    public long bitrate;
    public long bytesReceived;
    public float lossRatio;
    public short outputLevel;
    public long packetsLost;
    public Constants.AudioCodecType codecType;
}
