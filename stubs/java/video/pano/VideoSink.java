// Stand-in for the outside video layer: the receiver of video frames.
package video.pano;

/**
 * Receives video frames, e.g. a renderer view.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
