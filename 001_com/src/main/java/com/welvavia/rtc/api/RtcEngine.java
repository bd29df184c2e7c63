package com.welvavia.rtc.api;

import android.content.Context;

import com.welvavia.rtc.api.Constants.FeedbackType;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.impl.RtcEngineImpl;

import java.util.List;

import video.pano.rtc.base.util.SystemPermissionUtils;

/**
 * PanoRTC SDK RtcEngine接口
 *
 */
public abstract class RtcEngine {
    /**
     * Returns null rather than throwing in three cases: config.context is null, the native
     * libraries fail to load, or initialize() returns anything but OK. Callers must check for
     * null. The context test comes first, so the libraries are never loaded without a context.
     */
    public static RtcEngine create(RtcEngineConfig config) throws Exception {
        if (null != config.context && RtcEngineImpl.initNativeLibs()) {
            RtcEngineImpl engine = new RtcEngineImpl(config);
            Constants.QResult result = engine.initialize(config);
            if (result != QResult.OK) {
                return null;
            }

            return engine;
        }

        return null;
    }

    /**
     * 检测App是否已具备了某些权限
     *
     * @param context    context
     * @return 未具备的权限的名称列表
     */
    public static List<String> checkPermission(Context context) {
        // An empty list means every checked permission is already granted.
        return SystemPermissionUtils.checkPermission(context);
    }


    ///////////////////////////////////////////////////////////////////////////
    //  provide 音视频显示相关接口
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 设置本端视频画面的渲染器
     */
    public abstract QResult setLocalVideoRender(IVideoRender renderer);

    /**
     * 设置指定用户视频画面的渲染器
     * @param uid Video uid.
     * */
    public abstract QResult setRemoteVideoRender(long uid, IVideoRender renderer);

    /**
     * 设置指定用户屏幕画面的渲染器
     * @param uid Screen uid.
     */
    public abstract QResult setRemoteScreenRender(long uid, IVideoRender renderer);

    ///////////////////////////////////////////////////////////////////////////
    //  provide 对外控制接口
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 加入房间
     * @param channelId 房间名称
     * @param token 加入房间token
     * @param mediaId media id
     * @param config join config
     */
    public abstract QResult joinChannel(
        String channelId,
        String token,
        long mediaId,
        RtcChannelConfig config);

    /**
     * 开始音频通话
     */
    public abstract QResult startAudio();

    /**
     * 停止音频通话
     */
    public abstract QResult stopAudio();

    /**
     * 开启本地摄像头视频流
     */
    public abstract QResult startVideo(VideoProfileType profile, boolean needLocalPreviewFlag);

    /**
     * 按视频配置开启本地摄像头视频流
     */
    public abstract QResult startVideo(boolean needLocalPreviewFlag, RtcVideoConfig config);

    /**
     * 停止本地摄像头视频流
     */
    public abstract QResult stopVideo();

    /**
     * 开始在本地预览视频画面
     * @param profile 预览的视频的分辨率参数
     * @param needSend 是否需要开始自动发布
     * @return 调用成功返回QResult.OK，失败返回QResult.ERROR
     */
    public abstract QResult startPreview(Constants.VideoProfileType profile, boolean needSend);

    /**
     * 切换摄像头。
     */
    public abstract QResult switchCamera();

    /**
     * 停止在本地预览视频画面
     * @return 调用成功返回QResult.OK，失败返回QResult.ERROR
     */
    public abstract QResult stopPreview();

    /**
     * 订阅指定参会者音频流
     *
     * @param attendeeId 被订阅参会者的id
     */
    public abstract QResult subscribeAudio(long attendeeId);

    /**
     * 取消订阅指定参会者音频流
     *
     * @param attendeeId 被订阅参会者的id
     */
    public abstract QResult unsubscribeAudio(long attendeeId);

    /**
     * 订阅指定用户视频流
     * @param attendeeId 被订阅参会者的id
     * @param streamType 订阅的streamType
     */
    public abstract QResult subscribeVideo(long attendeeId, Constants.VideoProfileType streamType);

    /**
     * 取消订阅指定用户视频流
     * @param attendeeId 被订阅参会者的id
     */
    public abstract QResult unsubscribeVideo(long attendeeId);

    /**
     * 停止给服务器发送音频数据
     */
    public abstract QResult muteAudio();

    /**
     * 重新给服务器推送音频数据
     */
    public abstract QResult unmuteAudio();

    /**
     * 停止给服务器推送视频数据
     */
    public abstract QResult muteVideo();

    /**
     * 重新给服务器推送视频数据
     */
    public abstract QResult unmuteVideo();

    /**
     * 开启屏幕分享
     */
    public abstract QResult startScreen();

    /**
     * 停止屏幕分享
     */
    public abstract QResult stopScreen();

    /**
     * 订阅指定参会者屏幕流
     * @param attendeeId 被订阅参会者的id
     */
    public abstract QResult subscribeScreen(long attendeeId);

    /**
     * 取消订阅指定参会者屏幕流
     * @param attendeeId 被订阅参会者的id
     */
    public abstract QResult unsubscribeScreen(long attendeeId);

    /**
     * 离开频道
     */
    public abstract QResult leaveChannel();

    /**
     * 释放内部资源
     */
    public abstract void destroy();

    ///////////////////////////////////////////////////////////////////////////
    //  provide 属性获取
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 当使用扬声器播放时，可以打开、关闭扬声器
     *
     * @param enabled true为打开，false为关闭
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult setLoudspeakerStatus(boolean enabled);

    /**
     * 是否使用扬声器播放
     *
     * @return true使用扬声器播放，false使用耳机播放
     */
    public abstract boolean isLoudspeakerOn();


    /**
     * Mute 本地麦克风，设置为true后，其他人听不见本地音频
     *
     * @param mute 是否禁音
     * @return 成功返回QResult.OK，失败返回QResult.ERROR
     */
    public abstract QResult setMicrophoneMuteStatus(boolean mute);

    /**
     * 设置本地麦克音量
     *
     * @param volume 范围 [0 -10]
     * @return 成功返回QResult.OK，失败返回QResult.ERROR
     */
    public abstract QResult setRecordDeviceVolume(int volume);

    /**
     * 获取本地麦克音量
     */
    public abstract int getRecordDeviceVolume();


    /**
     * 设置扬声器音量，范围[0-10]
     *
     * @param volume 音量 [0 -10]
     * @return 成功返回QResult.OK，失败返回QResult.ERROR
     */
    public abstract QResult setPlayoutDeviceVolume(int volume);

    /**
     * 查询扬声器音量
     *
     * @return 返回当前播放音量 [0 -10]
     */
    public abstract int getPlayoutDeviceVolume();


    /**
     * 获取本地录音音量
     */
    public abstract int getRecordingLevel();

    /**
     * 获取对端播放音量
     */
    public abstract int getPlayoutLevel();

    /**
     * Whiteboards other than the default are selected by wbId.
     */
    public abstract RtcWhiteboard getWhiteboard();
    public abstract RtcWhiteboard getWhiteboardById(String wbId);
    public abstract QResult switchWhiteboard(String wbId);
    public abstract PanoAnnotationManager getAnnotationMgr();
    /**
     * 获取RtcAudioMixingMgr接口，音频mixing相关的功能
     * @return RtcAudioMixingMgr的实例对象，具体接口的含义在RtcAudioMixingMgr类的注释中
     */
    public abstract RtcAudioMixingMgr getAudioMixingMgr();

    /**
     * 获取RtcNetworkManager接口
     * @return RtcNetworkManager的实例对象，具体接口的含义在RtcNetworkManager类的注释中
     */
    public abstract RtcNetworkManager getNetworkManager();

    /**
     * 获取RtcExternalAudioRecorder接口，外部音频采集相关的功能
     * @return RtcExternalAudioRecorder的实例对象，具体接口的含义在RtcExternalAudioRecorder类的注释中
     */
    public abstract RtcExternalAudioRecorder getExternalAudioRecorder();

    /**
     * 获取RtcExternalAudioPlayer接口，音频外部渲染相关的功能
     * @return RtcExternalAudioPlayer的实例对象，具体接口的含义在RtcExternalAudioPlayer类的注释中
     */
    public abstract RtcExternalAudioPlayer getExternalAudioPlayer();


    /**
     * 获取RtcAudioDeviceManager接口，音频数据控制接口
     * @return RtcAudioDeviceManager的实例对象，具体接口的含义在RtcAudioDeviceManager类的注释中
     */
    public abstract RtcAudioDeviceManager getAudioDeviceManager();
    /**
     * 获取RtcVideoStreamManager接口，本地视频流数据控制接口
     * @return RtcVideoStreamManager的实例对象，具体接口的含义在RtcVideoStreamManager类的注释中
     */
    public abstract RtcVideoStreamManager getVideoStreamManager();

    /**
     * 获取RtcVideoDeviceManager接口，视频数据控制接口
     * @return RtcVideoDeviceManager的实例对象，具体接口的含义在RtcVideoDeviceManager类的注释中
     */
    public abstract RtcVideoDeviceManager getVideoDeviceManager();

    /**
     * 获取RtcMessageService接口，消息相关接口
     * @return RtcMessageService的实例对象，具体接口的含义在RtcMessageService类的注释中
     */
    public abstract RtcMessageService getMessageService();
    /**
     * Group events arrive through RtcGroupManager.Callback, not through this class.
     */
    public abstract RtcRemoteController getRemoteController();
    public abstract RtcGroupManager getGroupManager();

    /**
     * 设置RtcMediaStatsObserver接口，统计相关接口
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult setMediaStatsObserver(RtcMediaStatsObserver observer);

    /**
     * Registers the RtcAudioIndication receiver together with the interval it is called at.
     */
    public abstract QResult setAudioIndication(RtcAudioIndication observer, int interval);

    /**
     * 设置美颜功能打开关闭
     * @param enabled true：打开， false：关闭
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult setFaceBeautify(boolean enabled);

    /**
     * 设置美颜浓度，范围[0 - 1]
     *
     * @param intensity 美颜浓度
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult setFaceBeautifyIntensity(float intensity);


    /**
     * 设置媒体流处理器
     *
     * @param type mediaProcessor的类型
     * @param mediaProcessor mediaProcessor处理器实例
     * @param processParameters mediaProcessor处理器的初始化参数，可以为null
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult setMediaProcessor(Constants.MediaProcessorType type, Object mediaProcessor, Object processParameters);

    /**
     * 为指定设备设置媒体流处理器
     *
     * @param type mediaProcessor的类型
     * @param mediaProcessor mediaProcessor处理器实例
     * @param processParameters mediaProcessor处理器的初始化参数，可以为null
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult setDeviceBoundMediaProcessor(String deviceId, Constants.MediaProcessorType type, Object mediaProcessor, Object processParameters);

    /**
     * 设置参数
     * @param key 参数类型，参考{@link Constants.PanoOptionType}
     * @param options 参数具体的值
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult setOption(Constants.PanoOptionType key, Object options);


    /**
     * 获取SDK版本
     */
    public abstract String getSdkVersion();

    /**
     * 为指定设备设置参数
     * @param key 参数类型，参考{@link Constants.PanoOptionType}
     * @param options 参数具体的值
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult setDeviceBoundOption(String deviceId, Constants.PanoOptionType key, Object options);

    /**
     * 保存指定用户的视频数据到文件里
     * @param filePath 保存路径
     * @param attendeeId 指定用户
     * @param option 保存视频的选项设置
     * @return QResult.OK 调用成功，QResult.ERROR 失败
     */
    public abstract QResult snapshotVideo(String filePath, long attendeeId, RtcSnapshotVideoOption option);

    /**
     * panoRtc 设置音频数据dump，主要用于调试时使用
     */
    public abstract QResult startAudioDump(long duration);
    /**
     * Ends the dump begun by startAudioDump(duration).
     */
    public abstract QResult stopAudioDump();

    /**
     * 设置音频效果模式
     * QResult.OK 成功， 返回 QResult.ERROR 失败
     */
    public abstract QResult setAudioEqualization(Constants.AudioEqualizationMode mode);

    /**
     * 设置音频混响模式
     * QResult.OK 成功， 返回 QResult.ERROR 失败
     */
    public abstract QResult setAudioReverb(Constants.AudioReverbMode mode);

    /**
     * 设置耳返
     * QResult.OK 成功， 返回QResult.ERROR 失败
     */
    public abstract QResult setAudioEarMonitoring(boolean open);

    /**
     * 设置视频帧率
     */
    public abstract QResult setVideoFrameRate(Constants.VideoFrameRateType framerate);

    /**
     * panoRtc 控制是否上传sdk日志/dump文件
     */
    public abstract QResult enableUploadDebugLogs(boolean enable);
    /**
     * Same kind of switch as enableUploadDebugLogs, applied to audio dump files.
     */
    public abstract QResult enableUploadAudioDump(boolean enable);


    /**
     * 透传参数
     */
    public abstract QResult setParameters(String parameters);


    /**
     * 发送控制消息
     *
     * @param message 控制消息
     * @return 是否发送成功
     */
    public abstract Constants.QResult sendAudioControlMessage(byte[] message);

    /**
     * Plain holder filled in by the caller before sendFeedback(). Unset strings stay null, and
     * uploadLogs stays false unless set.
     */
    public static final class FeedbackInfo {
        public FeedbackType type;
        public String productName;
        public String description;
        public String contact;
        public boolean uploadLogs;
        public String extraInfo;
    }


    /**
     * 提交用户反馈
     * @param info feedback info
     */
    public abstract Constants.QResult sendFeedback(FeedbackInfo info);

    /**
     * 查询当前网络和设备质量
     * @return {@link com.welvavia.rtc.api.Constants.DeviceRating}
     */
    public abstract Constants.DeviceRating queryDeviceRating();

    /**
     * Calls a user by name; video selects a video call. dropCall takes the same name.
     */
    public abstract QResult callout(String userName, boolean video);

    public abstract QResult dropCall(String userName);

    /**
     * Handle of the native engine, carried as a long.
     */
    public abstract long getNativeHandle();

}
