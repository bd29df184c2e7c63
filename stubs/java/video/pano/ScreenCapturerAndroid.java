// Stand-in for the outside video layer: the MediaProjection screen capturer. It captures no
// frames; it only reports start and stop to its observer.
package video.pano;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private CapturerObserver mObserver;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
                                 MediaProjection.Callback mediaProjectionCallback) {
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        mObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        mObserver.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() throws InterruptedException {
        mObserver.onCapturerStopped();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
    }
}
