package com.welvavia.rtc.api;

/**
 * Camera video configuration for {@link RtcEngine#startVideo(boolean, RtcVideoConfig)}.
 */
public class RtcVideoConfig {
    /**
     * Whether the captured source video itself is mirrored.
     */
    public boolean sourceMirror = false;

    /**
     * Maximum profile the video is sent at.
     */
    public Constants.VideoProfileType profileType = Constants.VideoProfileType.Standard;
}
