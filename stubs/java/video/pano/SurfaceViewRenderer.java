// Stand-in for the outside video layer: the SurfaceView that renders video frames. It draws
// nothing; it keeps the last frame size and the view settings, so the frame's place in the view
// can be asked for as on a device.
package video.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final Object mLayoutLock = new Object();
    // size of the last frame as shown, i.e. after its rotation
    private int mFrameWidth;
    private int mFrameHeight;
    // pan distance accumulated by setMovingDistance
    private int mOffsetX;
    private int mOffsetY;

    private RendererCommon.ScalingType mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private RendererCommon.ScalingRatio mScalingRatio = RendererCommon.ScalingRatio.SCALE_RATIO_NONE;
    private float mRatio = 1.0f;
    private int mFocusX;
    private int mFocusY;
    private boolean mMirror;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
    }

    public void release() {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        mScalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void setScalingRatio(RendererCommon.ScalingRatio ratio) {
        mScalingRatio = ratio;
    }

    public void setScalingRatioWithFocus(float ratio, int focusX, int focusY) {
        mRatio = ratio;
        mFocusX = focusX;
        mFocusY = focusY;
    }

    public void setMovingDistance(int x, int y) {
        synchronized (mLayoutLock) {
            mOffsetX += x;
            mOffsetY += y;
        }
    }

    public int getOffsetX() {
        synchronized (mLayoutLock) {
            return mOffsetX;
        }
    }

    public int getOffsetY() {
        synchronized (mLayoutLock) {
            return mOffsetY;
        }
    }

    public void redrawFrame() {
    }

    @Override
    public void onFrame(VideoFrame frame) {
        VideoFrame.Buffer buffer = frame.getBuffer();
        boolean sideways = frame.getRotation() % 180 != 0;
        synchronized (mLayoutLock) {
            mFrameWidth = sideways ? buffer.getHeight() : buffer.getWidth();
            mFrameHeight = sideways ? buffer.getWidth() : buffer.getHeight();
        }
    }

    /**
     * The rectangle {x, y, width, height} the last frame fills when fitted into the view with its
     * aspect kept and centred; all 0 before a frame or while the view has no size.
     */
    private int[] getViewPort() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        long frameWidth;
        long frameHeight;
        synchronized (mLayoutLock) {
            frameWidth = mFrameWidth;
            frameHeight = mFrameHeight;
        }
        if (frameWidth <= 0 || frameHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return new int[4];
        }
        int width = viewWidth;
        int height = viewHeight;
        if (frameWidth * viewHeight > frameHeight * viewWidth) {
            // wider than the view: full width, bars above and below
            height = (int) (frameHeight * viewWidth / frameWidth);
        } else {
            width = (int) (frameWidth * viewHeight / frameHeight);
        }
        return new int[]{(viewWidth - width) / 2, (viewHeight - height) / 2, width, height};
    }

    public int getViewPortX() {
        return getViewPort()[0];
    }

    public int getViewPortY() {
        return getViewPort()[1];
    }

    public int getViewPortWidth() {
        return getViewPort()[2];
    }

    public int getViewPortHeight() {
        return getViewPort()[3];
    }
}
