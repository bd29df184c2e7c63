/*
 * Bridges the public RTC engine API to a native engine reached through the long handle
 * mNativeHandle. Each public call passes that handle to a native method and wraps the int result
 * in QResult. Native events come back through the callback methods, which turn raw ints into enums
 * before handing them to the app's RtcEngineCallback. The constructor builds device settings,
 * creates the native engine and the sub-managers that share its handle, and registers for
 * connectivity changes. initialize gives the native side the app id, server and this object as
 * callback target, and sets mCallback. Join, leave and destroy set up and tear down the Wi-Fi
 * lock, local stream 0 and the audio device manager.
 */
package com.welvavia.rtc.impl;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.welvavia.coco.api.IVideoFrameFilter;
import com.welvavia.coco.impl.CocoNativeCapturerObserver;
import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.AudioDeviceState;
import com.welvavia.rtc.api.Constants.AudioDeviceType;
import com.welvavia.rtc.api.Constants.AudioMixingState;
import com.welvavia.rtc.api.Constants.DeviceRating;
import com.welvavia.rtc.api.Constants.FailoverState;
import com.welvavia.rtc.api.Constants.MediaSubscribeResult;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.QuadIndex;
import com.welvavia.rtc.api.Constants.UserLeaveReason;
import com.welvavia.rtc.api.Constants.VideoCaptureState;
import com.welvavia.rtc.api.Constants.VideoDeviceState;
import com.welvavia.rtc.api.Constants.VideoDeviceType;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.api.IVideoRender;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.PanoAnnotationManager;
import com.welvavia.rtc.api.RemoteControlView;
import com.welvavia.rtc.api.RtcAudioDeviceManager;
import com.welvavia.rtc.api.RtcAudioExProcessor;
import com.welvavia.rtc.api.RtcAudioIndication;
import com.welvavia.rtc.api.RtcAudioMixingMgr;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcEngineConfig;
import com.welvavia.rtc.api.RtcExternalAudioPlayer;
import com.welvavia.rtc.api.RtcExternalAudioRecorder;
import com.welvavia.rtc.api.RtcGroupManager;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.RtcNetworkManager;
import com.welvavia.rtc.api.RtcRemoteController;
import com.welvavia.rtc.api.RtcScreenConfig;
import com.welvavia.rtc.api.RtcSnapshotVideoOption;
import com.welvavia.rtc.api.RtcVideoConfig;
import com.welvavia.rtc.api.RtcVideoDeviceManager;
import com.welvavia.rtc.api.RtcVideoStreamManager;
import com.welvavia.rtc.api.RtcVideoTextureFilter;
import com.welvavia.rtc.api.RtcVideoTextureFilterConfig;
import com.welvavia.rtc.api.RtcView;
import com.welvavia.rtc.api.RtcWhiteboard;
import com.welvavia.rtc.api.model.BuiltinTransformParams;
import com.welvavia.rtc.api.model.FaceBeautifyParams;
import com.welvavia.rtc.api.model.QuadTransformParams;
import com.welvavia.rtc.api.model.RtcAudioLevel;
import com.welvavia.rtc.api.model.RtcAudioProfile;
import com.welvavia.rtc.api.model.VideoBrightnessParams;
import com.welvavia.rtc.audio.AudioDeviceManager;
import com.welvavia.rtc.base.thread.ThreadUtils;
import com.welvavia.rtc.base.util.DeviceUuid;
import com.welvavia.rtc.base.util.NetworkChangeObserver;
import com.welvavia.rtc.base.util.NetworkChangeReceiver;
import com.welvavia.rtc.base.util.NetworkUtils;
import com.welvavia.rtc.base.util.NetworkUtils.NetworkType;
import com.welvavia.rtc.base.util.SystemUtils;
import com.welvavia.rtc.impl.RtcEngineConfigImpl.RTCAudioAecType;
import com.welvavia.rtc.video.CocoCaptureFrameObserver;
import com.welvavia.rtc.video.VideoHwHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import video.pano.DefaultVideoDecoderFactory;
import video.pano.DefaultVideoEncoderFactory;
import video.pano.EglBase;
import video.pano.VideoSink;

/**
 * One object serves as the native engine callback, the audio device manager's event sink, the
 * network change observer and the audio level relay, so every event path ends in the methods of
 * this class.
 */
public class RtcEngineImpl extends RtcEngine implements RtcEngineCallbackImpl, AudioDeviceManager.AudioManagerEvents,
        NetworkChangeObserver, RtcAudioIndication {
    /**
     * Prefix shared by every log line written from this class.
     */
    private static final String TAG = "[pano]";
    /**
     * Process-wide flag for the native library load. It becomes true only after a successful
     * loadNativeLibrary, so after a failed load a later initNativeLibs call tries again.
     */
    private static boolean sNativeInited = false;

    /**
     * Zero before createRtcEngine and again after doDestroy. Every sub-manager receives a copy in
     * doInitialize, so a new handle (initialize with another audio scenario) needs all of them
     * rebuilt, which doInitialize does.
     */
    private long mNativeHandle;
    private RtcEngineCallback mCallback;
    /**
     * Created once per engine and not replaced when initialize rebuilds the native engine, so the
     * app's stats observer held by it survives that rebuild.
     */
    private RtcMediaStatsHandler mStatsHandler = new RtcMediaStatsHandler();
    /**
     * Reused for every join; joinChannel overwrites each field it sets before the native join
     * call.
     */
    private RtcChannelConfigImpl mChannelConfig = new RtcChannelConfigImpl();
    /**
     * Becomes true only in onChannelJoinConfirm with an OK result; leaveChannel, a failed confirm
     * and onChannelLeaveIndication set it false. joinChannel refuses to run while it is true.
     */
    private boolean mChannelJoined = false;
    /**
     * Base directory plus "/mango" once setupDefaultCachePath succeeds, or null when the folder
     * cannot be made, in which case new whiteboards get no cache path.
     */
    private String mCachePath = "";

    private RtcWhiteboardImpl mWhiteboard;
    /**
     * Whiteboards keyed by id: "default" from doInitialize plus each id that switchWhiteboard
     * succeeded with. mWhiteboard always points at one of its entries while the engine lives.
     */
    private Map<String, RtcWhiteboardImpl> mWhiteboardMap;
    private PanoAnnotationMgrImpl mAnnotationMgr;
    private RtcAudioMixingMgrImpl mAudioMixingMgr;
    private RtcNetworkMgrImpl mNetworkMgr;

    private ExternalAudioRecorderImpl mExAudioRecorder;
    private ExternalAudioPlayerImpl mExAudioPlayer;
    private RtcVideoStreamMgrImpl mVideoStreamMgr;
    private RtcVideoDeviceMgrImpl mVideoDeviceMgr;
    private RtcVideoFilterMgrImpl mVideoFilterMgr;
    private RtcAudioDeviceMgrImpl mAudioDeviceMgr;
    private RtcMessageServiceImpl mMessageService;
    private RtcRemoteControllerImpl mRemoteController;
    private RtcGroupMgrImpl mGroupMgr;
    /**
     * The app's level listener. Native code is handed this engine instead, and onUserAudioLevel
     * and onEchoDelayChanged forward to whatever this field holds.
     */
    private RtcAudioIndication mAudioIndicator;

    /**
     * When not Default, this choice replaces the aec type in the settings given to native
     * (getRtcAndroidConfig), and server-sent aec changes no longer force a settings update.
     */
    private Constants.AudioAecType mUserAudioAecType = Constants.AudioAecType.Default;
    /**
     * Audio scenario the current native engine was created with; initialize rebuilds the engine
     * when it is given a different one.
     */
    private int mAudioScenario = 0;
    /**
     * Assigned only true, from the constructor or initialize when hardware acceleration is
     * requested; getRtcAndroidConfig can still turn the codec off according to the stored settings
     * and the device.
     */
    private boolean mUserVideoHwEncoderFlag = false;
    private boolean mUserVideoHwDecoderFlag = false;

    /**
     * Started on speakerphone after a successful join request and stopped on every leave path;
     * null after doDestroy, which is why callers check it.
     */
    private AudioDeviceManager mAudioDeviceManager;
    /**
     * Registered in the constructor and unregistered in doDestroy; it reports connectivity changes
     * to onNetworkChanged.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;

    private long mLocalUserId = 0;

    /**
     * Screen sharing state: the proxy render is created lazily by setRemoteScreenRender and
     * dropped by unsubscribeScreen, and subscribeScreen refuses to run without it.
     */
    private long mRemoteScreenUserId = 0;
    private ProxyVideoRender mRemoteScreenRender;

    /**
     * Stored device settings, loaded in the constructor, changed by parseDocshowSettings from
     * server JSON and read by getRtcAndroidConfig each time a native config is built.
     */
    private DocshowSettings mDocshow;
    /**
     * Default filter on camera frames. It carries the face beauty and quad transform effects
     * switched by setFaceBeautify and setOption, and is released and set to null in doDestroy.
     */
    private CocoCaptureFrameObserver mCaptureFrameObserver;
    /**
     * Which camera the local stream uses, so getCameraId can look up its id; switchCamera flips
     * it.
     */
    private boolean mLocalFrontCamera = true;

    /**
     * Read once from native in the constructor and returned by getSdkVersion without another
     * native call.
     */
    private String mSdkVersion = "";
    /**
     * Server used by initialize when the config's server string is empty.
     */
    private static final String kPanoServer = "api.rtc-service.example";
    /**
     * These two flags decide together whether the capture observer's internal filter runs: it is
     * enabled while either one is true.
     */
    private boolean mDoFaceBeauty = false;
    private boolean mDoBuiltinTransform = false;

    /**
     * Created in the constructor but acquired only when a join is confirmed, and released on each
     * leave path and in doDestroy.
     */
    private final WifiManager.WifiLock mWifiLock;

    //region Global initialization
    public RtcEngineImpl(RtcEngineConfig config) throws Exception {
        // The application context lives as long as the process, so the managers built below keep
        // no reference to a shorter-lived context.
        Context appContext = config.context.getApplicationContext();

        // Stays zero until doInitialize creates the native engine.
        mNativeHandle = 0;
        PLogger.initLogger(appContext);
        // A native call, so the library must already be loaded through initNativeLibs; otherwise
        // the JVM throws UnsatisfiedLinkError here.
        mSdkVersion = nativeGetSdkVersion();

        SystemUtils.checkSelfPermission(appContext);
        // Later code reads GlobalRef.applicationContext (getRtcAndroidConfig, joinChannel,
        // getCameraId, startAudioDump), so both holders are filled before any native config is
        // built.
        com.welvavia.coco.impl.GlobalRef.init(appContext);
        GlobalRef.init(appContext);
        // Made before doInitialize because RtcAudioDeviceMgrImpl receives this manager there.
        mAudioDeviceManager = AudioDeviceManager.create(appContext);
        // Loaded before getRtcAndroidConfig, which reads its stored values.
        mDocshow = new DocshowSettings(appContext);

        // The aec type and hardware flags are set first because getRtcAndroidConfig reads them
        // when it builds the native config.
        mUserAudioAecType = config.audioAecType;
        if (config.videoCodecHwAcceleration) {
            mUserVideoHwEncoderFlag = true;
            mUserVideoHwDecoderFlag = true;
        }
        // Set the default cache path
        setupDefaultCachePath(appContext);
        RtcAndroidConfig cfg = getRtcAndroidConfig(mDocshow);
        cfg.setAudioScenario(config.audioScenario);
        // Remembered so initialize can tell whether the engine must be rebuilt for a new scenario.
        mAudioScenario = config.audioScenario;
        doInitialize(appContext, cfg);
        // Registered after doInitialize, because onNetworkChanged passes mNativeHandle to native
        // and the handle exists only from that point.
        setupNetworkChangeReceiver(appContext);

        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // High-performance lock created unacquired; onChannelJoinConfirm acquires it.
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PanoRtcWifiLock");

        // Static native call, so it does not depend on the engine handle.
        setAndroidInfo(Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER, Build.BOARD);
    }

    /**
     * Creates the native engine and every helper bound to its handle. Each manager takes the
     * handle at construction, which is why they are all recreated whenever the handle changes.
     */
    private void doInitialize(Context ctx, RtcAndroidConfig cfg) {
        // init impl
        mNativeHandle = createRtcEngine(ctx, cfg);
        // Registers the persistent stats handler with this handle, so stats flow again after a
        // rebuild.
        setMediaStatsObserver(mNativeHandle, mStatsHandler);
        // The default whiteboard is created on every (re)initialization and becomes the only entry
        // of a fresh map, so whiteboards from an older handle are no longer reachable.
        mWhiteboard = new RtcWhiteboardImpl(mNativeHandle, "default");
        setupWhiteboard(mWhiteboard);
        mWhiteboardMap = new HashMap<>();
        mWhiteboardMap.put("default", mWhiteboard);
        mAnnotationMgr = new PanoAnnotationMgrImpl(mNativeHandle);
        mAudioMixingMgr = new RtcAudioMixingMgrImpl(mNativeHandle);
        mNetworkMgr = new RtcNetworkMgrImpl(mNativeHandle);
        mExAudioRecorder = new ExternalAudioRecorderImpl(mNativeHandle);
        mExAudioPlayer = new ExternalAudioPlayerImpl(mNativeHandle);
        // The filter manager shares the EGL context of the capture observer below.
        mVideoFilterMgr = new RtcVideoFilterMgrImpl(cfg.getEglSharedContext());
        // The stream manager takes the filter manager, so the filter manager is built first.
        mVideoStreamMgr = new RtcVideoStreamMgrImpl(mNativeHandle, mVideoFilterMgr);
        mVideoDeviceMgr = new RtcVideoDeviceMgrImpl(mNativeHandle);
        mAudioDeviceMgr = new RtcAudioDeviceMgrImpl(mNativeHandle, mAudioDeviceManager);
        mMessageService = new RtcMessageServiceImpl(mNativeHandle);
        mRemoteController = new RtcRemoteControllerImpl(mNativeHandle);
        mGroupMgr = new RtcGroupMgrImpl(mNativeHandle);
        mCaptureFrameObserver = new CocoCaptureFrameObserver(cfg.getEglSharedContext());
        // Installed last because setDefaultVideoCapturerFilter asks mVideoStreamMgr for stream 0's
        // capture device, so the stream manager must already exist.
        setDefaultVideoCapturerFilter(mCaptureFrameObserver);
    }

    /**
     * Unhooks the capture filter and stats observer while the handle is still valid, releases the
     * Java-side helpers, destroys the native engine, then clears proxy renders and device
     * managers. All manager fields end up null, so the getters return null after this.
     */
    public void doDestroy() {
        // Has to run before mVideoStreamMgr is set to null, because it looks up stream 0's capture
        // device through it.
        setDefaultVideoCapturerFilter(null);
        setMediaStatsObserver(mNativeHandle, null);
        if (mCaptureFrameObserver != null) {
            mCaptureFrameObserver.release();
            mCaptureFrameObserver = null;
        }
        mVideoFilterMgr.release();
        for (RtcWhiteboardImpl whiteboard : mWhiteboardMap.values()) {
            whiteboard.destroy();
        }
        mWhiteboardMap.clear();
        mAnnotationMgr.destroy();
        // Once destroyed the handle is set to zero so later native calls do not get the old value.
        destroyRtcEngine(mNativeHandle);
        mNativeHandle = 0;
        mVideoStreamMgr.removeAllLocalProxyRenders();
        mVideoStreamMgr.removeAllRemoteProxyRenders();
        // Stops and drops the shared AudioDeviceManager before RtcAudioDeviceMgrImpl releases its
        // own reference to it.
        releaseAudioDeviceManager();
        mAudioDeviceMgr.releaseDeviceManager();
        mVideoDeviceMgr.releaseDeviceManager();
        mWhiteboard = null;
        mAnnotationMgr = null;
        mAudioMixingMgr = null;
        mNetworkMgr = null;
        mExAudioRecorder = null;
        mExAudioPlayer = null;
        mVideoStreamMgr = null;
        mVideoDeviceMgr = null;
        mVideoFilterMgr = null;
        mAudioDeviceMgr = null;
        mMessageService = null;
        mRemoteController = null;
        mGroupMgr = null;
        if (mNetworkChangeReceiver != null) {
            GlobalRef.applicationContext.unregisterReceiver(mNetworkChangeReceiver);
        }
        // A WifiLock is reference counted by default and throws when released while not held, so
        // it is released only if held.
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        mStatsHandler.stop();
    }

    /**
     * Listens for the connectivity broadcast and sends each change to onNetworkChanged, which
     * forwards the network type to native.
     */
    private void setupNetworkChangeReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // a higher priority to let the receiver be executed before other components
        intentFilter.setPriority(100);
        mNetworkChangeReceiver = new NetworkChangeReceiver(context);
        mNetworkChangeReceiver.setNetworkChangeObserver(this);
        context.registerReceiver(mNetworkChangeReceiver, intentFilter);
    }

    /**
     * Chooses the app's external cache dir, or the internal cache dir when there is none or write
     * permission is denied, and adds a "mango" folder. For example a cache dir "<cache>" gives
     * "<cache>/mango". mkdir makes a single level only, and if it fails mCachePath becomes null.
     */
    private void setupDefaultCachePath(Context context) {
        File extPath = context.getExternalCacheDir();
        if (extPath == null || (PackageManager.PERMISSION_DENIED == context.getPackageManager()
                .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                 context.getPackageName()))) {
            extPath = context.getCacheDir();
        }
        mCachePath = extPath.getAbsolutePath();
        if (mCachePath != null) {
            mCachePath = mCachePath + "/mango";
            File folder = new File(mCachePath);
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdir();
            }
            if (!success) {
                PLogger.w(TAG, "RtcEngine.setupDefaultCachePath mkdir failed");
                mCachePath = null;
            }
        } else {
            PLogger.w(TAG, "RtcEngine.setupDefaultCachePath get path failed");
        }
    }

    /**
     * Gives a whiteboard the cache folder; with a null path only a warning is logged and the
     * whiteboard is left without one.
     */
    private void setupWhiteboard(RtcWhiteboardImpl whiteboard) {
        if (mCachePath != null) {
            whiteboard.setFileCachePath(mCachePath);
        } else {
            PLogger.w(TAG, "RtcEngine.setupWhiteboard cache path is null");
        }
    }

    //endregion

    //region Video streams management
    @Override
    public QResult setLocalVideoRender(IVideoRender render) {
        // Stream 0 is the local camera stream throughout this class.
        return mVideoStreamMgr.setLocalVideoRender(0, render);
    }

    @Override
    public QResult setRemoteVideoRender(long userId, IVideoRender render) {
        // Renders for stream 0 of the given remote user; subscribeVideo later picks up the proxy
        // made here.
        return mVideoStreamMgr.setRemoteVideoRender(userId, 0, render);
    }

    /**
     * Keeps one proxy render for the screen share and only swaps its target, so a running native
     * subscription keeps feeding the same proxy while the visible view changes. The old target
     * loses its touch listener first, so gestures stop reaching the replaced view.
     */
    @Override
    public QResult setRemoteScreenRender(long userId, IVideoRender render) {
        if (mRemoteScreenRender == null) {
            mRemoteScreenRender = mVideoStreamMgr.createProxyRender();
        } else {
            RtcView view = (RtcView) mRemoteScreenRender.getTarget();
            if (view != null) {
                view.setRtcTouchListener(null);
            }
        }

        if (render != null) {
            // Both the app's render and the proxy are forced to aspect-adjust scaling, whatever
            // the app set before.
            render.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_ADJUST);
        }
        mRemoteScreenRender.setTarget(render);
        mRemoteScreenRender.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_ADJUST);
        // An RtcView inside a RemoteControlView also becomes the remote controller's view.
        if (render instanceof RtcView
                && ((RtcView) render).getParent() instanceof RemoteControlView) {
            mRemoteController.setRemoteScreenView(
                    (RemoteControlView) ((RtcView) render).getParent());
        }
        // Stored here; the user id passed to subscribeScreen is what the native call actually
        // uses.
        mRemoteScreenUserId = userId;
        return QResult.OK;
    }
    //endregion

    //region Channel and media control
    public QResult initialize(RtcEngineConfig config) {
        // A different audio scenario rebuilds the native engine. For example, built with scenario
        // 0 and initialized with 1, the old handle is destroyed and doInitialize makes new
        // managers; with 0 again nothing is rebuilt. The audio device manager, network receiver,
        // Wi-Fi lock and stats handler are kept.
        if (config.audioScenario != mAudioScenario) {
            // What doInitialize made on the old handle is let go as doDestroy does.
            setDefaultVideoCapturerFilter(null);
            mCaptureFrameObserver.release();
            mVideoFilterMgr.release();
            for (RtcWhiteboardImpl whiteboard : mWhiteboardMap.values()) {
                whiteboard.destroy();
            }
            mAnnotationMgr.destroy();
            destroyRtcEngine(mNativeHandle);
            mAudioScenario = config.audioScenario;
            Context appContext = config.context.getApplicationContext();
            RtcAndroidConfig cfg = getRtcAndroidConfig(mDocshow);
            cfg.setAudioScenario(config.audioScenario);
            doInitialize(appContext, cfg);
        }
        // The current network type is pushed through a static native call before the engine is
        // configured.
        NetworkType type =
                NetworkUtils.getConnectivityStatus(GlobalRef.applicationContext);
        updateNetworkType(type.getValue());

        // An empty server string picks the built-in default server.
        String panoServer = config.server.isEmpty() ? kPanoServer : config.server;

        // The aec type and hardware flags are taken again from this config; the flags can only be
        // turned on here.
        mUserAudioAecType = config.audioAecType;
        if (config.videoCodecHwAcceleration) {
            mUserVideoHwEncoderFlag = true;
            mUserVideoHwDecoderFlag = true;
        }

        // The user's aec choice is converted to the native enum by toRTCAudioAecType, so Default
        // and any type other than Off or Software reach native as the default value.
        RtcEngineConfigImpl cfg = new RtcEngineConfigImpl();
        cfg.setAppId(config.appId);
        cfg.setServerURI(panoServer);
        cfg.setVideoHWEncode(mUserVideoHwEncoderFlag);
        cfg.setVideoHWDecode(mUserVideoHwDecoderFlag);
        cfg.setAudioAecType(toRTCAudioAecType(mUserAudioAecType).getValue());
        cfg.setAudioScenario(config.audioScenario);
        // Set before the native init call, so callbacks from native from then on find the app's
        // callback.
        mCallback = config.callback;
        // Passes this engine as the callback target; every native event reaches the app through
        // the methods in this class.
        int ret = initRtcEngine(mNativeHandle, cfg, this);
        return QResult.valueOf(ret);
    }

    @Override
    public QResult joinChannel(String channelId, String token, long userId,
                               RtcChannelConfig config) {
        // The logger is initialized again at each join.
        PLogger.initLogger(GlobalRef.applicationContext);

        // Empty or null token or channel id returns InvalidArgs. The check runs before the trim
        // below, so an id of only spaces passes it and is joined as an empty string.
        if (token == null || token.isEmpty() || channelId == null || channelId.isEmpty()) {
            PLogger.e(TAG, "RtcEngine.joinChannel, token/channelId is empty");
            return QResult.InvalidArgs;
        }
        channelId = channelId.trim();
        // A null user name is allowed; a name containing a forward slash or backslash is refused.
        if (config.userName != null && (config.userName.contains("/") || config
                .userName.contains("\\"))) {
            PLogger.e(TAG, "RtcEngine.joinChannel, invalid userName: " + config.userName);
            return QResult.InvalidArgs;
        }
        // A channel already confirmed as joined returns InvalidState until one of the leave paths
        // clears the flag.
        if (mChannelJoined) {
            return QResult.InvalidState;
        }
        PLogger.i(TAG, "joinChannel, manu=" + Build.MANUFACTURER + ", model=" +
                Build.MODEL + ", product=" + Build.PRODUCT + ", board=" +
                Build.BOARD + ", sdkver=" + Build.VERSION.SDK_INT + ", relver="
                + Build.VERSION.RELEASE);

        // The channel settings are copied into the shared mChannelConfig, which the native join
        // call then reads.
        mLocalUserId = userId;
        mChannelConfig.setToken(token);
        mChannelConfig.setUserName(config.userName);
        mChannelConfig.setMode_1v1(config.mode_1v1);
        mChannelConfig.setServiceFlags(config.serviceFlags);
        mChannelConfig.setSubscribeAudioAll(config.subscribeAudioAll);
        NetworkType type =
                NetworkUtils.getConnectivityStatus(GlobalRef.applicationContext);
        // The network type is refreshed right before the join so native starts from the current
        // connection.
        updateNetworkType(type.getValue());
        return doJoinChannel(channelId, userId);
    }

    @Override
    public QResult leaveChannel() {
        for (RtcWhiteboardImpl whiteboard : mWhiteboardMap.values()) {
            whiteboard.close();
        }
        int ret = leaveChannel(mNativeHandle);
        if (mVideoStreamMgr != null) {
            mVideoStreamMgr.clearForLeave();
        }
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
        }
        mChannelJoined = false;
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        return QResult.valueOf(ret);
    }

    @Override
    public QResult startAudio() {
        return QResult.valueOf(startAudio(mNativeHandle));
    }

    @Override
    public QResult stopAudio() {
        return QResult.valueOf(stopAudio(mNativeHandle));
    }

    /**
     * Needs the local proxy render of stream 0 made by setLocalVideoRender, else InvalidState. On
     * success it records the camera id on stream 0, tells the stream manager the stream started,
     * and reinstalls the default capture filter.
     */
    @Override
    public QResult startVideo(Constants.VideoProfileType profileType, boolean frontCamera) {
        // Recorded before the native call, so it changes even when the start fails.
        mLocalFrontCamera = frontCamera;
        ProxyVideoRender render = mVideoStreamMgr.getLocalProxyRender(0);
        if (render == null) {
            return QResult.InvalidState;
        }
        // Off the main thread only a warning is logged; the call still goes ahead.
        if (!ThreadUtils.runningOnUiThread()) {
            PLogger.w(TAG, "RtcEngine.startVideo, not on main thread");
        }
        int ret = startVideo(mNativeHandle, render, profileType.getValue(), frontCamera);
        if (ret == QResult.OK.getValue()) {
            // Stream 0 exists only after doJoinChannel added it, so before a join the camera id
            // and start notice are skipped.
            RtcVideoStreamMgrImpl.StreamInfo stream = mVideoStreamMgr.getStream(0);
            if (stream != null) {
                stream.cameraId = getCameraId(frontCamera);
                mVideoStreamMgr.onLocalVideoStreamStarted(stream.streamId, profileType);
            }
            // Installed again so the filter follows whatever capture device the stream manager now
            // reports for stream 0.
            setDefaultVideoCapturerFilter(mCaptureFrameObserver);
        }
        return QResult.valueOf(ret);
    }

    @Override
    public QResult startVideo(boolean frontCamera, RtcVideoConfig config) {
        // Puts the mirror setting on the existing local proxy and then takes the profile-based
        // path above.
        ProxyVideoRender render = mVideoStreamMgr.getLocalProxyRender(0);
        render.setDeviceMirror(config.sourceMirror);
        return startVideo(config.profileType, frontCamera);
    }

    @Override
    public QResult stopVideo() {
        // The proxy is removed and stream 0 marked stopped whatever result native returns.
        QResult ret = QResult.valueOf(stopVideo(mNativeHandle));
        mVideoStreamMgr.removeLocalProxyRender(0);
        mVideoStreamMgr.onLocalVideoStreamStopped(0);
        return ret;
    }

    /**
     * Needs the same local proxy as startVideo but does not touch stream info or the capture
     * filter.
     */
    @Override
    public QResult startPreview(Constants.VideoProfileType profileType, boolean frontCamera) {
        ProxyVideoRender render = mVideoStreamMgr.getLocalProxyRender(0);
        if (render == null) {
            return QResult.InvalidState;
        }
        if (!ThreadUtils.runningOnUiThread()) {
            PLogger.w(TAG, "RtcEngine.startPreview, not on main thread");
        }
        int ret = startPreview(mNativeHandle, render, profileType.getValue(), frontCamera);
        return QResult.valueOf(ret);
    }

    /**
     * Flips the facing flag before the native call, then updates stream 0's camera id to match and
     * rebinds the default filter to the current capture device.
     */
    @Override
    public QResult switchCamera() {
        mLocalFrontCamera = !mLocalFrontCamera;
        QResult ret = QResult.valueOf(switchCamera(mNativeHandle));
        RtcVideoStreamMgrImpl.StreamInfo stream = mVideoStreamMgr.getStream(0);
        if (stream != null) {
            stream.cameraId = getCameraId(mLocalFrontCamera);
        }
        setDefaultVideoCapturerFilter(mCaptureFrameObserver);
        return ret;
    }

    /**
     * The local proxy is removed only when stream 0 exists and is not started, so stopping the
     * preview during video sending keeps the render in place.
     */
    @Override
    public QResult stopPreview() {
        QResult ret = QResult.valueOf(stopPreview(mNativeHandle));
        RtcVideoStreamMgrImpl.StreamInfo stream = mVideoStreamMgr.getStream(0);
        if (stream != null && !stream.started) {
            mVideoStreamMgr.removeLocalProxyRender(0);
        }
        return ret;
    }

    @Override
    public QResult subscribeAudio(long userId) {
        return QResult.valueOf(subscribeAudio(mNativeHandle, userId));
    }

    @Override
    public QResult unsubscribeAudio(long userId) {
        return QResult.valueOf(unsubscribeAudio(mNativeHandle, userId));
    }

    @Override
    public QResult subscribeVideo(long userId, Constants.VideoProfileType profileType) {
        if (!ThreadUtils.runningOnUiThread()) {
            PLogger.w(TAG, "RtcEngine.subscribeVideo, not on main thread, userId=" + userId);
        }
        // Uses the proxy made by setRemoteVideoRender for this user's stream 0 and passes it as
        // the native video sink.
        ProxyVideoRender proxyVideoRender = mVideoStreamMgr.getRemoteProxyRender(userId, 0);
        return QResult.valueOf(subscribeVideo(mNativeHandle, userId, proxyVideoRender,
                                              profileType.getValue()));
    }

    @Override
    public QResult unsubscribeVideo(long userId) {
        // The proxy is removed whatever the native result, so a later subscription needs
        // setRemoteVideoRender again.
        QResult ret = QResult.valueOf(unsubscribeVideo(mNativeHandle, userId));
        mVideoStreamMgr.removeRemoteProxyRender(userId, 0);
        return ret;
    }

    @Override
    public QResult muteAudio() {
        return QResult.valueOf(muteAudio(mNativeHandle));
    }

    @Override
    public QResult unmuteAudio() {
        return QResult.valueOf(unmuteAudio(mNativeHandle));
    }

    @Override
    public QResult muteVideo() {
        QResult ret = QResult.valueOf(muteVideo(mNativeHandle));
        // Stream 0's mute state changes only when native accepted the mute.
        if (ret == QResult.OK) {
            mVideoStreamMgr.onLocalVideoStreamMuteState(0, true);
        }
        return ret;
    }

    @Override
    public QResult unmuteVideo() {
        QResult ret = QResult.valueOf(unmuteVideo(mNativeHandle));
        // Stream 0 is marked unmuted whatever the native result is.
        mVideoStreamMgr.onLocalVideoStreamMuteState(0, false);
        return ret;
    }

    // scaling ratio
    private IVideoRender.ScalingRatio mPredefinedRatio = IVideoRender.ScalingRatio.SCALE_RATIO_FIT;

    /**
     * Needs the proxy from setRemoteScreenRender, else InvalidState. After a successful
     * subscription the target RtcView gets a gesture handler: double click toggles fit and
     * original ratio, a move pans by the delta cut to int (dx 3.7 becomes 3), a pinch scales
     * around the focus point.
     */
    @Override
    public QResult subscribeScreen(long userId) {
        if (mRemoteScreenRender != null) {
            if (!ThreadUtils.runningOnUiThread()) {
                PLogger.w(TAG, "RtcEngine.subscribeScreen, not on main thread, userId="
                        + userId);
            }
            int ret = subscribeScreen(mNativeHandle, userId, mRemoteScreenRender);
            if (ret == QResult.OK.getValue()) {
                // set the touch event listener etc.
                RtcView view = (RtcView) mRemoteScreenRender.getTarget();
                if (view != null) {
                    GestureHandler gestureHandler = new GestureHandler(
                            GlobalRef.applicationContext,
                            new GestureHandler.Callback() {
                                @Override
                                public void onDoubleClicked(float x, float y) {
                                    // toggle between fit and original ratio
                                    if (mPredefinedRatio ==
                                            IVideoRender.ScalingRatio.SCALE_RATIO_FIT) {
                                        mPredefinedRatio =
                                                IVideoRender.ScalingRatio.SCALE_RATIO_ORIGINAL;
                                    } else {
                                        mPredefinedRatio =
                                                IVideoRender.ScalingRatio.SCALE_RATIO_FIT;
                                    }
                                    view.setScalingRatio(mPredefinedRatio);
                                }

                                @Override
                                public void onMove(float x, float y, float dx, float dy,
                                                   float vx, float vy) {
                                    view.setMovingDistance((int) dx, (int) dy);
                                }

                                @Override
                                public void onScale(float factor, float focusX, float focusY,
                                                    float spanX, float spanY) {
                                    view.setScalingRatioWithFocus(factor, (int) focusX, (int)
                                            focusY);
                                }
                            });
                    view.setRtcTouchListener(
                            (v, event) -> gestureHandler.handleEvent(event)
                    );
                }
            }
            return QResult.valueOf(ret);
        }
        PLogger.w(TAG, "RtcEngine.subscribeScreen, render is not set, "
                + "userId=" + userId);
        return QResult.InvalidState;
    }

    /**
     * Removes the touch listener, unsubscribes natively and drops the proxy, so a later
     * subscribeScreen returns InvalidState until setRemoteScreenRender runs again.
     */
    @Override
    public QResult unsubscribeScreen(long userId) {
        if (mRemoteScreenRender != null) {
            // remove the touch event listener
            RtcView view = (RtcView) mRemoteScreenRender.getTarget();
            if (view != null) {
                view.setRtcTouchListener(null);
            }
        }
        QResult ret = QResult.valueOf(unsubscribeScreen(mNativeHandle, userId));
        mRemoteScreenRender = null;
        return ret;
    }

    /**
     * Shares the screen with the RtcScreenConfig defaults. The native engine runs the screen
     * capturer, which needs ScreenCapturer.screenCaptureIntent from the app; the outcome arrives
     * in onScreenStartResult.
     */
    @Override
    public QResult startScreen() {
        return startScreen(new RtcScreenConfig());
    }

    @Override
    public QResult startScreen(RtcScreenConfig config) {
        // A null config returns InvalidArgs without a native call.
        if (config == null) {
            return QResult.InvalidArgs;
        }
        return QResult.valueOf(startScreen(mNativeHandle, config.captureFps,
                config.maxCaptureWidth, config.maxCaptureHeight));
    }

    @Override
    public QResult stopScreen() {
        return QResult.valueOf(stopScreen(mNativeHandle));
    }

    /**
     * Changes the frame rate and the largest size of a running screen share.
     */
    @Override
    public QResult updateScreenConfig(RtcScreenConfig config) {
        // Same null handling as startScreen; the new rate and largest size go straight to native.
        if (config == null) {
            return QResult.InvalidArgs;
        }
        return QResult.valueOf(updateScreenConfig(mNativeHandle, config.captureFps,
                config.maxCaptureWidth, config.maxCaptureHeight));
    }

    @Override
    public QResult setLoudspeakerStatus(boolean onoff) {
        // 0: speaker phone, 2: earpiece
        mAudioDeviceManager.setDefaultAudioDevice(onoff ? AudioDeviceManager.DEVICE_SPEAKERPHONE : AudioDeviceManager.DEVICE_EARPIECE);
        return QResult.OK;
    }

    @Override
    public boolean isLoudspeakerOn() {
        // Reports whether the audio device manager's selected device is the one coded as 0.
        return (mAudioDeviceManager.getSelectedAudioDevice() == 0);
    }

    @Override
    public QResult setMicrophoneMuteStatus(boolean enable) {
        return QResult.valueOf(setMicrophoneMuteStatus(mNativeHandle, enable));
    }

    @Override
    public QResult setRecordDeviceVolume(int volume) {
        return QResult.valueOf(setRecordDeviceVolume(mNativeHandle, volume));
    }

    @Override
    public int getRecordDeviceVolume() {
        return getRecordDeviceVolume(mNativeHandle);
    }

    @Override
    public QResult setPlayoutDeviceVolume(int volume) {
        return QResult.valueOf(setPlayoutDeviceVolume(mNativeHandle, volume));
    }

    @Override
    public int getPlayoutDeviceVolume() {
        return getPlayoutDeviceVolume(mNativeHandle);
    }

    @Override
    public int getRecordingLevel() {
        return getRecordingLevel(mNativeHandle);
    }

    @Override
    public int getPlayoutLevel() {
        return getPlayoutLevel(mNativeHandle);
    }

    @Override
    public QResult setMediaStatsObserver(RtcMediaStatsObserver observer) {
        // Only the observer inside mStatsHandler changes; the handler itself stays registered with
        // native from doInitialize.
        mStatsHandler.setMediaStatsObserver(observer);
        return QResult.OK;
    }

    /**
     * Native code always calls back into this engine, never into the app's object.
     * onUserAudioLevel then forwards to mAudioIndicator. Passing null unregisters natively. The
     * field is set after the native call, so levels arriving in between still go to the previous
     * indicator.
     */
    @Override
    public QResult setAudioIndication(RtcAudioIndication indication) {
        RtcAudioIndication indicator = (indication == null ? null : this);
        QResult ret = QResult.valueOf(setAudioIndication(mNativeHandle, indicator));
        mAudioIndicator = indication;
        return ret;
    }

    /**
     * Same relay as the overload above, with a reporting interval passed through to native.
     */
    @Override
    public QResult setAudioIndication(RtcAudioIndication indication, int interval) {
        RtcAudioIndication indicator = (indication == null ? null : this);
        QResult ret = QResult.valueOf(setAudioIndicationWithInterval(mNativeHandle, indicator, interval));
        mAudioIndicator = indication;
        return ret;
    }

    /**
     * Returns Failed without an observer or when the state would not change, so enabling twice
     * fails the second time. The internal filter stays on while the transform is on: with the
     * transform enabled, turning beauty off calls enableInternalFilter(true).
     */
    @Override
    public QResult setFaceBeautify(boolean enabled) {
        if (mCaptureFrameObserver == null || enabled == mDoFaceBeauty) {
            return QResult.Failed;
        }
        QResult ret = mCaptureFrameObserver.enableInternalFilter(enabled || mDoBuiltinTransform);
        mCaptureFrameObserver.setDoFaceBeauty(enabled);
        mDoFaceBeauty = enabled;
        return ret;
    }

    @Override
    public QResult setFaceBeautifyIntensity(float intensity) {
        // Ignored unless face beauty is on, yet it still returns OK.
        if (mCaptureFrameObserver != null && mDoFaceBeauty) {
            mCaptureFrameObserver.setBeautifyIntensity(intensity);
        }
        return QResult.OK;
    }

    /**
     * A texture filter needs both the filter and its RtcVideoTextureFilterConfig; a null processor
     * removes it with a 2D texture and no YUV. The three audio types go to native, with null
     * clearing them. Any other mix of types falls through to Failed.
     */
    @Override
    public QResult setMediaProcessor(Constants.MediaProcessorType type, Object processor, Object param) {
        switch (type) {
            // external video capturer filter
            case VideoTexturePreprocessor:
                if(processor instanceof RtcVideoTextureFilter
                        && param instanceof RtcVideoTextureFilterConfig) {
                    return setExternalVideoCapturerFilter(
                            (RtcVideoTextureFilter)processor,
                            ((RtcVideoTextureFilterConfig) param).textureType,
                            ((RtcVideoTextureFilterConfig) param).withYuv);
                } else if (processor == null) {
                    // Removal also resets the texture type and YUV flag given to the capture
                    // observer.
                    return setExternalVideoCapturerFilter(null,
                            Constants.TextureType.Texture2D, false);
                }
            break;

            // Local audio recording/playback too
            case AudioCaptureExProcessor:
            case AudioCaptureExEffectProcessor:
            case AudioRenderExProcessor:
                if (processor instanceof RtcAudioExProcessor) {
                    return QResult.valueOf(setMediaProcessor(mNativeHandle,
                            type.getValue(), (RtcAudioExProcessor) processor));
                } else if (processor == null) {
                    return QResult.valueOf(setMediaProcessor(mNativeHandle,
                            type.getValue(), null));
                }
            break;

            // others, not implemented
            default:
            break;
        }

        return QResult.Failed;
    }

    /**
     * Boolean options are passed to setBoolOption with the option's own value, and a non-Boolean
     * value falls through to InvalidArgs. The audio profile option sends sample rate, channel and
     * quality to native. The quad transform option is handled by the capture observer, and unknown
     * types return NotImplemented.
     */
    @Override
    public QResult setOption(Constants.PanoOptionType type, Object value) {
        switch (type) {
            case EnableUploadDebugLogs:
                if (value instanceof Boolean) {
                    boolean enabled = (Boolean)value;
                    return QResult.valueOf(
                            setBoolOption(mNativeHandle,
                                    Constants.PanoOptionType.EnableUploadDebugLogs.getValue(),
                                    enabled));
                }
            break;

            case EnableUploadAudioDump:
                if (value instanceof Boolean) {
                    boolean enabled = (Boolean)value;
                    return QResult.valueOf(
                            setBoolOption(mNativeHandle,
                                    Constants.PanoOptionType.EnableUploadAudioDump.getValue(),
                                    enabled));
                }
            break;

            case EnableAudioEarMonitoring:
                if (value instanceof Boolean) {
                    boolean enabled = (Boolean)value;
                    return QResult.valueOf(
                            setBoolOption(mNativeHandle,
                                    Constants.PanoOptionType.EnableAudioEarMonitoring.getValue(),
                                    enabled));
                }
            break;

            case PanoOptionBuiltinTransform:
                return QResult.NotImplemented;

            case EnableUploadDebugLogsAtFailure:
                if (value instanceof Boolean) {
                    boolean enabled = (Boolean)value;
                    return QResult.valueOf(
                            setBoolOption(mNativeHandle,
                                    Constants.PanoOptionType.EnableUploadDebugLogsAtFailure.getValue(),
                                    enabled));
                }
            break;

            case EnableCpuAdaption:
                if (value instanceof Boolean) {
                    boolean enabled = (Boolean) value;
                    return QResult.valueOf(
                            setBoolOption(mNativeHandle,
                                    Constants.PanoOptionType.EnableCpuAdaption.getValue(),
                                    enabled));
                }
            break;

            case EnablePanoAudioProfile:
                if (value instanceof RtcAudioProfile) {
                    RtcAudioProfile profile = (RtcAudioProfile)value;
                    return QResult.valueOf(
                            setAudioProfile(mNativeHandle,
                                    profile.sampleRate.getValue(),
                                    profile.channel.getValue(),
                                    profile.profileQuality.getValue()));
                }
            break;

            case VideoQuadTransform:
                if (value instanceof QuadTransformParams) {
                    if (mCaptureFrameObserver != null) {
                        QuadTransformParams quadT = (QuadTransformParams)value;
                        boolean enabled = quadT.enable;
                        // A change in the enable flag turns the internal filter on or off, keeping
                        // it on while face beauty is active.
                        if (enabled != mDoBuiltinTransform) {
                            mCaptureFrameObserver.enableInternalFilter(
                                    enabled || mDoFaceBeauty);
                            mCaptureFrameObserver.setDoBuiltinTransform(enabled);
                            mDoBuiltinTransform = enabled;
                        }
                        // Only the corner named by index gets the deltas, the others stay zero.
                        // For example index TopRight with deltas 0.1 and -0.2 sets xTopRight 0.1
                        // and yTopRight -0.2, the other six values 0.
                        if (mDoBuiltinTransform) {
                            boolean reset = quadT.bReset;
                            boolean mirror = quadT.bMirror;
                            float xTopLeft = 0.0f, yTopLeft = 0.0f,
                                    xTopRight = 0.0f, yTopRight = 0.0f,
                                    xBottomLeft = 0.0f, yBottomLeft = 0.0f,
                                    xBottomRight = 0.0f, yBottomRight = 0.0f;
                            if (quadT.index.getValue() == QuadIndex.TopLeft.getValue()) {
                                xTopLeft = quadT.xDeltaAxis;
                                yTopLeft = quadT.yDeltaAxis;
                            } else if (quadT.index.getValue() == QuadIndex.TopRight.getValue()) {
                                xTopRight = quadT.xDeltaAxis;
                                yTopRight = quadT.yDeltaAxis;
                            } else if (quadT.index.getValue() == QuadIndex.BottomLeft.getValue()) {
                                xBottomLeft = quadT.xDeltaAxis;
                                yBottomLeft = quadT.yDeltaAxis;
                            } else if (quadT.index.getValue() == QuadIndex.BottomRight.getValue()) {
                                xBottomRight = quadT.xDeltaAxis;
                                yBottomRight = quadT.yDeltaAxis;
                            }
                            mCaptureFrameObserver.setBuiltinTransformParameters(reset, mirror,
                                    xTopLeft, yTopLeft, xTopRight, yTopRight,
                                    xBottomLeft, yBottomLeft, xBottomRight, yBottomRight);
                        }
                    }
                    // Returns OK for any QuadTransformParams, even without a capture observer.
                    return QResult.OK;
                }
            break;

            default:
                return QResult.NotImplemented;
        }
        return QResult.InvalidArgs;
    }

    /**
     * Filters bound to one capture device through the video filter manager. They stay with that
     * device (not dynamic), unlike the per-stream options of the video stream manager. A value of
     * the wrong type returns InvalidArgs, an unhandled option type NotImplemented.
     */
    @Override
    public QResult setDeviceBoundOption(String deviceID, Constants.PanoOptionType option,
                                        Object value) {
        switch (option) {
            case FaceBeautify:
                if (value instanceof FaceBeautifyParams) {
                    return mVideoFilterMgr.setFaceBeautify((FaceBeautifyParams) value, deviceID,
                            false);
                }
                break;
            case PanoOptionBuiltinTransform:
                if (value instanceof BuiltinTransformParams) {
                    return mVideoFilterMgr.setBuiltinTransform((BuiltinTransformParams) value,
                            deviceID, false);
                }
                break;
            case VideoQuadTransform:
                if (value instanceof QuadTransformParams) {
                    return mVideoFilterMgr.setQuadTransform((QuadTransformParams) value, deviceID,
                            false);
                }
                break;
            case VideoBrightnessAdjuster:
                if (value instanceof VideoBrightnessParams) {
                    return mVideoFilterMgr.setVideoBrightness((VideoBrightnessParams) value,
                            deviceID, false);
                }
                break;
            default:
                return QResult.NotImplemented;
        }
        return QResult.InvalidArgs;
    }

    /**
     * Only the external texture filter can be bound to a device; a null processor removes it.
     * The audio processors have no per-device path and return NotImplemented. A processor of the
     * wrong type, or a filter without an RtcVideoTextureFilterConfig, returns Failed.
     */
    @Override
    public QResult setDeviceBoundMediaProcessor(String deviceID, Constants.MediaProcessorType type,
                                                Object processor, Object config) {
        if (type != Constants.MediaProcessorType.VideoTexturePreprocessor) {
            return QResult.NotImplemented;
        }
        if (processor instanceof RtcVideoTextureFilter
                && config instanceof RtcVideoTextureFilterConfig) {
            return mVideoFilterMgr.setLocalVideoFilter((RtcVideoTextureFilter) processor,
                    (RtcVideoTextureFilterConfig) config, deviceID, false);
        } else if (processor == null) {
            // Removal passes a default config so the filter manager gets a non-null config.
            return mVideoFilterMgr.setLocalVideoFilter(null, new RtcVideoTextureFilterConfig(),
                    deviceID, false);
        }
        return QResult.Failed;
    }

    @Override
    public QResult snapshotVideo(String outputDir, long userId, RtcSnapshotVideoOption option) {
        // The output format value and mirror flag from the option go to native with the target
        // user and directory.
        return QResult.valueOf(snapshotVideo(mNativeHandle, outputDir, userId,
                option.format.getValue(), option.mirror));
    }

    /**
     * Writes into the app's external files "data" folder, or a private "data" folder when there is
     * none or write permission is denied. The file name is fixed, so every dump targets the same
     * path.
     */
    @Override
    public QResult startAudioDump(long maxDumpSize) {
        Context context = GlobalRef.applicationContext;
        File extPath = context.getExternalFilesDir("data");
        if (extPath == null || (PackageManager.PERMISSION_DENIED == context.getPackageManager()
                .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getPackageName()))) {
            extPath = context.getDir("data", Context.MODE_PRIVATE);
        }

        String fileName = extPath.getAbsolutePath();
        fileName = fileName + "/pano_audio.dump";
        return QResult.valueOf(startAudioDump(mNativeHandle, fileName, maxDumpSize));
    }

    @Override
    public QResult stopAudioDump() {
        return QResult.valueOf(stopAudioDump(mNativeHandle));
    }

    @Override
    public QResult  setAudioEqualization(Constants.AudioEqualizationMode option) {
        return QResult.valueOf(setAudioEqualization(mNativeHandle, option.getValue()));
    }

    @Override
    public QResult  setAudioReverb(Constants.AudioReverbMode option) {
        return QResult.valueOf(setAudioReverb(mNativeHandle, option.getValue()));
    }

    @Override
    public QResult setAudioEarMonitoring(boolean enabled) {
        // Goes through setOption, so it uses the same Boolean option path as the other toggles.
        return setOption(Constants.PanoOptionType.EnableAudioEarMonitoring, enabled);
    }

    @Override
    public QResult  setVideoFrameRate(Constants.VideoFrameRateType type) {
        return QResult.valueOf(setVideoFrameRate(mNativeHandle, type.getValue()));
    }

    public QResult  setVideoCodecType(Constants.VideoCodecType type) {
        return QResult.valueOf(setVideoCodecType(mNativeHandle, type.getValue()));
    }

    @Override
    public QResult enableUploadDebugLogs(boolean onoff) {
        return setOption(Constants.PanoOptionType.EnableUploadDebugLogs, onoff);
    }

    @Override
    public QResult enableUploadAudioDump(boolean onoff) {
        return setOption(Constants.PanoOptionType.EnableUploadAudioDump, onoff);
    }

    @Override
    public QResult sendFeedback(FeedbackInfo info) {
        // Each feedback field is passed to native separately, with the type given as its int
        // value.
        return QResult.valueOf(sendFeedback(mNativeHandle, info.type.getValue(),
                info.productName, info.description, info.contact, info.extraInfo, info.uploadLogs));
    }

    @Override
    public QResult sendAudioControlMessage(byte[] message) {
        return QResult.valueOf(sendAudioControlMessage(mNativeHandle, message));
    }

    @Override
    public DeviceRating queryDeviceRating() {
        // The native int is mapped by ToDeviceRating.
        return ToDeviceRating(queryDeviceRating(mNativeHandle));
    }

    @Override
    public QResult setParameters(String parameters) {
        return QResult.valueOf(setParameters(mNativeHandle, parameters));
    }

    @Override
    public QResult callout(String callout, boolean ringing) {
        return QResult.valueOf(callout(mNativeHandle, callout, ringing));
    }

    @Override
    public QResult dropCall(String callout) {
        return QResult.valueOf(dropCall(mNativeHandle, callout));
    }

    @Override
    public String getSdkVersion() {
        return mSdkVersion;
    }

    @Override
    public long getNativeHandle() {
        return mNativeHandle;
    }

    @Override
    public RtcWhiteboard getWhiteboard() {
        return mWhiteboard;
    }

    /**
     * Only whiteboards already made (the default one and those switched to) are found; null
     * otherwise.
     */
    @Override
    public RtcWhiteboard getWhiteboardById(String whiteboardId) {
        return mWhiteboardMap.get(whiteboardId);
    }

    /**
     * Switches natively first; on failure the current whiteboard stays as it was. On success an
     * existing map entry is reused, else a new whiteboard with the cache path is made and stored
     * under the id.
     */
    @Override
    public QResult switchWhiteboard(String whiteboardId) {
        QResult ret = QResult.valueOf(switchWhiteboard(mNativeHandle, whiteboardId));
        if (ret != QResult.OK) {
            return ret;
        }

        mWhiteboard = mWhiteboardMap.get(whiteboardId);
        if (null == mWhiteboard) {
            RtcWhiteboardImpl whiteboard = new RtcWhiteboardImpl(mNativeHandle, whiteboardId);
            setupWhiteboard(whiteboard);
            mWhiteboardMap.put(whiteboardId, whiteboard);
            mWhiteboard = whiteboard;
        }

        return QResult.OK;
    }

    @Override
    public PanoAnnotationManager getAnnotationMgr() {
        return mAnnotationMgr;
    }

    @Override
    public PanoAnnotation getAnnotationById(String annotationId) {
        return mAnnotationMgr.getAnnotationById(annotationId);
    }

    @Override
    public RtcAudioMixingMgr getAudioMixingMgr() {
        return mAudioMixingMgr;
    }

    @Override
    public RtcNetworkManager getNetworkManager() {
        return mNetworkMgr;
    }

    @Override
    public RtcExternalAudioRecorder getExternalAudioRecorder() {
        return mExAudioRecorder;
    }

    @Override
    public RtcExternalAudioPlayer getExternalAudioPlayer() {
        return mExAudioPlayer;
    }

    @Override
    public RtcVideoStreamManager getVideoStreamManager() {
        return mVideoStreamMgr;
    }

    @Override
    public RtcVideoDeviceManager getVideoDeviceManager() {
        return mVideoDeviceMgr;
    }

    @Override
    public RtcAudioDeviceManager getAudioDeviceManager() {
        return mAudioDeviceMgr;
    }

    @Override
    public RtcMessageService getMessageService() {
        return mMessageService;
    }

    @Override
    public RtcRemoteController getRemoteController() {
        return mRemoteController;
    }

    @Override
    public RtcGroupManager getGroupManager() {
        return mGroupMgr;
    }

    public QResult sendMessage(long userId, byte[] msg) {
        // The target user and raw bytes go straight to native; the result code is wrapped.
        int ret = sendMessage(mNativeHandle, userId, msg);
        return QResult.valueOf(ret);
    }

    public QResult broadcastMessage(byte[] msg) {
        int ret = broadcastMessage(mNativeHandle, msg);
        return QResult.valueOf(ret);
    }

    //endregion

    //region Internal tools

    private QResult doJoinChannel(String channelId, long userId) {
        int ret = joinChannel(mNativeHandle, channelId, userId, mChannelConfig);
        QResult result = QResult.valueOf(ret);
        if (result == QResult.OK) {
            if (mAudioDeviceManager != null) {
                mAudioDeviceManager.start(AudioDeviceManager.DEVICE_SPEAKERPHONE, false, this, mDocshow.getAudioMode());
            }
            // add the local video stream
            RtcVideoStreamMgrImpl.StreamInfo stream = new RtcVideoStreamMgrImpl.StreamInfo();
            stream.streamId = 0;
            mVideoStreamMgr.addStream(stream.streamId, stream);
        } else {
            // A rejected request is reported through the same confirm path as an asynchronous
            // failure, which also runs its cleanup and tells the app.
            onChannelJoinConfirm(ret);
        }
        return result;
    }

    /**
     * Stops the manager and drops the reference, so later calls see null and skip it.
     */
    private void releaseAudioDeviceManager() {
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
            mAudioDeviceManager = null;
        }
    }

    /**
     * Compares each known key of the server JSON with mDocshow, writes changes into it, and
     * afterwards stores the settings and pushes a new native config if any change needs one. On a
     * JSON error earlier keys stay changed in memory but are neither stored nor pushed.
     */
    private void parseDocshowSettings(String dshow) {
        boolean needUpdateDocshow = false;
        try {
            JSONObject jdocshow = new JSONObject(dshow);
            if (jdocshow.has("audio")) {
                JSONObject jaudio = jdocshow.getJSONObject("audio");
                if (jaudio.has("aecType")) {
                    int aecType = jaudio.getInt("aecType");
                    // An aec change is always stored, but it only forces an update while the user
                    // left aec at Default, since otherwise the user's type replaces it in
                    // getRtcAndroidConfig.
                    if (aecType != mDocshow.getAudioAecType()) {
                        if (mUserAudioAecType == Constants.AudioAecType.Default) {
                            needUpdateDocshow = true;
                        }
                        mDocshow.setAudioAecType(aecType);
                    }
                }
                if (jaudio.has("sAecType")) {
                    int sAecType = jaudio.getInt("sAecType");
                    if (sAecType != mDocshow.getAudioSoftAecType()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioSoftAecType(sAecType);
                    }
                }
                if (jaudio.has("agcType")) {
                    int agcType = jaudio.getInt("agcType");
                    if (agcType != mDocshow.getAudioAgcType()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioAgcType(agcType);
                    }
                }
                if (jaudio.has("nsType")) {
                    int nsType = jaudio.getInt("nsType");
                    if (nsType != mDocshow.getAudioNsType()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioNsType(nsType);
                    }
                }
                if (jaudio.has("nsLvl")) {
                    int nsLvl = jaudio.getInt("nsLvl");
                    if (nsLvl != mDocshow.getAudioNsLevel()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioNsLevel(nsLvl);
                    }
                }
                if (jaudio.has("audioMode")) {
                    int audioMode = jaudio.getInt("audioMode");
                    if (audioMode != mDocshow.getAudioMode()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioMode(audioMode);
                        // The audio mode change is applied to the running audio device manager
                        // straight away, not only through the native config.
                        mAudioDeviceManager.setAudioMode(audioMode);
                    }
                }
                if (jaudio.has("capType")) {
                    int audioSource = jaudio.getInt("capType");
                    if (audioSource != mDocshow.getAudioSource()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioSource(audioSource);
                    }
                }
                if (jaudio.has("plyType")) {
                    int audioStream = jaudio.getInt("plyType");
                    if (audioStream != mDocshow.getAudioStream()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioStream(audioStream);
                    }
                }
                if (jaudio.has("ioAPI")) {
                    int audioLayer = jaudio.getInt("ioAPI");
                    if (audioLayer != mDocshow.getAudioLayer()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioLayer(audioLayer);
                    }
                }
                if (jaudio.has("nearNG")) {
                    int nearNG = jaudio.getInt("nearNG");
                    if (nearNG != mDocshow.getAudioNearNG()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioNearNG(nearNG);
                    }
                }
                if (jaudio.has("farNG")) {
                    int farNG = jaudio.getInt("farNG");
                    if (farNG != mDocshow.getAudioFarNG()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioFarNG(farNG);
                    }
                }
                if (jaudio.has("nearPreG")) {
                    float nearPreG = (float) jaudio.getDouble("nearPreG");
                    if (nearPreG != mDocshow.getAudioNearPreG()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioNearPreG(nearPreG);
                    }
                }
                if (jaudio.has("farPreG")) {
                    float farPreG = (float) jaudio.getDouble("farPreG");
                    if (farPreG != mDocshow.getAudioFarPreG()) {
                        needUpdateDocshow = true;
                        mDocshow.setAudioFarPreG(farPreG);
                    }
                }
            }
            if (jdocshow.has("video")) {
                JSONObject jvideo = jdocshow.getJSONObject("video");
                if (jvideo.has("hw.h264.encoder")) {
                    String videoHwEncoderFlag = jvideo.getString("hw.h264.encoder");
                    // A changed flag is always stored, but only "true" or "false" that differs
                    // from the user's flag forces an update. For example stored "true", server
                    // "false", user flag true: update; with user flag false it is stored without
                    // an update.
                    if (!videoHwEncoderFlag.equals(mDocshow.getVideoHwEncoderFlag())) {
                        if (videoHwEncoderFlag.equals("true") || videoHwEncoderFlag.equals(
                                "false")) {
                            boolean hw_encoder = videoHwEncoderFlag.equals("true");
                            if (hw_encoder != mUserVideoHwEncoderFlag)
                                needUpdateDocshow = true;
                        }
                        mDocshow.setVideoHwEncoderFlag(videoHwEncoderFlag);
                    }
                }
                if (jvideo.has("hw.h264.decoder")) {
                    String videoHwDecoderFlag = jvideo.getString("hw.h264.decoder");
                    if (!videoHwDecoderFlag.equals(mDocshow.getVideoHwDecoderFlag())) {
                        if (videoHwDecoderFlag.equals("true") || videoHwDecoderFlag.equals(
                                "false")) {
                            boolean hw_decoder = videoHwDecoderFlag.equals("true");
                            if (hw_decoder != mUserVideoHwDecoderFlag)
                                needUpdateDocshow = true;
                        }
                        mDocshow.setVideoHwDecoderFlag(videoHwDecoderFlag);
                    }
                }
                // AV1 settings force an update whenever they change, whatever the user's flags.
                if (jvideo.has("av1Enc")) {
                    int av1EncoderSetting = jvideo.getInt("av1Enc");
                    if (av1EncoderSetting != mDocshow.getAv1EncoderSetting()) {
                        mDocshow.setAv1EncoderSetting(av1EncoderSetting);
                        needUpdateDocshow = true;
                    }
                }
                if (jvideo.has("av1Dec")) {
                    int av1DecoderSetting = jvideo.getInt("av1Dec");
                    if (av1DecoderSetting != mDocshow.getAv1DecoderSetting()) {
                        mDocshow.setAv1DecoderSetting(av1DecoderSetting);
                        needUpdateDocshow = true;
                    }
                }
                if (jvideo.has("av1Freq")) {
                    int av1CpuFreq = jvideo.getInt("av1Freq");
                    if (av1CpuFreq != mDocshow.getAv1CpuFreq()) {
                        mDocshow.setAv1CpuFreq(av1CpuFreq);
                        needUpdateDocshow = true;
                    }
                }
                if (jvideo.has("av1Cores")) {
                    int av1CpuCores = jvideo.getInt("av1Cores");
                    if (av1CpuCores != mDocshow.getAv1CpuCores()) {
                        mDocshow.setAv1CpuCores(av1CpuCores);
                        needUpdateDocshow = true;
                    }
                }
            }
        } catch (JSONException e) {
            return;
        }

        // Persisted first, then a full native config is rebuilt from the updated settings.
        if (needUpdateDocshow) {
            mDocshow.store();
            updateAndroidConfig(mNativeHandle, getRtcAndroidConfig(mDocshow));
        }
    }

    /**
     * Builds the native Android config from the stored settings and the user's choices. A user aec
     * type is written into a copy, so the stored settings keep the server's value. Each hardware
     * codec needs the user flag, a stored flag other than "false" and a matching H264 device
     * codec.
     */
    private RtcAndroidConfig getRtcAndroidConfig(DocshowSettings docshow) {
        RtcAndroidConfig cfg = new RtcAndroidConfig();
        DocshowSettings ds = docshow;
        if (mUserAudioAecType != Constants.AudioAecType.Default) {
            ds = new DocshowSettings(docshow);
            ds.setAudioAecType(toRTCAudioAecType(mUserAudioAecType).getValue());
        }
        cfg.setContext(GlobalRef.applicationContext);
        EglBase.Context sharedContext = EglSharedContextHelper.getEglSharedContext();
        cfg.setEglSharedContext(sharedContext);
        String videoHwEncoderFlag = docshow.getVideoHwEncoderFlag();
        String videoHwDecoderFlag = docshow.getVideoHwDecoderFlag();
        boolean hw_encoder = mUserVideoHwEncoderFlag;
        boolean hw_decoder = mUserVideoHwDecoderFlag;
        // A stored "false" switches the codec off; a stored "true" does not switch it on when the
        // user flag is false.
        if (videoHwEncoderFlag.equals("false"))
            hw_encoder = false;
        if (videoHwDecoderFlag.equals("false"))
            hw_decoder = false;

        // For example a user flag true with stored "true" on a device without an H264 hardware
        // encoder gives false, and no encoder factory is set.
        hw_encoder = hw_encoder && VideoHwHelper.hasH264HwEncoder();
        if (hw_encoder) {
            cfg.setEncoderFactory(new DefaultVideoEncoderFactory(
                    sharedContext, false, cfg.isEnableH264HighProfile()));
        }
        hw_decoder = hw_decoder && VideoHwHelper.hasH264HwDecoder();
        if (hw_decoder)
            cfg.setDecoderFactory(new DefaultVideoDecoderFactory(sharedContext));
        // Reported as accelerated when either direction uses the hardware codec.
        cfg.setVideoCodecHwAcceleration((hw_encoder || hw_decoder));
        cfg.setUniqueID(DeviceUuid.getDeviceID(GlobalRef.applicationContext));
        cfg.setDocshowSettings(ds);
        return cfg;
    }

    /**
     * Off and Software map to their native values; Default and any other type give the native
     * default.
     */
    RTCAudioAecType toRTCAudioAecType(Constants.AudioAecType type) {
        RTCAudioAecType result = RTCAudioAecType.kAudioAecDefault;
        switch (type) {
            case Off:   result = RTCAudioAecType.kAudioAecOff; break;
            case Software:  result = RTCAudioAecType.kAudioAecSoftware; break;
            default:
                // do nothing
        }
        return result;
    }

    /**
     * Returns the first camera whose lens faces the requested way, or an empty string when none
     * matches, the platform is older than Lollipop, there is no camera service, or camera access
     * fails. Cameras without a facing value never match.
     */
    private String getCameraId(boolean frontCamera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager manager = (CameraManager) GlobalRef.applicationContext.getSystemService(
                    Context.CAMERA_SERVICE);
            if (manager != null) {
                try {
                    String[] ids = manager.getCameraIdList();
                    for (String cameraId : ids) {
                        CameraCharacteristics characteristics =
                                manager.getCameraCharacteristics(cameraId);
                        Integer facing =
                                characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (facing != null
                                && (facing == CameraCharacteristics.LENS_FACING_FRONT && frontCamera
                                || facing == CameraCharacteristics.LENS_FACING_BACK && !frontCamera)) {
                            return cameraId;
                        }
                    }
                    return "";
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        return "";
    }

    //endregion

    //region Callback & Events

    @Override
    public void onChannelJoinConfirm(int result) {
        QResult qr = QResult.valueOf(result);
        PLogger.i(TAG, "RtcEngine.onChannelJoinConfirm: result=" + result +
                ", joined=" + mChannelJoined);
        mChannelJoined = (qr == QResult.OK);
        if (mChannelJoined) {
            try {
                if (!mWifiLock.isHeld()){
                    mWifiLock.acquire();
                }
            } catch (Exception e) {
                PLogger.e(TAG, "onChannelJoinConfirm, Error getting WIFI Lock: " + e.getMessage());
            }
        } else {
            // Resets native channel state after a failed join before the app is told, and undoes
            // what doJoinChannel added and started.
            leaveChannel(mNativeHandle);
            if (mVideoStreamMgr != null) {
                mVideoStreamMgr.removeStream(0);
            }
            if (mAudioDeviceManager != null) {
                mAudioDeviceManager.stop();
            }
        }
        if (mCallback != null) {
            mCallback.onChannelJoinConfirm(qr);
        }
    }

    /**
     * Channel ended from the native side. It resets the native channel, clears streams, stops the
     * audio device manager and releases the Wi-Fi lock before notifying the app.
     */
    @Override
    public void onChannelLeaveIndication(int result) {
        QResult reason = QResult.valueOf(result);
        PLogger.i(TAG, "RtcEngine.onChannelLeaveIndication: result=" + result +
                ", joined=" + mChannelJoined);
        leaveChannel(mNativeHandle);
        mChannelJoined = false;
        if (mVideoStreamMgr != null) {
            mVideoStreamMgr.clearForLeave();
        }
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
        }
        if (mWifiLock.isHeld()){
            mWifiLock.release();
        }
        if (mCallback != null) {
            mCallback.onChannelLeaveIndication(reason);
        }
    }

    @Override
    public void onChannelCountDown(long remain) {
        PLogger.i(TAG, "RtcEngine.onChannelCountDown: remain=" + remain);
        if (mCallback != null) {
            mCallback.onChannelCountDown(remain);
        }
    }

    @Override
    public void onUserJoinIndication(final long userId, final String userName) {
        if (mCallback != null) {
            mCallback.onUserJoinIndication(userId, userName);
        }
    }

    /**
     * Codes other than Expelled, Disconnected and DuplicateUserID are reported as Normal.
     */
    @Override
    public void onUserLeaveIndication(final long userId, int reason) {
        if (mCallback != null) {
            UserLeaveReason r = UserLeaveReason.Normal;
            if (reason == UserLeaveReason.Expelled.getValue())
                r = UserLeaveReason.Expelled;
            else if (reason == UserLeaveReason.Disconnected.getValue())
                r = UserLeaveReason.Disconnected;
            else if (reason == UserLeaveReason.DuplicateUserID.getValue())
                r = UserLeaveReason.DuplicateUserID;

            mCallback.onUserLeaveIndication(userId, r);
        }
    }

    @Override
    public void onUserAudioStart(long userId) {
        if (mCallback != null) {
            mCallback.onUserAudioStart(userId);
        }
    }

    @Override
    public void onUserAudioStop(long userId) {
        if (mCallback != null) {
            mCallback.onUserAudioStop(userId);
        }
    }

    @Override
    public void onUserAudioSubscribe(long userId, int result) {
        if (mCallback != null) {
            mCallback.onUserAudioSubscribe(userId, ToMediaSubscribeResult(result));
        }
    }

    @Override
    public void onUserVideoStart(long userId, int maxProfile) {
        if (mCallback != null) {
            // A profile value with no matching enum is reported as HD720P.
            VideoProfileType profile = ToVideoProfileType(maxProfile);
            mCallback.onUserVideoStart(userId, profile);
        }
    }

    @Override
    public void onUserVideoStop(long userId) {
        if (mCallback != null) {
            mCallback.onUserVideoStop(userId);
        }
    }

    @Override
    public void onUserVideoSubscribe(long userId, int result) {
        if (mCallback != null) {
            mCallback.onUserVideoSubscribe(userId, ToMediaSubscribeResult(result));
        }
    }

    @Override
    public void onUserAudioMute(long userId) {
        if (mCallback != null) {
            mCallback.onUserAudioMute(userId);
        }
    }

    @Override
    public void onUserAudioUnmute(long userId) {
        if (mCallback != null) {
            mCallback.onUserAudioUnmute(userId);
        }
    }

    @Override
    public void onUserVideoMute(long userId) {
        if (mCallback != null) {
            mCallback.onUserVideoMute(userId);
        }
    }

    @Override
    public void onUserVideoUnmute(long userId) {
        if (mCallback != null) {
            mCallback.onUserVideoUnmute(userId);
        }
    }

    @Override
    public void onUserScreenStart(long userId) {
        if (mCallback != null) {
            mCallback.onUserScreenStart(userId);
        }
    }

    @Override
    public void onUserScreenStop(long userId) {
        if (mCallback != null) {
            mCallback.onUserScreenStop(userId);
        }
    }

    @Override
    public void onUserScreenSubscribe(long userId, int result) {
        if (mCallback != null) {
            mCallback.onUserScreenSubscribe(userId, ToMediaSubscribeResult(result));
        }
    }

    @Override
    public void onUserScreenMute(long userId) {
        if (mCallback != null) {
            mCallback.onUserScreenMute(userId);
        }
    }

    @Override
    public void onUserScreenUnmute(long userId) {
        if (mCallback != null) {
            mCallback.onUserScreenUnmute(userId);
        }
    }

    /**
     * Goes to the remote controller only; the app is not told.
     */
    @Override
    public void onUserScreenResolutionChanged(long userId, int width, int height) {
        if (mRemoteController != null) {
            mRemoteController.onUserScreenResolutionChanged(userId, width, height);
        }
    }

    @Override
    public void onWhiteboardAvailable() {
        PLogger.i(TAG, "RtcEngine.onWhiteboardAvailable");
        if (mCallback != null) {
            mCallback.onWhiteboardAvailable();
        }
    }

    @Override
    public void onWhiteboardUnavailable() {
        PLogger.i(TAG, "RtcEngine.onWhiteboardUnavailable");
        if (mCallback != null) {
            mCallback.onWhiteboardUnavailable();
        }
    }

    @Override
    public void onWhiteboardStart() {
        PLogger.i(TAG, "RtcEngine.onWhiteboardStart");
        if (mCallback != null) {
            mCallback.onWhiteboardStart();
        }
    }

    @Override
    public void onWhiteboardStop() {
        PLogger.i(TAG, "RtcEngine.onWhiteboardStop");
        if (mCallback != null) {
            mCallback.onWhiteboardStop();
        }
    }

    @Override
    public void onWhiteboardStart(String whiteboardId) {
        PLogger.i(TAG, "RtcEngine.onWhiteboardStart " + whiteboardId);
        if (mCallback != null) {
            mCallback.onWhiteboardStart(whiteboardId);
        }
    }

    /**
     * The app hears of the stop first; then the matching whiteboard, if one was made, is closed.
     */
    @Override
    public void onWhiteboardStop(String whiteboardId) {
        PLogger.i(TAG, "RtcEngine.onWhiteboardStop " + whiteboardId);
        if (mCallback != null) {
            mCallback.onWhiteboardStop(whiteboardId);
        }

        RtcWhiteboardImpl whiteboard = mWhiteboardMap.get(whiteboardId);
        if (whiteboard != null) {
            whiteboard.close();
        }
    }

    @Override
    public void onFirstAudioDataReceived(long userId) {
        if (mCallback != null) {
            mCallback.onFirstAudioDataReceived(userId);
        }
    }

    @Override
    public void onFirstVideoDataReceived(long userId) {
        if (mCallback != null) {
            mCallback.onFirstVideoDataReceived(userId);
        }
    }

    @Override
    public void onFirstScreenDataReceived(long userId) {
        if (mCallback != null) {
            mCallback.onFirstScreenDataReceived(userId);
        }
    }

    @Override
    public void onFirstVideoFrameRendered(long userId) {
        if (mCallback != null) {
            mCallback.onFirstVideoFrameRendered(userId);
        }
    }

    @Override
    public void onFirstScreenFrameRendered(long userId) {
        if (mCallback != null) {
            mCallback.onFirstScreenFrameRendered(userId);
        }
    }

    @Override
    public void onAudioDeviceStateChanged(String deviceId, int deviceType, int deviceState) {
        if (mCallback != null) {
            mCallback.onAudioDeviceStateChanged(deviceId, ToAudioDeviceType(deviceType),
                    ToAudioDeviceState(deviceState));
        }
    }

    @Override
    public void onVideoDeviceStateChanged(String deviceId, int deviceType, int deviceState) {
        if (mCallback != null) {
            mCallback.onVideoDeviceStateChanged(deviceId, ToVideoDeviceType(deviceType),
                    ToVideoDeviceState(deviceState));
        }
    }

    @Override
    public void onVideoCaptureStateChanged(String deviceId, int state) {
        if (mCallback != null) {
            mCallback.onVideoCaptureStateChanged(deviceId, ToVideoCaptureState(state));
        }
    }

    @Override
    public void onMessage(long userId, byte[] data) {
        if (mCallback != null) {
        }
    }

    /**
     * Maps 0 to Reconnecting, 1 to Success and 2 or any other code to Failed. The stream manager
     * and the app are both notified only when an app callback is set.
     */
    @Override
    public void onChannelFailover(int state) {
        PLogger.i(TAG, "RtcEngine.onChannelFailover, state=" + state);
        if (mCallback != null) {
            FailoverState fs = FailoverState.Failed;
            switch (state) {
                case 0:
                    fs = FailoverState.Reconnecting;
                    break;

                case 1:
                    fs = FailoverState.Success;
                    break;

                case 2:
                    fs = FailoverState.Failed;
                    break;

                default:
                    //do nothing
            }
            mVideoStreamMgr.notifyChannelFailover(fs);
            mCallback.onChannelFailover(fs);
        }
    }

    @Override
    public void onActiveSpeakerListUpdated(final long[] userIds) {
        if (mCallback != null) {
            mCallback.onActiveSpeakerListUpdated(userIds);
        }
    }

    /**
     * Maps 0 to Started and every other state to Finished, and reports it to the mixing manager
     * rather than to the app.
     */
    @Override
    public void onAudioMixingStateChanged(long taskId, int state) {
        PLogger.i(TAG, "RtcEngine.onAudioMixingStateChanged, taskId=" +
                taskId + " state=" + state);
        if (mAudioMixingMgr != null) {
            AudioMixingState s = AudioMixingState.Started;
            switch (state) {
                case 0:
                    s = AudioMixingState.Started;
                    break;

                default:
                    s = AudioMixingState.Finished;
                    break;
            }
            mAudioMixingMgr.onAudioMixingStateChanged(taskId, s);
        }
    }

    @Override
    public void onVideoSnapshotCompleted(boolean succeed, long userId, String filename) {
        PLogger.i(TAG, "RtcEngine.onVideoSnapshotCompleted" +
                ", succeed=" + succeed +
                " userId=" + userId + " filename=" + filename);
        if (mCallback != null) {
            mCallback.onVideoSnapshotCompleted(succeed, userId, filename);
        }
    }

    @Override
    public void onNetworkQuality(long uid, int quality) {
        if (mCallback != null) {
            // The raw quality int is turned into a rating by RtcNetworkMgrImpl.
            mCallback.onNetworkQuality(uid, RtcNetworkMgrImpl.ToQualityRating(quality));
        }
    }

    @Override
    public void onAudioStartResult(int result) {
        if (mCallback != null) {
            mCallback.onAudioStartResult(QResult.valueOf(result));
        }
    }

    @Override
    public void onVideoStartResult(int result) {
        if (mCallback != null) {
            mCallback.onVideoStartResult(QResult.valueOf(result));
        }
    }

    @Override
    public void onScreenStartResult(int result) {
        if (mCallback != null) {
            mCallback.onScreenStartResult(QResult.valueOf(result));
        }
    }

    /**
     * Server-sent settings JSON is applied through parseDocshowSettings.
     */
    @Override
    public void onProcessDocshowSettings(String dshow) {
        PLogger.i(TAG, "RtcEngine.onProcessDocshowSettings");
        parseDocshowSettings(dshow);
    }

    @Override
    public void onAudioDeviceChanged(int selectedAudioDevice,
                                     Set<Integer> availableAudioDevices) {
    }

    /**
     * Called by the network receiver; the new type goes to the native engine of the current
     * handle.
     */
    @Override
    public void onNetworkChanged(NetworkUtils.NetworkType type) {
        notifyNetworkChanged(mNativeHandle, type.getValue());
    }

    /**
     * Native reports levels to this engine; they reach the app only while an indicator is set.
     */
    @Override
    public void onUserAudioLevel(RtcAudioLevel level) {
        if (mAudioIndicator != null) {
            mAudioIndicator.onUserAudioLevel(level);
        }
    }

    @Override
    public void onEchoDelayChanged(int delay) {
        if (mAudioIndicator != null) {
            mAudioIndicator.onEchoDelayChanged(delay);
        }
    }

    //endregion

    //region Type transform
    static VideoProfileType ToVideoProfileType(int profile) {
        VideoProfileType profileType = VideoProfileType.HD720P;
        for (VideoProfileType prof : Constants.VideoProfileType.values()) {
            if (prof.getValue() == profile) {
                profileType = prof;
                break;
            }
        }
        return profileType;
    }

    private  AudioDeviceType ToAudioDeviceType(int type) {
        AudioDeviceType result = AudioDeviceType.Unknown;
        for (AudioDeviceType val : AudioDeviceType.values()) {
            if (val.getValue() == type) {
                result = val;
                break;
            }
        }
        return result;
    }

    private  AudioDeviceState ToAudioDeviceState(int state) {
        AudioDeviceState result = AudioDeviceState.Inactive;
        for (AudioDeviceState val : AudioDeviceState.values()) {
            if (val.getValue() == state) {
                result = val;
                break;
            }
        }
        return result;
    }

    private  VideoDeviceType ToVideoDeviceType(int type) {
        VideoDeviceType result = VideoDeviceType.Unknown;
        for (VideoDeviceType val : VideoDeviceType.values()) {
            if (val.getValue() == type) {
                result = val;
                break;
            }
        }
        return result;
    }

    private  VideoDeviceState ToVideoDeviceState(int state) {
        VideoDeviceState result = VideoDeviceState.Removed;
        for (VideoDeviceState val : VideoDeviceState.values()) {
            if (val.getValue() == state) {
                result = val;
                break;
            }
        }
        return result;
    }

    static VideoCaptureState ToVideoCaptureState(int state) {
        VideoCaptureState result = VideoCaptureState.Unknown;
        for (VideoCaptureState val : VideoCaptureState.values()) {
            if (val.getValue() == state) {
                result = val;
                break;
            }
        }
        return result;
    }

    /**
     * An unknown result code is reported as Success.
     */
    static MediaSubscribeResult ToMediaSubscribeResult(int result) {
        MediaSubscribeResult r = MediaSubscribeResult.Success;
        for (MediaSubscribeResult val : MediaSubscribeResult.values()) {
            if (val.getValue() == result) {
                r = val;
                break;
            }
        }
        return r;
    }

    /**
     * Unknown ratings read as Unavailable.
     */
    static DeviceRating ToDeviceRating(int rating) {
        DeviceRating result = DeviceRating.Unavailable;
        for (DeviceRating val : DeviceRating.values()) {
            if (val.getValue() == rating) {
                result = val;
                break;
            }
        }
        return result;
    }

    //endregion



    //region Native library
    @SuppressWarnings("JniMissingFunction")
    private native long createRtcEngine(Context context, RtcAndroidConfig cfg);
    @SuppressWarnings("JniMissingFunction")
    private native void destroyRtcEngine(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int initRtcEngine(long nativeHandle, RtcEngineConfigImpl cfg,
                                     RtcEngineCallbackImpl callback);

    @SuppressWarnings("JniMissingFunction")
    private native int updateAndroidConfig(long nativeHandle, RtcAndroidConfig docshow);

    @SuppressWarnings("JniMissingFunction")
    private native int joinChannel(long nativeHandle, String channelId, long userId,
                                   RtcChannelConfigImpl config);

    @SuppressWarnings("JniMissingFunction")
    private native int leaveChannel(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int startAudio(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int stopAudio(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int startAudioDeviceTest(long nativeHandle, String inputDevice,
                                            String outputDevice);

    @SuppressWarnings("JniMissingFunction")
    private native int stopAudioDeviceTest(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int setMicrophoneMuteStatus(long nativeHandle, boolean enable);

    @SuppressWarnings("JniMissingFunction")
    private native int setRecordDeviceVolume(long nativeHandle, int volume);

    @SuppressWarnings("JniMissingFunction")
    private native int getRecordDeviceVolume(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int setPlayoutDeviceVolume(long nativeHandle, int volume);

    @SuppressWarnings("JniMissingFunction")
    private native int getPlayoutDeviceVolume(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int getRecordingLevel(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int getPlayoutLevel(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int startVideo(long nativeHandle, ProxyVideoRender render,
                                  int profileType, boolean frontCamera);

    @SuppressWarnings("JniMissingFunction")
    private native int stopVideo(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int startPreview(long nativeHandle, VideoSink render,
                                    int profileType, boolean frontCamera);
    @SuppressWarnings("JniMissingFunction")
    private native int switchCamera(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int stopPreview(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int subscribeAudio(long nativeHandle, long userId);
    @SuppressWarnings("JniMissingFunction")
    private native int unsubscribeAudio(long nativeHandle, long userId);
    @SuppressWarnings("JniMissingFunction")
    private native int subscribeVideo(long nativeHandle, long userId,
                                      ProxyVideoRender render, int profileType);

    @SuppressWarnings("JniMissingFunction")
    private native int unsubscribeVideo(long nativeHandle, long userId);

    @SuppressWarnings("JniMissingFunction")
    private native int muteAudio(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int unmuteAudio(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int muteVideo(long nativeHandle);
    @SuppressWarnings("JniMissingFunction")
    private native int unmuteVideo(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int subscribeScreen(long nativeHandle, long userId, VideoSink render);
    @SuppressWarnings("JniMissingFunction")
    private native int unsubscribeScreen(long nativeHandle, long userId);

    @SuppressWarnings("JniMissingFunction")
    private native int snapshotVideo(long nativeHandle, String outputDir,
                                     long userId, int format, boolean mirror);

    @SuppressWarnings("JniMissingFunction")
    private native int setBoolOption(long nativeHandle, int option, boolean enabled);

    @SuppressWarnings("JniMissingFunction")
    private native int setIntOption(long nativeHandle, int option, int value);

    @SuppressWarnings("JniMissingFunction")
    private native int startAudioDump(long nativeHandle, String fileName, long maxDumpSize);

    @SuppressWarnings("JniMissingFunction")
    private native int stopAudioDump(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int setAudioEqualization(long nativeHandle, int mode);

    @SuppressWarnings("JniMissingFunction")
    private native int setAudioReverb(long nativeHandle, int mode);

    @SuppressWarnings("JniMissingFunction")
    private native int setAudioProfile(long nativeHandle, int sampleRate,
                                       int channel, int quality);

    @SuppressWarnings("JniMissingFunction")
    private native int setVideoFrameRate(long nativeHandle, int frameRateType);

    @SuppressWarnings("JniMissingFunction")
    private native int setVideoCodecType(long nativeHandle, int videoCodecType);

    @SuppressWarnings("JniMissingFunction")
    private native int sendFeedback(long nativeHandle, int type, String productName, String description,
                                    String contact, String extraInfo, boolean uploadLogs);

    @SuppressWarnings("JniMissingFunction")
    private native int setMediaStatsObserver(long nativeHandle, RtcJsonStatsObserver observer);

    @SuppressWarnings("JniMissingFunction")
    private native int setAudioIndication(long nativeHandle, RtcAudioIndication indication);

    @SuppressWarnings("JniMissingFunction")
    private native int setAudioIndicationWithInterval(long nativeHandle, RtcAudioIndication indication,
                                                      int interval);

    @SuppressWarnings("JniMissingFunction")
    private native int setMediaProcessor(long nativeHandle, int type,
                                          RtcAudioExProcessor processor);

    @SuppressWarnings("JniMissingFunction")
    private native int setParameters(long nativeHandle, String parameters);

    @SuppressWarnings("JniMissingFunction")
    private native int switchWhiteboard(long nativeHandle, String whiteboardId);

    @SuppressWarnings("JniMissingFunction")
    private native int sendStringMessage(long nativeHandle, long toUserId, String msg);

    @SuppressWarnings("JniMissingFunction")
    private native int sendMessage(long nativeHandle, long toUserId, byte[] msg);

    @SuppressWarnings("JniMissingFunction")
    private native int broadcastStringMessage(long nativeHandle, String msg);

    @SuppressWarnings("JniMissingFunction")
    private native int broadcastMessage(long nativeHandle, byte[] msg);

    @SuppressWarnings("JniMissingFunction")
    private native int startScreen(long nativeHandle, int captureFps, int maxWidth, int maxHeight);

    @SuppressWarnings("JniMissingFunction")
    private native int stopScreen(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int updateScreenConfig(long nativeHandle, int captureFps, int maxWidth,
                                          int maxHeight);

    @SuppressWarnings("JniMissingFunction")
    private native int sendAudioControlMessage(long nativeHandle, byte[] message);

    @SuppressWarnings("JniMissingFunction")
    private native int queryDeviceRating(long nativeHandle);

    @SuppressWarnings("JniMissingFunction")
    private native int callout(long nativeHandle, String callout, boolean ringing);

    @SuppressWarnings("JniMissingFunction")
    private native int dropCall(long nativeHandle, String callout);

    @SuppressWarnings("JniMissingFunction")
    private native String nativeGetSdkVersion();

    @SuppressWarnings("JniMissingFunction")
    private native void notifyNetworkChanged(long nativeHandle, int networkType);

    /**
     * Static natives need no engine handle, so the constructor and initialize can call them around
     * engine creation.
     */
    @SuppressWarnings("JniMissingFunction")
    private static native void setAndroidInfo(String release, String model,
                                              String manufacturer, String board);

    @SuppressWarnings("JniMissingFunction")
    private static native void updateNetworkType(int networkType);

    /**
     * Catches only UnsatisfiedLinkError, logs it and returns false; any other error propagates.
     */
    private static boolean loadNativeLibrary() {
        boolean loaded = true;
        try {
            System.loadLibrary("panortc");
        } catch (UnsatisfiedLinkError err) {
            loaded = false;
            Log.e(TAG, "Failed to load native library: panortc, e=" + err);
            err.printStackTrace();
        }
        return loaded;
    }

    /**
     * Loads the library at most once after a success; after a failure each call tries again.
     */
    public static boolean initNativeLibs() {
        if (!sNativeInited) {
            sNativeInited = loadNativeLibrary();
        }
        return sNativeInited;
    }
    //endregion

    //region        external video source capturer features
    private QResult setDefaultVideoCapturerFilter(IVideoFrameFilter filter) {
        String device = mVideoStreamMgr.getCaptureDevice(0);
        CocoNativeCapturerObserver.setFilter(filter, device);
        return QResult.OK;
    }

    /**
     * Returns Failed once the capture observer has been released, for example after doDestroy.
     */
    private QResult setExternalVideoCapturerFilter(RtcVideoTextureFilter filter,
                                                   Constants.TextureType type, boolean withYuv) {
        if (mCaptureFrameObserver != null) {
            mCaptureFrameObserver.setExternalFilter(filter, type, withYuv);
            return QResult.OK;
        }
        return QResult.Failed;
    }
    //endregion
}
