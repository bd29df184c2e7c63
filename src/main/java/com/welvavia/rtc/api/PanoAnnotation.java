package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.WBFontStyle;
import com.welvavia.rtc.api.Constants.WBRoleType;
import com.welvavia.rtc.api.Constants.WBToolType;

/**
 * The PanoAnnotation interface enables annotation functionality of whiteboard and screen sharing.
 *
 */
public interface PanoAnnotation {
    /**
     * Both methods are empty defaults, so implementers override only the events they need.
     */
    interface Callback {
        /**
         * The user's role for the annotation has changed.
         * @param newRole The latest role
         */
        default void onAnnoRoleChanged(WBRoleType newRole) {}

        /**
         * The snapshot of the annotation is completed.
         * @param result The snapshot result
         * @param filename The filename of the snapshot
         */
        default void onSnapshotComplete(QResult result, String filename) {}
    }

    QResult setCallback(Callback callback);

    /**
     * Annotation is drawn on the given whiteboard view; stopAnnotation ends it.
     */
    QResult startAnnotation(RtcWbView view);

    QResult stopAnnotation();

    QResult setVisible(boolean enabled);

    QResult setRoleType(WBRoleType type);

    QResult setToolType(WBToolType type);

    QResult setLineWidth(int width);

    QResult setColor(float red, float green, float blue, float alpha);

    QResult setFontStyle(WBFontStyle style);

    QResult setFontSize(int size);

    QResult clearContents();

    /**
     * Clears only the given user's contents; clearContents clears everything.
     */
    QResult clearUserContents(long userId);

    QResult undo();

    QResult redo();

    /**
     * Callback.onSnapshotComplete carries the snapshot result together with the filename.
     */
    QResult snapshot(String absoluteFilePath);
}
