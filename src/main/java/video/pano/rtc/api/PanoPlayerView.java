/*
 * Holds a native handle and a shape id for a frame layout, while the playback methods do nothing
 * here.
 */
package video.pano.rtc.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoPlayerView extends FrameLayout {

    /**
     * Protected, so subclasses can reach the native handle and shape id that setters store.
     */
    protected long mNativeHandle;
    protected String mShapeId;

    public PanoPlayerView(Context context) {
        super(context);
    }

    public PanoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeHandle(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    public void setShapeId(String shapeId) {
        mShapeId = shapeId;
    }

    public String getShapeId() {
        return mShapeId;
    }

    /**
     * Empty in this class; any subclass override supplies the behavior.
     */
    public void close() {
    }

    public void setMediaUrl(String url) {
    }

    public void stopPlay() {
    }

    public void updatePlayerStatus(boolean isPlay, float playTS, boolean isRepeat) {
    }

    public void updateSize() {
    }
}
