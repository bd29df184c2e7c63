package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.AudioDeviceState;
import com.welvavia.rtc.api.Constants.AudioDeviceType;
import com.welvavia.rtc.api.Constants.FailoverState;
import com.welvavia.rtc.api.Constants.MediaSubscribeResult;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.QualityRating;
import com.welvavia.rtc.api.Constants.UserLeaveReason;
import com.welvavia.rtc.api.Constants.VideoCaptureState;
import com.welvavia.rtc.api.Constants.VideoDeviceState;
import com.welvavia.rtc.api.Constants.VideoDeviceType;
import com.welvavia.rtc.api.Constants.VideoProfileType;

/**
 * Engine events, set through RtcEngineConfig.callback. Every method has an empty default body, so
 * an app overrides only what it needs. Events arrive on the engine's native thread.
 */
public interface RtcEngineCallback {
    /**
     * Result of joinChannel; OK means the channel is joined.
     */
    default void onChannelJoinConfirm(QResult result) {}

    /**
     * The channel was left on the server side; result gives the reason.
     */
    default void onChannelLeaveIndication(QResult result) {}

    /**
     * Time left before the channel ends, in seconds.
     */
    default void onChannelCountDown(long remain) {}

    default void onUserJoinIndication(long userId, String userName) {}

    default void onUserLeaveIndication(long userId, UserLeaveReason reason) {}

    default void onUserAudioStart(long userId) {}

    default void onUserAudioStop(long userId) {}

    default void onUserAudioSubscribe(long userId, MediaSubscribeResult result) {}

    /**
     * A remote user started video; maxProfile is the highest profile it sends.
     */
    default void onUserVideoStart(long userId, VideoProfileType maxProfile) {}

    default void onUserVideoStop(long userId) {}

    default void onUserVideoSubscribe(long userId, MediaSubscribeResult result) {}

    default void onUserAudioMute(long userId) {}

    default void onUserAudioUnmute(long userId) {}

    default void onUserVideoMute(long userId) {}

    default void onUserVideoUnmute(long userId) {}

    default void onUserScreenStart(long userId) {}

    default void onUserScreenStop(long userId) {}

    default void onUserScreenSubscribe(long userId, MediaSubscribeResult result) {}

    default void onUserScreenMute(long userId) {}

    default void onUserScreenUnmute(long userId) {}

    default void onWhiteboardAvailable() {}

    default void onWhiteboardUnavailable() {}

    default void onWhiteboardStart() {}

    default void onWhiteboardStop() {}

    /**
     * The whiteboard with this id started.
     */
    default void onWhiteboardStart(String whiteboardId) {}

    /**
     * The whiteboard with this id stopped; the engine closes it after this call.
     */
    default void onWhiteboardStop(String whiteboardId) {}

    default void onFirstAudioDataReceived(long userId) {}

    default void onFirstVideoDataReceived(long userId) {}

    default void onFirstScreenDataReceived(long userId) {}

    default void onFirstVideoFrameRendered(long userId) {}

    default void onFirstScreenFrameRendered(long userId) {}

    default void onAudioDeviceStateChanged(String deviceId, AudioDeviceType deviceType,
                                           AudioDeviceState deviceState) {}

    default void onVideoDeviceStateChanged(String deviceId, VideoDeviceType deviceType,
                                           VideoDeviceState deviceState) {}

    default void onVideoCaptureStateChanged(String deviceId, VideoCaptureState state) {}

    /**
     * The connection to the channel is being restored (Reconnecting), or was (Success), or could
     * not be (Failed).
     */
    default void onChannelFailover(FailoverState state) {}

    default void onActiveSpeakerListUpdated(long[] userIds) {}

    default void onNetworkQuality(long userId, QualityRating quality) {}

    /**
     * Result of snapshotVideo; filename is the file written.
     */
    default void onVideoSnapshotCompleted(boolean succeed, long userId, String filename) {}

    default void onAudioStartResult(QResult result) {}

    default void onVideoStartResult(QResult result) {}

    default void onScreenStartResult(QResult result) {}
}
