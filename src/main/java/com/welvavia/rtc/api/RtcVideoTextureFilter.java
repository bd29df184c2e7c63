package com.welvavia.rtc.api;

/**
 * External filter for captured camera textures. Both methods run on the capture filter's GL
 * thread, with a context shared with the capturer.
 */
public interface RtcVideoTextureFilter {
    /**
     * Processes one frame.
     * @param textureId input texture, of the type given in {@link RtcVideoTextureFilterConfig}
     * @param width frame width
     * @param height frame height
     * @param rotation frame rotation in degrees
     * @param yuv I420 copy of the frame when the config asks for it, otherwise null
     * @return id of an RGB output texture, or -1 or textureId to keep the input unchanged
     */
    int onVideoFrame(int textureId, int width, int height, int rotation, byte[] yuv);

    /**
     * Releases the filter's GL resources; called once the filter is replaced or released.
     */
    void releaseOnGlThread();
}
