// Stand-in for the outside video layer: renderer types and helpers.
package video.pano;

public class RendererCommon {
    private RendererCommon() {
    }

    /**
     * Renderer notifications an app may hand to init.
     */
    public interface RendererEvents {
    }

    /**
     * Draws frames with GL.
     */
    public interface GlDrawer {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED,
        SCALE_ASPECT_ADJUST
    }

    public enum ScalingRatio {
        SCALE_RATIO_FIT,
        SCALE_RATIO_ORIGINAL,
        SCALE_RATIO_NONE
    }

    /**
     * Turns a 3x3 android.graphics.Matrix acting on (x, y, 1) into the 4x4 column-major matrix GL
     * uses on (x, y, z, w), with z passed through.
     */
    public static float[] convertMatrixFromAndroidGraphicsMatrix(android.graphics.Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[]{
                v[0], v[3], 0, v[6],
                v[1], v[4], 0, v[7],
                0, 0, 1, 0,
                v[2], v[5], 0, v[8]};
    }
}
