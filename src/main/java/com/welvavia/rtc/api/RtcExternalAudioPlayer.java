package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;

import java.nio.ByteBuffer;

/**
 * Pulls the mixed remote audio as PCM for the app's own playback, in place of the speaker.
 * Obtained through RtcEngine.getExternalAudioPlayer.
 */
public interface RtcExternalAudioPlayer {
    /**
     * Turns the external player on or off.
     *
     * @param enabled    {@code true} to let the app pull the audio
     * @param sampleRate sample rate in Hz of the audio to be pulled
     * @param channel    channel count of the audio to be pulled
     * @return {@link QResult}
     */
    QResult setEnableStatus(boolean enabled, int sampleRate, int channel);

    /**
     * Pulls one block of PCM data into a direct buffer.
     *
     * @param buf    receives the data
     * @param format {@link RtcAudioDataFormat} wanted
     * @return {@link QResult}
     */
    QResult pullData(ByteBuffer buf, RtcAudioDataFormat format);

    /**
     * Pulls one block of PCM data into an array; the array is left unchanged unless OK is returned.
     */
    QResult pullData(byte[] buf, RtcAudioDataFormat format);
}
