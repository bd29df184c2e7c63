package com.welvavia.rtc.api;

import android.content.Context;

import com.welvavia.rtc.api.Constants.AudioEqualizationMode;
import com.welvavia.rtc.api.Constants.AudioReverbMode;
import com.welvavia.rtc.api.Constants.FeedbackType;
import com.welvavia.rtc.api.Constants.MediaProcessorType;
import com.welvavia.rtc.api.Constants.PanoOptionType;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.VideoFrameRateType;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.base.util.SystemPermissionUtils;
import com.welvavia.rtc.impl.RtcEngineImpl;

import java.util.List;

/**
 * RTC engine class
 */
public abstract class RtcEngine {

    /**
     * RTC feedback information
     */
    public static final class FeedbackInfo {
        /**
         * Plain mutable fields, filled by the caller before sendFeedback.
         */
        public FeedbackType type;
        public String description;
        public String contact;
        public String productName;
        public String extraInfo;
        public boolean uploadLogs;
    }

    /**
     * create rtc engine
     * @param config engine config
     * @return rtc engine object
     */
    static public RtcEngine create(RtcEngineConfig config) throws Exception {
        // A null context or failed native library load returns null instead of throwing. A null
        // config itself throws NullPointerException when its context is read.
        if (null == config.context || !RtcEngineImpl.initNativeLibs()) {
            return null;
        }
        // Only one engine exists. A second create reuses the existing object and runs initialize
        // again with the new config; that config is not passed to a new constructor.
        if (mInstance == null) {
            mInstance = new RtcEngineImpl(config);
        }
        // When initialize fails, null is returned but mInstance stays set, so destroy() still
        // tears it down.
        QResult ret = mInstance.initialize(config);
        if (QResult.OK != ret) {
            return null;
        }
        return mInstance;
    }

    /**
     * destroys
     * The engine object must be destroyed by calling the destroy function
     */
    public static void destroy() {
        // Repeated calls do nothing once mInstance is null; the next create then builds a fresh
        // engine.
        if (mInstance != null) {
            mInstance.doDestroy();
            mInstance = null;
        }
    }

    public abstract QResult setLocalVideoRender(IVideoRender render);

    public abstract QResult setRemoteVideoRender(long userId, IVideoRender render);

    public abstract QResult setRemoteScreenRender(long userID, IVideoRender render);

    public abstract QResult joinChannel(String mediaServer, String channel, long profileId, RtcChannelConfig config);

    public abstract QResult leaveChannel();

    public abstract QResult startAudio();

    public abstract QResult stopAudio();

    /**
     * Overloads differ in how quality is given: a maximum profile or a full RtcVideoConfig.
     */
    public abstract QResult startVideo(VideoProfileType maxProfile, boolean autoSubscribe);

    public abstract QResult startVideo(boolean autoSubscribe, RtcVideoConfig config);

    public abstract QResult stopVideo();

    /**
     * 开启视频采集和渲染，但不传输数据。开启本地视频预览前，必须已调用{@link #setLocalVideoRender} 设置好渲染器。<br>
     * 如果需要停止预览，可调用{@link #stopPreview} 方法。
     *
     * @param preference 此参数被用于设置预览的视频质量
     * @param flipStream 是否需要翻转预览视频，true 为开启，false 为不开启
     * @return 设置结果
     */
    public abstract QResult startPreview(VideoProfileType preference, boolean flipStream);

    /**
     * 切换前/后置摄像头
     *
     * @return 设置结果
     */
    public abstract QResult switchCamera();

    /**
     * 停止视频预览。
     *
     * @return 设置结果
     */
    public abstract QResult stopPreview();

    public abstract QResult subscribeAudio(long userId);

    public abstract QResult unsubscribeAudio(long userId);

    /**
     * Subscribes without a stream id; RtcVideoStreamManager.subscribeVideo names the stream.
     */
    public abstract QResult subscribeVideo(long userId, VideoProfileType maxProfile);

    public abstract QResult unsubscribeVideo(long userId);

    public abstract QResult muteAudio();

    public abstract QResult unmuteAudio();

    public abstract QResult muteVideo();

    public abstract QResult unmuteVideo();

    public abstract QResult subscribeScreen(long userId);

    public abstract QResult unsubscribeScreen(long userId);

    public abstract QResult setLoudspeakerStatus(boolean enabled);

    public abstract boolean isLoudspeakerOn();

    public abstract QResult setMicrophoneMuteStatus(boolean mute);

    public abstract QResult setRecordDeviceVolume(int volume);

    public abstract  int getRecordDeviceVolume();

    public abstract QResult setPlayoutDeviceVolume(int volume);

    public abstract  int getPlayoutDeviceVolume();

    public abstract  int getRecordingLevel();

    public abstract  int getPlayoutLevel();

    public abstract RtcWhiteboard getWhiteboard();

    public abstract QResult switchWhiteboard(String newWhiteboard);

    public abstract PanoAnnotationManager getAnnotationMgr();

    public abstract RtcAudioMixingMgr getAudioMixingMgr();

    public abstract RtcNetworkManager getNetworkManager();

    public abstract RtcExternalAudioRecorder getExternalAudioRecorder();

    public abstract RtcExternalAudioPlayer getExternalAudioPlayer();

    public abstract RtcVideoStreamManager getVideoStreamManager();

    public abstract RtcVideoDeviceManager getVideoDeviceManager();

    public abstract QResult setMediaStatsObserver(RtcMediaStatsObserver observer);

    public abstract QResult setAudioIndication(RtcAudioIndication indication);

    public abstract QResult setFaceBeautify(boolean enabled);

    public abstract QResult setFaceBeautifyIntensity(float intensity);

    public abstract QResult setMediaProcessor(MediaProcessorType mediaProcessorType,Object mediaProcessor,Object config);

    public abstract QResult setOption(PanoOptionType optionType, Object value);

    public abstract QResult snapshotVideo(String filename, long userid, RtcSnapshotVideoOption option);

    public abstract QResult startAudioDump(long userId);

    public abstract QResult stopAudioDump();

    public abstract QResult setAudioEqualization(AudioEqualizationMode mode);

    public abstract QResult setAudioReverb(AudioReverbMode reverb);

    public abstract QResult setAudioEarMonitoring(boolean enable);

    public abstract QResult setVideoFrameRate(VideoFrameRateType frameRateType);

    public abstract QResult enableUploadDebugLogs(boolean enable);

    public abstract QResult enableUploadAudioDump(boolean enable);

    public abstract QResult sendFeedback(FeedbackInfo info);

    public abstract String getSdkVersion();

    public abstract long getNativeHandle();

    /**
     * The single engine, set by create and cleared by destroy.
     */
    private static RtcEngineImpl mInstance = null;

    // static function

    /**
     * Check if have system permissions
     * @param context android context
     * @return denied permissions list
     */
    public static List<String> checkPermission(Context context) {
        // Returns the permissions still denied; callers check this list before joining a channel.
        return SystemPermissionUtils.checkPermission(context);
    }
}
