package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;

/**
 * Audio mixing manager, obtained through RtcEngine.getAudioMixingMgr. It reports the state of
 * the engine's audio mixing tasks.
 */
public interface RtcAudioMixingMgr {
    /**
     * Sets the receiver of audio mixing events; null stops them.
     *
     * @param callback {@link Callback}
     * @return {@link QResult}
     */
    QResult setCallback(Callback callback);

    interface Callback {
        /**
         * Called when an audio mixing task starts or finishes.
         *
         * @param taskId {@code long}: mixing task id
         * @param state  {@link Constants.AudioMixingState}
         */
        default void onAudioMixingStateChanged(long taskId, Constants.AudioMixingState state) {}
    }
}
