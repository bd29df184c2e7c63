package com.welvavia.rtc.api;

/**
 * App-supplied audio processor, handed to the native engine through
 * RtcEngine.setMediaProcessor for the audio capture and render processor types.
 */
public interface RtcAudioExProcessor {
}
