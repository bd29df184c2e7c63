/*
 * Each method is one event from the native engine. Users are identified by long ids, and codes
 * stay as plain ints, so any conversion into API types is left to the implementer.
 */
package com.welvavia.rtc.impl;

/**
 * Engine events as the native engine delivers them, with results, reasons, states and types as raw
 * ints. RtcEngineImpl implements it and is passed to native initRtcEngine.
 */
public interface RtcEngineCallbackImpl {
    void onChannelJoinConfirm(int result);

    void onChannelLeaveIndication(int result);

    void onChannelCountDown(long remain);

    void onUserJoinIndication(long userId, String userName);

    /**
     * The reason is a raw int code.
     */
    void onUserLeaveIndication(long userId, int reason);

    void onUserAudioStart(long userId);

    void onUserAudioStop(long userId);

    void onUserAudioSubscribe(long userId, int result);

    /**
     * maxProfile is a raw int, not an API type.
     */
    void onUserVideoStart(long userId, int maxProfile);

    void onUserVideoStop(long userId);

    void onUserVideoSubscribe(long userId, int result);

    void onUserAudioMute(long userId);

    void onUserAudioUnmute(long userId);

    void onUserVideoMute(long userId);

    void onUserVideoUnmute(long userId);

    void onUserScreenStart(long userId);

    void onUserScreenStop(long userId);

    void onUserScreenSubscribe(long userId, int result);

    void onUserScreenMute(long userId);

    void onUserScreenUnmute(long userId);

    /**
     * The remote user's screen size, used by remote control.
     */
    void onUserScreenResolutionChanged(long userId, int width, int height);

    void onWhiteboardAvailable();

    void onWhiteboardUnavailable();

    void onWhiteboardStart();

    void onWhiteboardStop();

    /**
     * The overload that carries the whiteboard's id; the argument-less onWhiteboardStart does not
     * carry one.
     */
    void onWhiteboardStart(String whiteboardId);

    void onWhiteboardStop(String whiteboardId);

    void onFirstAudioDataReceived(long userId);

    void onFirstVideoDataReceived(long userId);

    void onFirstScreenDataReceived(long userId);

    void onFirstVideoFrameRendered(long userId);

    void onFirstScreenFrameRendered(long userId);

    void onAudioDeviceStateChanged(String deviceId, int deviceType, int deviceState);

    void onVideoDeviceStateChanged(String deviceId, int deviceType, int deviceState);

    void onVideoCaptureStateChanged(String deviceId, int state);

    void onMessage(long userId, byte[] data);

    void onChannelFailover(int state);

    /**
     * Holds the ids of the current active speakers, as delivered by the native engine.
     */
    void onActiveSpeakerListUpdated(long[] userIds);

    /**
     * The state arrives as an int, but RtcAudioMixingMgrImpl.onAudioMixingStateChanged takes a
     * Constants.AudioMixingState, so it has to be converted before being handed on.
     */
    void onAudioMixingStateChanged(long taskId, int state);

    void onNetworkQuality(long userId, int quality);

    /**
     * The result of a video snapshot: whether it succeeded, whose video it was, and the file name
     * the native engine reports.
     */
    void onVideoSnapshotCompleted(boolean succeed, long userId, String filename);

    /**
     * Each of these three results is a raw int for starting audio, video or screen share.
     */
    void onAudioStartResult(int result);

    void onVideoStartResult(int result);

    void onScreenStartResult(int result);

    /**
     * Server-pushed settings as a JSON document.
     */
    void onProcessDocshowSettings(String settings);
}
