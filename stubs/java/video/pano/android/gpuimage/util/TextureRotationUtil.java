// Stand-in for the outside video layer: texture coordinates of the GL filters.
package video.pano.android.gpuimage.util;

public class TextureRotationUtil {
    /** (s, t) for the corners bottom-left, bottom-right, top-left, top-right, unrotated. */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }
}
