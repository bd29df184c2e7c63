package video.pano.rtc.remotecontrol;

import com.welvavia.rtc.base.annotation.Keep;

/**
 * A remote cursor shape, built by native code: its type, its hotspot in icon pixels and its image.
 */
@Keep
public class MouseCursor {
    /**
     * Identifies the shape; images are cached per type.
     */
    public int type;
    public int hotspotx;
    public int hotspoty;
    public IconData iconData;

    public IconData getIconData() {
        return iconData;
    }

    /**
     * The cursor image: {@code data} holds width * height ARGB_8888 pixels. The image is shown
     * scaled by density * targetScale / sizeScale.
     */
    @Keep
    public static class IconData {
        public byte[] data;
        public int width;
        public int height;
        public float targetScale;
        public float sizeScale;
    }
}
