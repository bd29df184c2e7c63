package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;

import java.nio.ByteBuffer;

/**
 * Feeds PCM audio that the app captured itself into the engine in place of the microphone.
 * Obtained through RtcEngine.getExternalAudioRecorder.
 */
public interface RtcExternalAudioRecorder {
    /**
     * Turns the external recorder on or off.
     *
     * @param enabled    {@code true} to push audio from the app
     * @param sampleRate sample rate in Hz of the audio to be pushed
     * @param channel    channel count of the audio to be pushed
     * @return {@link QResult}
     */
    QResult setEnableStatus(boolean enabled, int sampleRate, int channel);

    /**
     * Pushes one block of PCM data.
     *
     * @param buf    data, read from a direct buffer
     * @param format {@link RtcAudioDataFormat} of the data
     * @return {@link QResult}
     */
    QResult pushData(ByteBuffer buf, RtcAudioDataFormat format);

    /**
     * Pushes one block of PCM data held in an array.
     */
    QResult pushData(byte[] buf, RtcAudioDataFormat format);
}
