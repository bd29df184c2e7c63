package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.MediaSubscribeResult;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.VideoCaptureState;
import com.welvavia.rtc.api.Constants.VideoProfileType;

/**
 * The RtcVideoStreamManager interface provides a unified interface to manage various categories of
 * video streams and provides additional controls for video streams. Usually one user can
 * establish multiple different video streams (e.g., one camera video stream, one screen sharing
 * video stream). These streams can be differentiated by stream ids.
 *
 */
public interface RtcVideoStreamManager {
    /**
     * Every method is an empty default. Events carry a stream id because one user can publish
     * several video streams.
     */
    public interface Callback {
        /**
         * maxProfile is the highest quality the remote stream is sent at.
         */
        default void onUserVideoStart(long userId, int streamId, VideoProfileType maxProfile) {}

        default void onUserVideoStop(long userId, int streamId) {}

        /**
         * reason is Success on success; the other values give the failure cause.
         */
        default void onUserVideoSubscribe(long userId, int streamId, MediaSubscribeResult reason) {}

        default void onUserVideoMute(long userId, int streamId) {}

        default void onUserVideoUnmute(long userId, int streamId) {}

        default void onFirstVideoDataReceived(long userId, int streamId) {}

        default void onFirstVideoFrameRendered(long userId, int streamId) {}

        default void onVideoSnapshotCompleted(long userId, int streamId, boolean succeed, String filename) {}

        /**
         * Has no user id; it reports local capture state for a stream and the device backing it.
         */
        default void onVideoCaptureStateChanged(int streamId, String deviceId, VideoCaptureState state) {}

        /**
         * Delivers the QResult for starting the given stream.
         */
        default void onVideoStartResult(int streamId, QResult result) {}
    }

    /**
     * Set video stream events callback
     * @param callback callback
     * @return call result
     */
    QResult setCallback(Callback callback);

    /**
     * create a new video stream
     * @param deviceId device id
     * @return stream id
     */
    int createVideoStream(String deviceId);

    /**
     * destroy video stream
     * @param streamId stream id
     * @return call result
     */
    QResult destroyVideoStream(int streamId);

    /**
     * Set video capture device
     * @param streamId stream id
     * @param deviceId device id
     * @return call result
     */
    QResult setCaptureDevice(int streamId, String deviceId);

    /**
     * Get current capture device
     * @param streamId stream id
     * @return device id
     */
    String getCaptureDevice(int streamId);

    /**
     * Set video render
     * @param streamId stream id
     * @param renderView view render
     * @return call result
     */
    QResult setLocalVideoRender(int streamId, IVideoRender renderView);

    /**
     * Set the remote video stream to a custom renderer for video rendering
     * @param userId user ID
     * @param streamId video stream ID
     * @param renderView video render view
     * @return call result
     */
    QResult setRemoteVideoRender(long userId, int streamId, IVideoRender renderView);

    /**
     * Begin capture and send the video stream from video device
     * @param streamId stream id
     * @param profile max quality
     * @return call result
     */
    QResult startVideo(int streamId, VideoProfileType profile);

    /**
     * Stop capture and video streams from video devices
     * @param streamId stream id
     * @return call result
     */
    QResult stopVideo(int streamId);

    /**
     * Mute video and pause video stream sending
     * @param streamId stream id
     * @return call result
     */
    QResult muteVideo(int streamId);

    /**
     * UnMute video and begin video stream sending
     * @param streamId stream id
     * @return call result
     */
    QResult unmuteVideo(int streamId);

    /**
     * Subscribe remote video stream. The difference between this interface and
     * {@link RtcEngine#subscribeVideo} is whether a stream id is specified.
     * @param userId user id
     * @param streamId stream id
     * @param profile remote max quality
     * @return call result
     */
    QResult subscribeVideo(long userId, int streamId, VideoProfileType profile);

    /**
     * Unsubscribe remote video stream
     * @param userId user id
     * @param streamId stream id
     * @return call result
     */
    QResult unsubscribeVideo(long userId, int streamId);

    /**
     * Stream-specific variant of RtcEngine.snapshotVideo. onVideoSnapshotCompleted reports the
     * outcome with a succeed flag and the filename.
     */
    QResult snapshotVideo(long userId, int streamId,String filename, RtcSnapshotVideoOption option);

    /**
     * Set an option of a local stream's capture device: FaceBeautify, PanoOptionBuiltinTransform,
     * VideoQuadTransform or VideoBrightnessAdjuster, with the matching *Params model as value.
     * @param streamId stream id
     * @param type option type
     * @param value option value
     * @return call result
     */
    QResult setOption(int streamId, Constants.PanoOptionType type, Object value);
}
