package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.WBFillType;
import com.welvavia.rtc.api.Constants.WBFontStyle;
import com.welvavia.rtc.api.Constants.WBRoleType;
import com.welvavia.rtc.api.Constants.WBToolType;

/**
 * The PanoAnnotation interface enables annotation functionality of whiteboard and screen sharing.
 *
 */
public interface PanoAnnotation {
    /**
     * How the area set by setAspectSize is placed in the view.
     */
    enum AnnoScalingMode {
        Fit(0), // The whole area is shown inside the view.
        Fill(1), // The area fills the view; the overflow is cut off.
        ;
        private int value;
        AnnoScalingMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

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

    /**
     * The colour as an ARGB int, for example 0xFFFF0000 for opaque red.
     */
    QResult setColor(int color);

    QResult setFillType(WBFillType fillType);

    /**
     * The fill colour as an ARGB int, used by shapes when the fill type is Color.
     */
    QResult setFillColor(int color);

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

    /**
     * The aspect size, scaling mode and local render are supported only by extended annotations;
     * others return NotSupported.
     */
    QResult setAspectSize(int aspectWidth, int aspectHeight);

    QResult setScalingMode(AnnoScalingMode scalingMode);

    QResult enableLocalRender(boolean enable);

    WBToolType getToolType();

    /**
     * Shows or hides the drawn contents.
     */
    QResult enableShowDraws(boolean enable);

    /**
     * Turns drawing by touch on the view on or off; it is on by default.
     */
    QResult enableUIResponse(boolean enable);

    /**
     * Sends the local cursor position to the other users.
     */
    QResult enableCursorPosSync(boolean enable);

    /**
     * Shows the cursors of the other users in the label view.
     */
    QResult enableShowRemoteCursor(boolean enable);

    /**
     * The view that shows remote cursor labels, placed over the RtcWbView while the annotation is
     * started; null when it is stopped or the RtcWbView has no parent.
     */
    PanoLabelView getAttachedLabelView();
}
