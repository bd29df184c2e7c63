package com.welvavia.rtc.api.model;

/**
 * Face beautify option ({@code PanoOptionType.FaceBeautify}).
 */
public class FaceBeautifyParams {
    public boolean enable = true;

    /**
     * Beautify level in [0, 1]; values outside are clamped.
     */
    public float intensity = 0.5f;
}
