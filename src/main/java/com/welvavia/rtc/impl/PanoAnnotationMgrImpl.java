/*
 * Annotation manager for one native handle. It hands out annotation objects for a user's video
 * stream or screen share, caching one per key so repeated requests return the same object. It is
 * also its own native callback: it logs each annotation start and stop event and forwards it to
 * the app's callback when one is set.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.PanoAnnotationManager;

import java.util.HashMap;
import java.util.Map;

public class PanoAnnotationMgrImpl implements PanoAnnotationManager, PanoAnnoMgrCallbackImpl {
    private PanoAnnotationManager.Callback mCallback;
    private Map<String, PanoVideoAnnotationImpl> mVideoAnnoMap;
    private Map<String, PanoShareAnnotationImpl> mShareAnnoMap;
    /**
     * Passed into every annotation this manager creates, so they all address the same native
     * object.
     */
    private long mNativeHandle;

    private static final String TAG = "[pano]";
    private native int AnnoMgrSetCallback(final long nativeHandle, final PanoAnnoMgrCallbackImpl callback);

    public PanoAnnotationMgrImpl(final long nativeHandle) {
        mNativeHandle = nativeHandle;
        mVideoAnnoMap =new HashMap<>();
        mShareAnnoMap =new HashMap<>();
    }

    /**
     * Each cached video annotation is destroyed before the map is cleared; only then is the handle
     * zeroed.
     */
    void destroy() {
        for (PanoVideoAnnotationImpl annotation : mVideoAnnoMap.values()) {
            annotation.destroy();
        }
        mVideoAnnoMap.clear();
        mNativeHandle = 0;
    }

    /**
     * Finds a cached annotation by its id, which is its key: "<uid>-<streamId>" for a video
     * annotation, "<uid>" for a share annotation. Null if neither map holds it.
     */
    PanoAnnotation getAnnotationById(String annotationId) {
        PanoAnnotation annotation = mVideoAnnoMap.get(annotationId);
        return annotation != null ? annotation : mShareAnnoMap.get(annotationId);
    }

    @Override
    public Constants.QResult setCallback(PanoAnnotationManager.Callback callback) {
        // The app callback is stored before native registration, so an event arriving right after
        // registration finds it. The native return value is ignored and OK is always returned.
        // This manager, not the app callback, is what gets registered, so every event passes
        // through the logging methods below.
        mCallback = callback;
        this.AnnoMgrSetCallback(mNativeHandle, this);

        return Constants.QResult.OK;
    }

    @Override
    public PanoAnnotation getVideoAnnotation(final long uid, final int videoId) {
        // Key example: uid 1001 with videoId 2 gives "1001-2". The first request creates the
        // annotation, and later ones return the cached object.
        String key = uid + "-" + videoId;
        PanoVideoAnnotationImpl annotation = mVideoAnnoMap.get(key);

        if (null == annotation) {
            annotation = new PanoVideoAnnotationImpl(mNativeHandle, uid, videoId);
            mVideoAnnoMap.put(key, annotation);
        }

        return annotation;
    }

    @Override
    public PanoAnnotation getShareAnnotation(final long uid) {
        // Share annotations are keyed by the uid alone, such as "1001", giving one per user.
        String key = String.valueOf(uid);
        PanoShareAnnotationImpl annotation = mShareAnnoMap.get(key);

        if (null == annotation) {
            annotation = new PanoShareAnnotationImpl(mNativeHandle, uid);
            mShareAnnoMap.put(key, annotation);
        }

        return annotation;
    }

    @Override
    public void onVideoAnnotationStart(long uid, int videoId) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onVideoAnnotationStart " + uid + ", " + videoId);
        // Events are always logged; with no app callback set, they go no further.
        if (mCallback != null) {
            mCallback.onVideoAnnotationStart(uid, videoId);
        }
    }

    @Override
    public void onVideoAnnotationStop(long uid, int videoId) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onVideoAnnotationStop " + uid + ", " + videoId);
        if (mCallback != null) {
            mCallback.onVideoAnnotationStop(uid, videoId);
        }
    }

    @Override
    public void onShareAnnotationStart(long uid) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onShareAnnotationStart " + uid);
        if (mCallback != null) {
            mCallback.onShareAnnotationStart(uid);
        }
    }

    @Override
    public void onShareAnnotationStop(long uid) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onShareAnnotationStop " + uid);
        if (mCallback != null) {
            mCallback.onShareAnnotationStop(uid);
        }
    }
}
