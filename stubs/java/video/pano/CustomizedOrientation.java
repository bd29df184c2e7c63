// Stand-in for the outside video layer: the capture orientation and mirror settings that apply to
// every camera capturer. Keeps what it is told.
package video.pano;

import java.util.HashMap;
import java.util.Map;

public class CustomizedOrientation {
    /** Orientation in degrees per camera id; null means the camera's own. */
    private static final Map<Integer, Integer> sDeviceOrientations = new HashMap<>();
    private static volatile boolean sMirrorCorrection = false;

    private CustomizedOrientation() {
    }

    public static synchronized void setDeviceOrientation(int cameraId, Integer degree) {
        sDeviceOrientations.put(cameraId, degree);
    }

    public static void setMirrorCorrection(boolean enable) {
        sMirrorCorrection = enable;
    }
}
