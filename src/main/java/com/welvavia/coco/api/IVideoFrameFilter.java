package com.welvavia.coco.api;

import video.pano.VideoFrame;

/**
 * Filter run on each captured frame before it is handed to native code.
 */
public interface IVideoFrameFilter {
    /**
     * May change the frame's texture in place.
     * @return true when the frame was handled
     */
    boolean onVideoFrameFilter(VideoFrame frame);
}
