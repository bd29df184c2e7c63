// Stand-in for the outside video layer: what a capturer reports to.
package video.pano;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
