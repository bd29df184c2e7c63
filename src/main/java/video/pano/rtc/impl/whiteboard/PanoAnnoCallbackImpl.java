package video.pano.rtc.impl.whiteboard;

/**
 * Events the native annotation delivers once AnnoNative.AnnoSetCallback registers an annotation,
 * with roles and results as raw ints.
 */
public interface PanoAnnoCallbackImpl {
    void onAnnoRoleChanged(int newRole);

    void onSnapshotComplete(int result, String filename);
}
