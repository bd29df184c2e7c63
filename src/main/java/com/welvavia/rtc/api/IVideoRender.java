package com.welvavia.rtc.api;

import com.welvavia.rtc.base.annotation.Keep;

import video.pano.VideoFrame;
import video.pano.VideoSink;

/**
 * Render interface
 */
public interface IVideoRender extends VideoSink {

    /**
     * How a video is rendered
     */
    @Keep
    enum ScalingType {
        /**
         * Declaration order differs from the values: SCALE_ASPECT_FILL.ordinal() is 1 but
         * getValue() is 2. Code that reads the mode must use getValue().
         */
        SCALE_ASPECT_FIT(0), // Best-effort fit within the view bounds.
        SCALE_ASPECT_FILL(2), // Best-effort filling of the view bounds.
        SCALE_ASPECT_BALANCED(1), // Compromise between FIT and FILL.
        /**
         * Has the highest value, 3, and none of the inline descriptions the other modes carry.
         */
        SCALE_ASPECT_ADJUST(3);
        private int value;
        ScalingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Zoom options when rendering video streams.
     */
    @Keep
    enum ScalingRatio {
        /**
         * Carries no explicit code, unlike ScalingType, so only the constant or its ordinal
         * identifies it.
         */
        SCALE_RATIO_FIT, // fit
        SCALE_RATIO_ORIGINAL // 1:1
    }

    /**
     * Set rendering mode
     * @param type scaling type
     */
    void setScalingType(ScalingType type);

    /**
     * Set mirror mode
     * @param enabled mirror enabled or not
     */
    void setMirror(boolean enabled);

    /**
     * Zoom the window and locate the focus.
     * @param ratio The scale factor of the picture zoom
     * @param x The offset of the focus horizontally from the Render window
     * @param y The offset of the focus vertically from the Render window
     */
    void setScalingRatioWithFocus(float ratio, int x, int y);

    /**
     * Scaling ratio. For example: ScalingRatio.SCALE_RATIO_ORIGINAL/ScalingRatio.SCALE_RATIO_FIT
     * @param ratio scaling ratio
     */
    void setScalingRatio(ScalingRatio ratio);

    /**
     * Enlarge the window, the distance between the center of the picture and the center of the View
     * @param x Offset parameter
     * @param y Offset parameter
     */
    void setMovingDistance(int x, int y);

    /**
     * Query current display mode
     * @return scale type
     */
    ScalingType getScalingType();

    /**
     * Query whether mirroring is allowed
     * @return mirror enabled or not
     */
    boolean getMirror();

    /**
     * Called automatically to access the video frames to be rendered.
     * @param frame the video frame to be rendered
     */
    @Override
    void onFrame(VideoFrame frame);
}
