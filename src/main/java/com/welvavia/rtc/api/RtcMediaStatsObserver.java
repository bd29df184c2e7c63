package com.welvavia.rtc.api;

import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;

/**
 * Receiver of media statistics, registered through RtcEngine.setMediaStatsObserver. Called on
 * the thread the native engine reports on.
 */
public interface RtcMediaStatsObserver {
    /**
     * Statistics of the audio received from one remote user.
     *
     * @param stats {@link RtcAudioRecvStats}
     */
    default void onAudioRecvStats(RtcAudioRecvStats stats) {}
}
