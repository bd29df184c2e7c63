package com.welvavia.rtc.api.model;

import com.welvavia.rtc.api.Constants;

/**
 * Value of the EnablePanoAudioProfile option: sample rate, channels and quality of the audio
 * profile.
 */
public class RtcAudioProfile {
    public Constants.PanoAudioSampleRate sampleRate;
    public Constants.PanoAudioChannel channel;
    public Constants.PanoAudioProfileQuality profileQuality;

    public RtcAudioProfile(Constants.PanoAudioSampleRate sampleRate, Constants.PanoAudioChannel channel,
                           Constants.PanoAudioProfileQuality profileQuality) {
        this.sampleRate = sampleRate;
        this.channel = channel;
        this.profileQuality = profileQuality;
    }
}
