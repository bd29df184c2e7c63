package com.welvavia.rtc.impl;

/**
 * Native-facing receiver of media statistics: the engine hands each stats report over as one
 * JSON object in a string.
 */
public interface RtcJsonStatsObserver {
    void onMediaStats(String jsonStats);
}
