package com.welvavia.rtc.api;

/**
 * Plain public holder describing a block of interleaved PCM audio. The native engine reads the
 * fields directly.
 */
public class RtcAudioDataFormat {
    /** Sample rate in Hz. */
    public int sampleRate;
    /** Channel count. */
    public int channels;
    /** Bytes per sample of one channel, e.g. 2 for 16-bit PCM. */
    public int bytesPerSample;
}
