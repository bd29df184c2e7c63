package com.welvavia.rtc.api.model;

/**
 * Video brightness option ({@code PanoOptionType.VideoBrightnessAdjuster}).
 */
public class VideoBrightnessParams {
    public boolean enable = true;

    /**
     * Brightness offset; 0 leaves the brightness as captured.
     */
    public float brightness = 0.0f;

    /**
     * Smoothing level applied with the brightness.
     */
    public float smoothness = 0.0f;
}
