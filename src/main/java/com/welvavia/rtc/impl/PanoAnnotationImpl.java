/*
 * Binds one annotation, known by a native handle plus an id string, to an RtcWbView and passes
 * each drawing setting to AnnoNative, turning its int status into a QResult. startAnnotation
 * registers a view callback that opens the native side on the view's surface, follows size changes
 * and closes it on destroy; it also places a PanoLabelView above the view and starts the
 * RtcWbDrawer, whose gesture handler becomes the view's touch listener. stopAnnotation undoes
 * these steps in turn and then calls AnnoStop. Native events come back through the
 * PanoAnnoCallbackImpl methods and reach the app only once setCallback has stored a Callback.
 */
package com.welvavia.rtc.impl;

import android.view.View;
import android.view.ViewGroup;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.PanoLabelView;
import com.welvavia.rtc.api.RtcWbView;

import video.pano.rtc.impl.whiteboard.AnnoNative;
import video.pano.rtc.impl.whiteboard.PanoAnnoCallbackImpl;
import video.pano.rtc.impl.whiteboard.RtcWbDrawer;

public class PanoAnnotationImpl implements PanoAnnotation, PanoAnnoCallbackImpl {

    /**
     * Passed to every native call; destroy sets it to zero, after which stopAnnotation returns OK
     * without calling AnnoStop, while the other methods still pass the zero handle on.
     */
    private long mNativeHandle;
    private final String mAnnoId;
    private Callback mAnnoCallback;
    private RtcWbView.Callback mViewCallback;
    private RtcWbView mWbView;
    private PanoLabelView mLabelView;
    /**
     * Only ids starting with this prefix accept setAspectSize, setScalingMode and
     * enableLocalRender; any other id gets NotSupported without a native call.
     */
    private static final String kAnnotationIdPrefix = "pano-annotation-ext-";
    private final RtcWbDrawer mWbDrawer;
    /**
     * True from construction and changed only by enableUIResponse; startAnnotation and
     * stopAnnotation read it to decide whether to start or stop the drawer.
     */
    private boolean mEnableDrawer;

    PanoAnnotationImpl(long nativeHandle, String annotationId) {
        this.mNativeHandle = nativeHandle;
        this.mAnnoId = annotationId;
        // The drawer's callback swaps the view's touch listener, so a handler reported while no
        // view is attached (mWbView null) is dropped and never installed.
        mWbDrawer = new RtcWbDrawer(mNativeHandle, mAnnoId, new RtcWbDrawer.Callback() {
            @Override
            public void onGestureHandlerAdd(GestureHandler gesHandler) {
                if (mWbView != null) {
                    // Each touch event on the view goes to the current gesture handler, and the
                    // listener returns whatever the handler returns.
                    mWbView.setRtcTouchListener((view, event) -> gesHandler.handleEvent(event));
                }
            }

            @Override
            public void onGestureHandlerRemove() {
                if (mWbView != null) {
                    mWbView.setRtcTouchListener(null);
                }
            }

            @Override
            public void onActionBegin() { }

            @Override
            public void onActionEnd() { }
        });
        mEnableDrawer = true;
    }

    @Override
    public Constants.QResult setCallback(final Callback callback) {
        mAnnoCallback = callback;
        // The native side gets this object, not the app callback, so events pass through
        // onAnnoRoleChanged and onSnapshotComplete; with a null callback this object is still
        // registered and those methods drop the events.
        AnnoNative.AnnoSetCallback(mNativeHandle, mAnnoId, this);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setRoleType(final Constants.WBRoleType role) {
        int ret =AnnoNative.AnnoSetRoleType(mNativeHandle, mAnnoId, role.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult startAnnotation(final RtcWbView view) {
        // A second startAnnotation without stopAnnotation in between adds another view callback
        // and label view, and stopAnnotation removes only the latest ones.
        mViewCallback = new RtcWbView.Callback() {
            @Override
            public void onViewReady(int viewId, int render_mode) {
                // Together with the isViewReady check below, this opens the native side whether
                // the view becomes ready before or after startAnnotation.
                AnnoNative.AnnoOpen(getNativeHandle(), mAnnoId, view.getHolder().getSurface());
            }

            @Override
            public void onViewSizeChanged(int width, int height) {
                AnnoNative.AnnoUpdateViewSize(getNativeHandle(), mAnnoId, width, height);
            }

            @Override
            public void onViewDestroyed() {
                AnnoNative.AnnoClose(getNativeHandle(), mAnnoId);
            }
        };

        view.addCallback(mViewCallback);
        mWbView = view;
        mWbView.setTransparent(true);
        // Remote cursor labels are drawn by a label view put just above the RtcWbView, laid out
        // like it. A view with no parent gets none.
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            mLabelView = new PanoLabelView(view.getContext(), null);
            parent.addView(mLabelView, parent.indexOfChild(view) + 1, view.getLayoutParams());
        }

        // With UI response turned off the drawer is not started here; a later
        // enableUIResponse(true) starts it on mWbView.
        if (mEnableDrawer) {
            mWbDrawer.start(GlobalRef.applicationContext, view);
        }

        // If the surface is ready now, the open result is returned; otherwise OK is returned and
        // the later open in onViewReady has its result discarded.
        if (view.isViewReady()) {
            int ret = AnnoNative.AnnoOpen(mNativeHandle, mAnnoId, view.getHolder().getSurface());
            return Constants.QResult.valueOf(ret);
        } else {
            return Constants.QResult.OK;
        }
    }

    @Override
    public Constants.QResult stopAnnotation() {
        // The drawer is stopped before mWbView is cleared, so an onGestureHandlerRemove made
        // during stop can still reset the view's touch listener.
        if (mEnableDrawer) {
            mWbDrawer.stop();
        }

        // Removing the view callback means later view events, including onViewDestroyed, no longer
        // reach AnnoOpen, AnnoUpdateViewSize or AnnoClose.
        if (mWbView != null) {
            mWbView.removeCallback(mViewCallback);
            mViewCallback = null;
            mWbView = null;
        }
        if (mLabelView != null) {
            if (mLabelView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLabelView.getParent()).removeView(mLabelView);
            }
            mLabelView = null;
        }

        // After destroy the handle is zero, so the native stop is skipped and OK is returned.
        if (mNativeHandle != 0) {
            int ret = AnnoNative.AnnoStop(mNativeHandle, mAnnoId);
            return Constants.QResult.valueOf(ret);
        }

        return Constants.QResult.OK;
    }

    long getNativeHandle() {
        return mNativeHandle;
    }

    /**
     * Only clears the handle; it does not stop the drawer or detach the views, which
     * stopAnnotation does.
     */
    void destroy() {
        mNativeHandle = 0;
    }

    @Override
    public Constants.QResult setVisible(boolean visible) {
        // With no view attached nothing changes and OK is still returned; INVISIBLE, unlike GONE,
        // keeps the view's layout space.
        if (mWbView != null) {
            if (visible) {
                mWbView.setVisibility(View.VISIBLE);
            } else {
                mWbView.setVisibility(View.INVISIBLE);
            }
        }
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setToolType(final Constants.WBToolType type) {
        if (mWbView != null) {
            // Tool None makes the view pass touches through and any other tool turns that off;
            // this happens before the native call and stays even if that call fails.
            mWbView.setPassThrough(type == Constants.WBToolType.None);
        }
        int ret = AnnoNative.AnnoSetToolType(mNativeHandle, mAnnoId, type.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setLineWidth(int size) {
        int ret = AnnoNative.AnnoSetLineWidth(mNativeHandle, mAnnoId, size);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setColor(int color) {
        // Unpacks an ARGB int into 0..1 floats, e.g. 0x80FF0000 gives r = 255/255 = 1.0, g = 0, b
        // = 0 and a = 128/255 ≈ 0.502; the unsigned shift on alpha keeps it at 128 rather than the
        // -128 a signed shift would give.
        float r = ((color & 0x00FF0000) >> 16) / 255.0f;
        float g = ((color & 0x0000FF00) >> 8) / 255.0f;
        float b = (color & 0x000000FF) / 255.0f;
        float a = (color >>> 24) / 255.0f;
        return setColor(r, g, b, a);
    }

    @Override
    public Constants.QResult setColor(float red, float green, float blue, float alpha) {
        int ret = AnnoNative.AnnoSetColor(mNativeHandle, mAnnoId, red, green, blue, alpha);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setFillType(final Constants.WBFillType fillType) {
        int ret = AnnoNative.AnnoSetFillType(mNativeHandle, mAnnoId, fillType.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setFillColor(int color) {
        // Same ARGB unpacking as setColor(int), sent as the fill color instead.
        float r = ((color & 0x00FF0000) >> 16) / 255.0f;
        float g = ((color & 0x0000FF00) >> 8) / 255.0f;
        float b = (color & 0x000000FF) / 255.0f;
        float a = (color >>> 24) / 255.0f;
        int ret = AnnoNative.AnnoSetFillColor(mNativeHandle, mAnnoId, r, g, b, a);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setFontStyle(final Constants.WBFontStyle style) {
        int ret = AnnoNative.AnnoSetFontStyle(mNativeHandle, mAnnoId, style.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setFontSize(int size) {
        int ret = AnnoNative.AnnoSetFontSize(mNativeHandle, mAnnoId, size);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult clearContents() {
        int ret = AnnoNative.AnnoClearContents(mNativeHandle, mAnnoId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult clearUserContents(long userId) {
        int ret = AnnoNative.AnnoClearUserContents(mNativeHandle, mAnnoId, userId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult undo() {
        int ret = AnnoNative.AnnoUndo(mNativeHandle, mAnnoId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult redo() {
        int ret = AnnoNative.AnnoRedo(mNativeHandle, mAnnoId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult snapshot(String outputDir) {
        int ret = AnnoNative.AnnoSnapshot(mNativeHandle, mAnnoId, outputDir);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setAspectSize(int aspectWidth, int aspectHeight) {
        if (!mAnnoId.startsWith(kAnnotationIdPrefix)) {
            return QResult.NotSupported;
        }

        int ret = AnnoNative.AnnoSetAspectSize(mNativeHandle, mAnnoId, aspectWidth, aspectHeight);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setScalingMode(AnnoScalingMode scalingMode) {
        if (!mAnnoId.startsWith(kAnnotationIdPrefix)) {
            return QResult.NotSupported;
        }

        int ret = AnnoNative.AnnoSetScalingMode(mNativeHandle, mAnnoId, scalingMode.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public QResult enableLocalRender(boolean enable) {
        if (!mAnnoId.startsWith(kAnnotationIdPrefix)) {
            return QResult.NotSupported;
        }
        
        int ret = AnnoNative.AnnoEnableLocalRender(mNativeHandle, mAnnoId, enable);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.WBToolType getToolType() {
        int type = AnnoNative.AnnoGetToolType(mNativeHandle, mAnnoId);
        return Constants.WBToolType.valueOf(type);
    }

    @Override
    public void onAnnoRoleChanged(int newRole) {
        if (mAnnoCallback != null) {
            // Role ints with no matching WBRoleType are reported as Attendee.
            mAnnoCallback.onAnnoRoleChanged(ToWBRoleType(newRole));
        }
    }

    @Override
    public void onSnapshotComplete(int annoResult, String filename) {
        if (mAnnoCallback != null) {
            QResult qr = QResult.valueOf(annoResult);
            mAnnoCallback.onSnapshotComplete(qr, filename);
        }
    }

    @Override
    public Constants.QResult enableShowDraws(boolean enable) {
        int ret = AnnoNative.AnnoEnableShowDraws(mNativeHandle, mAnnoId, enable);

        return Constants.QResult.valueOf(ret);
    }

    /**
     * Linear search over the enum values by getValue; an unmatched v, such as one from a newer
     * native side, yields Attendee.
     */
    static Constants.WBRoleType ToWBRoleType(int v) {
        Constants.WBRoleType result = Constants.WBRoleType.Attendee;
        for (Constants.WBRoleType role : Constants.WBRoleType.values()) {
            if (role.getValue() == v) {
                result = role;
                break;
            }
        }
        return result;
    }

    @Override
    public QResult enableUIResponse(boolean enable) {
        // Only a change of state starts or stops the drawer; with no view attached just the flag
        // changes, and startAnnotation or stopAnnotation act on it later.
        if (enable && !mEnableDrawer) {
            if (mWbView != null) {
                mWbDrawer.start(GlobalRef.applicationContext, mWbView);
            }
        } else if (!enable && mEnableDrawer) {
            if (mWbView != null) {
                mWbDrawer.stop();
            }
        }

        mEnableDrawer = enable;

        return QResult.OK;
    }

    @Override
    public QResult enableCursorPosSync(boolean enable) {
        return QResult.valueOf(AnnoNative.AnnoEnableCursorPosSync(mNativeHandle, mAnnoId, enable));
    }

    @Override
    public QResult enableShowRemoteCursor(boolean enable) {
        return QResult.valueOf(AnnoNative.AnnoEnableShowRemoteCursor(mNativeHandle, mAnnoId, enable));
    }

    @Override
    public PanoLabelView getAttachedLabelView() {
        // Null before startAnnotation, after stopAnnotation, or when the view had no ViewGroup
        // parent.
        return mLabelView;
    }
}
