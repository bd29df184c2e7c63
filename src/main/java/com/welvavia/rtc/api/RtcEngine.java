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
 * 提供创建和销毁 {@link com.welvavia.rtc.api.RtcEngine} 实例的方法。
 * PanoRTC SDK RtcEngine接口
 * RTC engine class
 */
public abstract class RtcEngine {
    /**
     * 初始化配置和设置本地属性。
     * create rtc engine
     * Returns null rather than throwing in three cases: config.context is null, the native
     * libraries fail to load, or initialize() returns anything but OK. Callers must check for
     * null. The context test comes first, so the libraries are never loaded without a context.
     *
     * @param config {@link RtcEngineConfig}：RtcEngine 初始化配置。
     * @return 成功返回 native rtcEngine 实例。失败返回 {@code null}。
     */
    public static RtcEngine create(RtcEngineConfig config) throws Exception {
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
     * 销毁 RtcEngine 实例并释放所有资源。
     * The engine object must be destroyed by calling the destroy function
     * destroys
     * 释放内部资源
     */
    public static void destroy() {
        // Repeated calls do nothing once mInstance is null; the next create then builds a fresh
        // engine.
        if (mInstance != null) {
            mInstance.doDestroy();
            mInstance = null;
        }
    }

    /**
     * 设置本地视图渲染。
     * 设置本端视频画面的渲染器
     *
     * @param render {@link IVideoRender}：本地视图渲染，设为 {@code null} 可停止渲染。
     * @return {@link QResult}
     */
    public abstract QResult setLocalVideoRender(IVideoRender render);

    /**
     * 设置远端用户视频渲染。
     * 设置指定用户视频画面的渲染器
     *
     * @param userId {@code long}：远端用户 ID。
     * @param render {@link IVideoRender}：远端用户私有的渲染。
     * 如果用户在收到 {@link RtcVideoEventObserver#onCameraFirstFrameReceived} 前设置渲染，SDK 需等收到视频首帧才会创建 view 以渲染。
     * 若设为 {@code null}，SDK 会停止渲染。若视频已关闭，SDK 会用最后一帧视频照片渲染。
     * @return {@link QResult}
     */
    public abstract QResult setRemoteVideoRender(long userId, IVideoRender render);

    /**
     * 设置远端用户屏幕共享渲染。
     * 设置指定用户屏幕画面的渲染器
     *
     * @param userId {@code long}：远端用户 ID。
     * @param render {@link IVideoRender}：远端用户私有的渲染。
     * 如果用户在收到 {@link RtcVideoEventObserver#onScreenFirstFrameReceived} 前设置渲染，SDK 需等收到视频首帧才会创建 view 以渲染。
     * 若设为 {@code null}，SDK 会停止渲染。若视频已关闭，SDK 会用最后一帧视频照片渲染。
     * @return {@link QResult}
     */
    public abstract QResult setRemoteScreenRender(long userId, IVideoRender render);

    /**
     * 加入频道并设置 appId 和 userId。
     * 同一个 appId 下，不同频道的用户无法互相通话。
     * 同一频道里，不同用户id不可重复。
     * 加入房间
     *
     * @param channelName {@code String}： 频道名称。
     * @param token {@code String}： 验证 token。
     * @param userId {@code long}： 用户 ID。
     * @param config {@link RtcChannelConfig}： 配置。
     * @return {@link QResult}
     */
    public abstract QResult joinChannel(String channelName, String token, long userId, RtcChannelConfig config);

    /**
     * 离开频道。
     *
     * @return {@link QResult}
     */
    public abstract QResult leaveChannel();

    /**
     * 开始音频采集和发送。
     * 开始音频通话
     *
     * @return {@link QResult}
     */
    public abstract QResult startAudio();

    /**
     * 停止音频采集和发送。
     * 停止音频通话
     *
     * @return {@link QResult}
     */
    public abstract QResult stopAudio();

    /**
     * 开始摄像头采集和发送视频流，并设置视频流最大分辨率和是否启用摄像头视频镜像。
     * 开启本地摄像头视频流
     * Overloads differ in how quality is given: a maximum profile or a full RtcVideoConfig.
     *
     * @param videoProfileType {@link VideoProfileType}：摄像头 profile 类型。不推荐使用 {@link VideoProfileType#USER_DEFINED}。
     * @param enableVideoMirror {@code boolean}： 是否启用镜像。将此参数设为 {@code true}， SDK 会在前后摄像头模式下都启用镜像模式。
     * @return {@link QResult}
     */
    public abstract QResult startVideo(VideoProfileType videoProfileType, boolean enableVideoMirror);

    /**
     * 开始向云端发布屏幕共享视频流。
     * 开启屏幕分享
     *
     * @return {@link QResult}
     */
    public abstract QResult startScreen();

    /**
     * 开始向云端发布屏幕共享视频流，并传入 screenConfig 以设置屏幕共享的配置。
     *
     * @param screenConfig {@link RtcScreenConfig}：屏幕共享配置。
     * @return {@link QResult}
     */
    public abstract QResult startScreen(RtcScreenConfig screenConfig);

    /**
     * 停止向云端发布屏幕共享视频流。
     * 停止屏幕分享
     *
     * @return {@link QResult}
     */
    public abstract QResult stopScreen();

    /**
     * 更新屏幕共享配置。
     *
     * @param screenConfig {@link RtcScreenConfig}：屏幕共享配置。
     * @return {@link QResult}
     */
    public abstract QResult updateScreenConfig(RtcScreenConfig screenConfig);

    /**
     * 开始向云端发布视频流。
     * 按视频配置开启本地摄像头视频流
     *
     * @param enableVideoMirror   {@code boolean}： 是否启用镜像。将此参数设为 {@code true}，SDK 会在前后摄像头模式下都启用镜像模式。
     * @param videoConfig {@link RtcVideoConfig}：视频共享配置。
     * @return {@link QResult}
     */
    public abstract QResult startVideo(boolean enableVideoMirror, RtcVideoConfig videoConfig);

    /**
     * 停止向云端发布视频流。
     * 停止本地摄像头视频流
     *
     * @return {@link QResult}
     */
    public abstract QResult stopVideo();

    /**
     * 启动远端视频播放前的预览模式。
     * 开始在本地预览视频画面
     * 开启视频采集和渲染，但不传输数据。开启本地视频预览前，必须已调用{@link #setLocalVideoRender} 设置好渲染器。<br>
     * 如果需要停止预览，可调用{@link #stopPreview} 方法。
     *
     * @param videoProfileType {@link VideoProfileType}：摄像头 profile。
     * @param enableVideoMirror  {@code boolean}： 是否启用镜像。将此参数设为 {@code true}，SDK 会在前后摄像头模式下都启用镜像模式。
     * @return {@link QResult}
     */
    public abstract QResult startPreview(VideoProfileType videoProfileType, boolean enableVideoMirror);

    /**
     * 在前后摄像头间切换。
     * 切换前/后置摄像头
     *
     * @return {@link QResult}
     */
    public abstract QResult switchCamera();

    /**
     * 停止预览。
     * 停止在本地预览视频画面
     * 停止视频预览。
     *
     * @return {@link QResult}
     */
    public abstract QResult stopPreview();

    /**
     * 订阅音频流。
     * 订阅指定参会者音频流
     *
     * @param userId {@code long}:远端用户 ID。
     * @return {@link QResult}
     */
    public abstract QResult subscribeAudio(long userId);

    /**
     * 取消订阅音频流。
     * 取消订阅指定参会者音频流
     *
     * @param userId {@code long}:远端用户 ID。
     * @return {@link QResult}
     */
    public abstract QResult unsubscribeAudio(long userId);

    /**
     * 订阅视频流。
     * 订阅指定用户视频流
     * Subscribes without a stream id; RtcVideoStreamManager.subscribeVideo names the stream.
     *
     * @param userId {@code long}: 远端用户 ID。
     * @param videoProfileType {@link VideoProfileType}：订阅者想要接收到的 profile 类型。 Profile 类型必须低于远端用户的上行 profile 类型：
     *  - 如果订阅的 profile 类型高于远端用户上行 profile 类型，则会被悄悄降到上行的 profile 类型。
     *  - 如果订阅的 profile 类型为 {@link VideoProfileType#USER_DEFINED}，SDK 会自动使用订阅者根据当前网络状况设置的 profile 类型。
     *
     * <br/>
     * 注意：代理软件包不支持订阅。
     * @return {@link QResult}
     */
    public abstract QResult subscribeVideo(long userId, VideoProfileType videoProfileType);

    /**
     * 取消订阅视频流。
     * 取消订阅指定用户视频流
     *
     * @param userId {@code long}: 远端用户 ID。
     * @return {@link QResult}
     */
    public abstract QResult unsubscribeVideo(long userId);

    /**
     * 关闭音频采集和发送。
     * 停止给服务器发送音频数据
     *
     * @return {@link QResult}
     */
    public abstract QResult muteAudio();

    /**
     * 开启音频采集和发送。
     * 重新给服务器推送音频数据
     *
     * @return {@link QResult}
     */
    public abstract QResult unmuteAudio();

    /**
     * 关闭视频采集和发送。
     * 停止给服务器推送视频数据
     *
     * @return {@link QResult}
     */
    public abstract QResult muteVideo();

    /**
     * 开启视频采集和发送。
     * 重新给服务器推送视频数据
     *
     * @return {@link QResult}
     */
    public abstract QResult unmuteVideo();

    /**
     * 订阅屏幕共享视频流。
     * 代理软件包不支持订阅。
     * 订阅指定参会者屏幕流
     *
     * @param userId {@code long}: 远端用户 ID。
     * @return {@link QResult}
     */
    public abstract QResult subscribeScreen(long userId);

    /**
     * 取消订阅屏幕共享视频流。
     * 取消订阅指定参会者屏幕流
     *
     * @param userId {@code long}: 远端用户 ID。
     * @return {@link QResult}
     */
    public abstract QResult unsubscribeScreen(long userId);

    /**
     * 是否开启外放音频输出。
     * 当使用扬声器播放时，可以打开、关闭扬声器
     *
     * @param on  {@code boolean}:  {@code true} 开启了设备上的外放, {@code false} 关闭外放。 (只有 Android 下可设置)
     * @return {@link QResult}
     */
    public abstract QResult setLoudspeakerStatus(boolean on);

    /**
     * 检查扬声器是否开启。(只有 Android 有)
     * 是否使用扬声器播放
     *
     * @return {@code boolean}:  {@code true} 扬声器为开启状态, {@code false} 扬声器为关闭状态。
     */
    public abstract boolean isLoudspeakerOn();

    /**
     * 关闭/开启麦克风。
     *
     * @return {@link QResult}
     */
    public abstract QResult setMicrophoneMuteStatus(boolean on);

    /**
     * 设置录音设备音量(只有 Android 有)。
     *
     * <br/>
     * 注意： 此 API 的生效前提是录音设备已开启，且设备音量不为 0。
     * @param volume {@code int}: 音量, 0 到 255。
     * @return {@link QResult}
     */
    public abstract QResult setRecordDeviceVolume(int volume);

    /**
     * 获取录音设备音量。(只有 Android 有)
     *
     * @return {@code int}: 音量, 0 到 255。
     */
    public abstract int getRecordDeviceVolume();

    /**
     * 设置播放设备音量。(只有Android有)
     *
     * @param volume {@code int}: 音量, 0 到 255。
     * @return {@link QResult}
     */
    public abstract QResult setPlayoutDeviceVolume(int volume);

    /**
     * 获取播放设备音量。(只有Android有)
     *
     * @return {@code int}: 音量, 0 到 255。
     */
    public abstract int getPlayoutDeviceVolume();

    /**
     * 音频录制等级检测。(只有Android有)
     * 获取本地录音音量
     *
     * @return {@code int}: 从 0 (最低录制等级) 到 255(最高录制等级)
     */
    public abstract int getRecordingLevel();

    /**
     * 播放等级检测。(只有Android有)
     * 获取对端播放音量
     *
     * @return {@code int}: 从 0 (最低播放放大等级) 到 255(最高播放放大等级)
     */
    public abstract int getPlayoutLevel();

    /**
     * 返回 {@link RtcWhiteboard} 对象。
     *
     * @return {@link RtcWhiteboard}：白板接口对象。
     */
    public abstract RtcWhiteboard getWhiteboard();

    /**
     * 返回指定的 {@link com.welvavia.rtc.api.RtcWhiteboard} 对象。
     * Whiteboards other than the default are selected by wbId.
     *
     * @param whiteboardId {@code String}: 白板 ID 。
     * @return {@link com.welvavia.rtc.api.RtcWhiteboard}：白板接口对象。
     */
    public abstract RtcWhiteboard getWhiteboardById(String whiteboardId);

    /**
     * 切换 {@link RtcWhiteboard} 。
     *
     * @param whiteboardId {@code String}: 白板 ID 。
     * @return {@link QResult}
     */
    public abstract QResult switchWhiteboard(String whiteboardId);

    /**
     * 获取 Annotation manager。
     *
     * @return {@link PanoAnnotationManager}：Annotation manager。
     */
    public abstract PanoAnnotationManager getAnnotationMgr();

    /**
     * Looks an annotation up by its id: {@code "<userId>-<streamId>"} for a video annotation,
     * {@code "<userId>"} for a share annotation. Returns null when none was handed out under that id.
     */
    public abstract PanoAnnotation getAnnotationById(String annotationId);

    /**
     * 获取音频 Mixing manager 。
     * 获取RtcAudioMixingMgr接口，音频mixing相关的功能
     *
     * @return {@link RtcAudioMixingMgr} ：音频 Mixing manager。
     */
    public abstract RtcAudioMixingMgr getAudioMixingMgr();

    /**
     * 返回 {@link RtcNetworkManager} 对象。
     * 获取RtcNetworkManager接口
     *
     * @return {@link RtcNetworkManager}
     */
    public abstract RtcNetworkManager getNetworkManager();

    /**
     * 自定义音频录制器。(只有Android有)
     * 获取RtcExternalAudioRecorder接口，外部音频采集相关的功能
     *
     * @return {@link RtcExternalAudioRecorder}
     */
    public abstract RtcExternalAudioRecorder getExternalAudioRecorder();

    /**
     * 自定义音频接收表。(只有Android有)
     * 获取RtcExternalAudioPlayer接口，音频外部渲染相关的功能
     *
     * @return {@link RtcExternalAudioPlayer}
     */
    public abstract RtcExternalAudioPlayer getExternalAudioPlayer();

    /**
     * 返回 {@link RtcAudioDeviceManager} 对象。
     * 获取RtcAudioDeviceManager接口，音频数据控制接口
     *
     * @return {@link RtcAudioDeviceManager}
     */
    public abstract RtcAudioDeviceManager getAudioDeviceManager();

    /**
     * 返回视频流状态的管理器对象。
     * 获取RtcVideoStreamManager接口，本地视频流数据控制接口
     *
     * @return {@link RtcVideoStreamManager}：视频流状态管理器。
     */
    public abstract RtcVideoStreamManager getVideoStreamManager();

    /**
     * 返回 {@link RtcVideoDeviceManager} 视频设备管理对象。
     * 获取RtcVideoDeviceManager接口，视频数据控制接口
     *
     * @return {@link RtcVideoDeviceManager}
     */
    public abstract RtcVideoDeviceManager getVideoDeviceManager();

    /**
     * 发送用户信息服务，如消息、消息频道、属性。
     * 获取RtcMessageService接口，消息相关接口
     *
     * @return {@link RtcMessageService}：消息服务接口。
     */
    public abstract RtcMessageService getMessageService();

    /**
     * 远程控制服务
     *
     * @return {@link RtcRemoteController}
     */
    public abstract RtcRemoteController getRemoteController();

    /**
     * 用户组服务
     * Group events arrive through RtcGroupManager.Callback, not through this class.
     *
     * @return {@link RtcGroupManager}
     */
    public abstract RtcGroupManager getGroupManager();

    /**
     * 设置发送或接收端丢包率/延迟的观察者。
     * 设置RtcMediaStatsObserver接口，统计相关接口
     *
     * @param observer {@link RtcMediaStatsObserver}：媒体统计 事件监听器。
     * @return {@link QResult}
     */
    public abstract QResult setMediaStatsObserver(RtcMediaStatsObserver observer);

    /**
     * 启用音频 Indication，并设置其间隔。
     * Registers the RtcAudioIndication receiver together with the interval it is called at.
     *
     * @param observer  {@link RtcAudioIndication}： 音频 Indication 事件监听器。设为 null 可禁用，并忽略 interval 参数。
     * @param interval  {@code int}： 回调间隔，单位为毫秒。有效值介于 50 到 {@code int}.MAX_VALUE 间。
     * @return {@link QResult}
     */
    public abstract QResult setAudioIndication(RtcAudioIndication observer, int interval);

    /**
     * Registers the RtcAudioIndication receiver at the default interval.
     */
    public abstract QResult setAudioIndication(RtcAudioIndication indication);

    /**
     * 启用或禁用美颜。
     * 设置美颜功能打开关闭
     *
     * @param enabled   {@code boolean}： {@code true} 启用美颜, {@code false} 禁用美颜
     * @return {@link QResult}
     */
    public abstract QResult setFaceBeautify(boolean enabled);

    /**
     * 设置美颜程度。
     * 设置美颜浓度，范围[0 - 1]
     *
     * @param intensity   {@code float}： 美颜程度，取值范围是 {@code [0.0, 1.0]}。其中，0.0 表示原始等级。取值越大代表美颜效果越明显。
     * @return {@link QResult}
     */
    public abstract QResult setFaceBeautifyIntensity(float intensity);

    /**
     * 为本地音频或视频设置自定义媒体处理器。
     * 设为 null 可禁用处理。
     * 设置媒体流处理器
     *
     * @param type      {@link MediaProcessorType}：媒体处理类型。
     * @param processor {@code Object}: 自定义媒体处理器。音频类型为 {@link AudioFrameProcessor}，视频类型为 {@link VideoFrameProcessor}。
     * @param config    {@code Object}: 媒体配置。音频类型为 {@link AudioFrameConfig}，视频类型为 {@link VideoFrameConfig}。
     * @return {@link QResult}
     */
    public abstract QResult setMediaProcessor(MediaProcessorType type, Object processor, Object config);

    /**
     * The application uses this method to set the per bound device PanoOptionType.
     * 为指定设备设置参数
     *
     * @param deviceID a unique string-based ID for the audio/video device
     * @param option {@link PanoOptionType}: the request option
     * @param value {@link Object}: the corresponding data to {@link PanoOptionType}
     * @return {@link QResult}
     */
    public abstract QResult setDeviceBoundOption(String deviceID, PanoOptionType option, Object value);

    /**
     * The application uses this method to set the per-bound device audio/video frame processor.
     * 为指定设备设置媒体流处理器
     *
     * @param deviceID  a unique string-based ID for the audio/video device
     * @param type      {@link MediaProcessorType}: the type
     * @param processor {@link Object}: the audio/video processor
     * @param config    {@link Object}: the audio/video process config
     * @return {@link QResult}
     */
    public abstract QResult setDeviceBoundMediaProcessor(String deviceID, MediaProcessorType type, Object processor, Object config);

    /**
     * 获取 RtcEngine 实例的 native 句柄。
     * Handle of the native engine, carried as a long.
     *
     * @return {@code long}： RtcEngine 的 native 实例 ，若实例无效则返回 0。
     */
    public abstract long getNativeHandle();

    /**
     * The application uses this method to set PanoOptionType.
     * 设置参数
     *
     * @param type  {@link PanoOptionType}: the request type
     * @param value {@link Object}: the corresponding data to {@link PanoOptionType}
     * @return {@link QResult}
     */
    public abstract QResult setOption(PanoOptionType type, Object value);

    /**
     * 返回 SDK 版本号。
     * 获取SDK版本
     *
     * @return {@code String}：版本号。
     */
    public abstract String getSdkVersion();

    /**
     * 截取 RtcEngine 展现的当前画面，并将其保存为 PNG 文件。
     * 此函数支持截取多个本地视频流及远端视频流。
     * 保存指定用户的视频数据到文件里
     *
     * @param filePath  {@code String}： 保存屏幕截图的 PNG 文件的路径。
     * @param mediaSourceUserId  {@code long}：
     *                           可以是 {@link RtcSnapshotMediaSource#SNAPSHOT__ALL} 以截取所有相关视频流。
     *                           可以是 {@link RtcSnapshotMediaSource#SNAPSHOT_LOCAL_VIDEO}, {@link RtcSnapshotMediaSource#SNAPSHOT_LOCAL_SCREEN}, 或者 {@link RtcSnapshotMediaSource#SNAPSHOT_LOCAL_TRANSPARENT} 以仅截取本地视频流。
     *                            可以是用户user ID 以仅截取远端视频流。
     *
     * @param snapshotOption {@link RtcSnapshotVideoOption}：截图配置。
     * @return {@link QResult}
     */
    public abstract QResult snapshotVideo(String filePath, long mediaSourceUserId, RtcSnapshotVideoOption snapshotOption);

    /**
     * 设置音频均衡模式。
     * 设置音频效果模式
     *
     * @param eqMode {@link AudioEqualizationMode}
     * @return {@link QResult}
     */
    public abstract QResult setAudioEqualization(AudioEqualizationMode eqMode);

    /**
     * 开始音频 dump chat信息。
     * panoRtc 设置音频数据dump，主要用于调试时使用
     *
     * @param duration {@code long}: 采样间隔米 ({@link Integer#MAX_VALUE} 会在会话期间自动开始)
     * @return {@link QResult}
     */
    public abstract QResult startAudioDump(long duration);

    /**
     * 停止音频 dump。
     * Ends the dump begun by startAudioDump(duration).
     *
     * @return {@link QResult}
     */
    public abstract QResult stopAudioDump();

    /**
     * 设置音频混响选项。
     * 设置音频混响模式
     *
     * @param reverbMode {@link AudioReverbMode}：混响模式。
     * @return {@link QResult}
     */
    public abstract QResult setAudioReverb(AudioReverbMode reverbMode);

    /**
     * 开启/关闭实时耳返。
     * 只有佩戴了耳机才可以启用此功能。
     * 设置耳返
     *
     * @param enabled {@code boolean}： true， 开启，false 关闭
     * @return {@link QResult}
     */
    public abstract QResult setAudioEarMonitoring(boolean enabled);

    /**
     * 设置视频帧率。
     * 设置视频帧率
     *
     * @param frameRateType {@link VideoFrameRateType}帧率。
     * @return {@link QResult}
     */
    public abstract QResult setVideoFrameRate(VideoFrameRateType frameRateType);

    /**
     * 是否上传 SDK 日志。
     * panoRtc 控制是否上传sdk日志/dump文件
     *
     * @param upload {@code boolean}: ture,上传日志, false 不上传。
     * @return {@link QResult}
     */
    public abstract QResult enableUploadDebugLogs(boolean upload);

    /**
     * 是否上传音频过程 dump 文件。
     * Same kind of switch as enableUploadDebugLogs, applied to audio dump files.
     *
     * @param upload {@code boolean}: ture,上传 dump, false 不上传。
     * @return {@link QResult}
     */
    public abstract QResult enableUploadAudioDump(boolean upload);

    /**
     * 发送反馈。
     * 提交用户反馈
     *
     * <br/>
     * 注意:
     * 调用此函数前，确保 RtcEngine 已经接收到 {@link RtcEngineEventObserver#onConnectionStateLost} 回调及/或 {@link Constants#DISCONNECTED} 网络状态。
     *
     * <br/>
     * @param feedbackInfo {@link FeedbackInfo}
     * @return {@link QResult}
     */
    public abstract QResult sendFeedback(FeedbackInfo feedbackInfo);

    /**
     * 发送音频控制消息。
     * 发送控制消息
     *
     * @param message {@code byte[]}: 消息数据大小目前最大是500个字节
     * @return {@link QResult}
     */
    public abstract QResult sendAudioControlMessage(byte[] message);

    /**
     * 查询设备并获取设备的音频、视频评级。
     * 查询当前网络和设备质量
     *
     * <br/>
     * 注意：此功能目前处于实验状态。
     * @return {@link DeviceRating}
     */
    public abstract Constants.DeviceRating queryDeviceRating();

    /**
     * 将附加参数设置为咨询。
     * param参数 {@code String}: 参数
     * 注意：必须在引擎初始化之前应用该参数。
     * 透传参数
     *
     * 如果无效，不会抛出异常。
     * @return {@link QResult}
     */
    public abstract QResult setParameters(String parameters);

    /**
     * Broadcast callout number status
     * @param callout callout number
     * @param ringing true in call state, false drop call
     * @return QResult
     */
     public abstract QResult callout(String callout, boolean ringing);

    /**
     * 挂断指定电话号码.
     * @param callout 电话号码
     * @return {@link QResult}
     */
    public abstract QResult dropCall(String callout);


    /**
     * 检查是否有进行录制/视频所需的所有权限。(只Android)
     * 检测App是否已具备了某些权限
     * Check if have system permissions
     *
     * @param context {@Context}
     */
    public static List<String> checkPermission(Context context) {
        // This method is static and needs no engine instance, so it can be called before create().
        // The list comes straight from SystemPermissionUtils, with no further filtering here.
        return SystemPermissionUtils.checkPermission(context);
    }

    /**
     * A set of properties that provide information and contact details about the application or feedback.
     * RTC feedback information
     * Plain holder filled in by the caller before sendFeedback(). Unset strings stay null, and
     * uploadLogs stays false unless set.
     */
    public static final class FeedbackInfo {
        /*
         * Plain mutable fields, filled by the caller before sendFeedback.
         */
        /**
         * 提供反馈的类型或类别的 {@link FeedbackType} 。
         */
        public FeedbackType type;
        /**
         * 应用程序的名称。
         */
        public String productName;
        /**
         * 关于反馈的详细情况。
         */
        public String description;
        /**
         * 提供联系信息（如电子邮件或电话号码）以获取有关反馈的更多详细信息。
         */
        public String contact;
        /**
         * 任何其他信息或注释。此属性可用于包含与反馈相关的其他信息。
         */
        public String extraInfo;
        /**
         * 指示在提交反馈时是否应包含日志。
         * 如果为 true，则在提交支持票证时，将从设备捕获日志并将其包括在内。
         * 如果希望提交日志以获得更多详细信息，则将此属性设置为 true。
         */
        public boolean uploadLogs;
    }

    /**
     * The single engine, set by create and cleared by destroy.
     */
    private static RtcEngineImpl mInstance = null;
}
