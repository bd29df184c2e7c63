package com.welvavia.rtc.impl;

/**
 * Video-stream events the native engine delivers, once setCallback registers
 * RtcVideoStreamMgrImpl, with profiles, results and states as raw ints.
 */
public interface RtcVideoStreamMgrCallback {
    void onUserVideoStart(long userId, int streamId, int maxProfile);

    void onUserVideoStop(long userId, int streamId);

    void onUserVideoSubscribe(long userId, int streamId, int result);

    void onUserVideoMute(long userId, int streamId);

    void onUserVideoUnmute(long userId, int streamId);

    void onFirstVideoDataReceived(long userId, int streamId);

    void onFirstVideoFrameRendered(long userId, int streamId);

    void onVideoSnapshotCompleted(long userId, int streamId, boolean succeed, String filename);

    void onVideoCaptureStateChanged(int streamId, String deviceId, int state);

    void onVideoStartResult(int streamId, int result);
}
