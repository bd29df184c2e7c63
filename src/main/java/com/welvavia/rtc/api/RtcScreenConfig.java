package com.welvavia.rtc.api;

/**
 * Screen sharing settings for RtcEngine.startScreen and updateScreenConfig.
 */
public class RtcScreenConfig {
    /**
     * Capture frame rate, in frames per second.
     */
    public int captureFps = 15;

    /**
     * Largest capture size, taken as landscape (width >= height); a portrait screen uses it
     * swapped. The captured size keeps the screen's aspect ratio within it.
     */
    public int maxCaptureWidth = 1920;
    public int maxCaptureHeight = 1080;
}
