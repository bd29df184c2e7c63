/*
 * Declares the JNI entry points for an annotation layer and holds no Java logic or state. Every
 * method is static native. Each one picks its annotation by the engine's native handle plus an
 * annotation id string. The native library has to be loaded before the first call, because an
 * unbound native method throws UnsatisfiedLinkError when it is invoked.
 */
package video.pano.rtc.impl.whiteboard;

import android.view.Surface;

/**
 * Native calls of the annotations. Each one names the annotation by the engine handle plus the
 * annotation id and returns a native result code.
 */
public class AnnoNative {
    /**
     * Private, so the class is used only through its static methods.
     */
    private AnnoNative() {
    }

    /**
     * Registers the receiver of role changes and snapshot results for this annotation; its methods
     * get roles and result codes as raw ints.
     */
    public static native int AnnoSetCallback(long nativeHandle, String annoId, PanoAnnoCallbackImpl callback);

    public static native int AnnoSetRoleType(long nativeHandle, String annoId, int role);

    public static native int AnnoOpen(long nativeHandle, String annoId, Surface surface);

    public static native int AnnoUpdateViewSize(long nativeHandle, String annoId, int width, int height);

    public static native int AnnoClose(long nativeHandle, String annoId);

    public static native int AnnoStop(long nativeHandle, String annoId);

    public static native int AnnoSetToolType(long nativeHandle, String annoId, int type);

    public static native int AnnoSetLineWidth(long nativeHandle, String annoId, int width);

    /**
     * The colour comes as four separate float components, red, green, blue and alpha, in that
     * order, rather than as one packed int; AnnoSetFillColor takes the same layout.
     */
    public static native int AnnoSetColor(long nativeHandle, String annoId, float red, float green, float blue, float alpha);

    public static native int AnnoSetFillType(long nativeHandle, String annoId, int fillType);

    public static native int AnnoSetFillColor(long nativeHandle, String annoId, float red, float green, float blue, float alpha);

    public static native int AnnoSetFontStyle(long nativeHandle, String annoId, int style);

    public static native int AnnoSetFontSize(long nativeHandle, String annoId, int size);

    public static native int AnnoClearContents(long nativeHandle, String annoId);

    /**
     * Takes the user id as a long, alongside the handle and annotation id, to pick whose contents
     * are cleared.
     */
    public static native int AnnoClearUserContents(long nativeHandle, String annoId, long userId);

    public static native int AnnoUndo(long nativeHandle, String annoId);

    public static native int AnnoRedo(long nativeHandle, String annoId);

    /**
     * outputDir names a directory; the callback interface registered with AnnoSetCallback has
     * onSnapshotComplete, which carries a result and a filename.
     */
    public static native int AnnoSnapshot(long nativeHandle, String annoId, String outputDir);

    public static native int AnnoSetAspectSize(long nativeHandle, String annoId, int aspectWidth, int aspectHeight);

    public static native int AnnoSetScalingMode(long nativeHandle, String annoId, int scalingMode);

    public static native int AnnoEnableLocalRender(long nativeHandle, String annoId, boolean enable);

    public static native int AnnoGetToolType(long nativeHandle, String annoId);

    public static native int AnnoEnableShowDraws(long nativeHandle, String annoId, boolean enable);

    public static native int AnnoEnableCursorPosSync(long nativeHandle, String annoId, boolean enable);

    public static native int AnnoEnableShowRemoteCursor(long nativeHandle, String annoId, boolean enable);
}
