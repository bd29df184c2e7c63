/*
 * Start and stop events for video annotations, keyed by user and video id, and for share
 * annotations, keyed by user. PanoAnnotationMgrImpl implements it and registers itself with native
 * code through it.
 */
package com.welvavia.rtc.impl;

public interface PanoAnnoMgrCallbackImpl {
    void onVideoAnnotationStart(final long uid, final int videoId);
    void onVideoAnnotationStop(final long uid, final int videoId);
    void onShareAnnotationStart(final long uid);
    void onShareAnnotationStop(final long uid);
}
