/*
 * Declares lookup of annotations on a user's video stream or screen share, with a callback whose
 * default no-op methods report when either kind starts or stops.
 */
package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;

public interface PanoAnnotationManager {
    public interface Callback {
        default void onVideoAnnotationStart(long userId, int streamId) {}

        default void onVideoAnnotationStop(long userId, int streamId) {}

        default void onShareAnnotationStart(long userId) {}

        default void onShareAnnotationStop(long userId) {}
    }

    QResult setCallback(Callback callback);

    PanoAnnotation getVideoAnnotation(long userId, int streamId);

    PanoAnnotation getShareAnnotation(long userId);
}
