// Stand-in for the outside video layer: the helper that owns a capture SurfaceTexture and its
// thread. Here it holds nothing.
package video.pano;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
