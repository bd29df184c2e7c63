// Stand-in for the outside video layer: a source of video frames.
package video.pano;

import android.content.Context;

public interface VideoCapturer {
    /**
     * Called once before the first start; events and frames go to the observer.
     */
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                    CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    /**
     * Called once after the last stop; the capturer is not used again.
     */
    void dispose();
}
