package com.welvavia.rtc.api;

/**
 * Configuration of an {@link RtcVideoTextureFilter}: the texture type it takes and whether it
 * also receives an I420 copy of each frame.
 */
public class RtcVideoTextureFilterConfig {
    public Constants.TextureType textureType = Constants.TextureType.Texture2D;

    public boolean withYuv = false;
}
