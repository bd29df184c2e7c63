/*
 * Bridges a native engine to Android: the static init loads the "panortc" library, sets up
 * logging, the cache directory and device details, then calls initNative once per process. Native
 * code then builds instances with a handle; each constructor binds an audio device manager and
 * external audio player to that handle, loads the saved audio mode and registers a connectivity
 * receiver that forwards changes to native. The join and leave hooks start and stop the audio
 * device manager, and destroy unregisters the receiver and drops both helpers.
 */
package com.welvavia.rtc.impl;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;

import java.io.File;

import com.welvavia.rtc.audio.AudioDeviceManager;
import com.welvavia.rtc.base.annotation.CalledByNative;
import com.welvavia.rtc.base.util.DeviceUuid;
import com.welvavia.rtc.base.util.NetworkChangeObserver;
import com.welvavia.rtc.base.util.NetworkChangeReceiver;
import com.welvavia.rtc.base.util.NetworkUtils;
import com.welvavia.rtc.base.util.SystemUtils;

public class UnityWrapper {

    private static final String TAG = "UnityWrapper";

    private RtcAudioDeviceMgrImpl mAudioDeviceMgr;
    private ExternalAudioPlayerImpl mExAudioPlayer;
    private long mNativeHandle;

    /**
     * Set only after initNative runs, so a failed library load leaves it false and a later init
     * call retries.
     */
    private static boolean mHasInit = false;
    /**
     * Application context shared by every instance; the constructor and the other methods read it,
     * so init must succeed before native code creates an instance.
     */
    private static Context mContext;

    private boolean mExAudioPlayerEnableStatus = false;
    private int mAudioMode = AudioManager.MODE_IN_COMMUNICATION;

    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * Returns -1 for a null context, -2 when the library cannot be loaded, and 0 on success or
     * when already initialized.
     */
    public static int init(Context context) {
        if (context == null) {
            return -1;
        }

        if (mHasInit) {
            return 0;
        }

        mContext = context.getApplicationContext();
        GlobalRef.init(mContext);
        com.welvavia.coco.impl.GlobalRef.init(mContext);

        // UnsatisfiedLinkError is an Error rather than an Exception, so it is named explicitly to
        // turn a missing library into the -2 result.
        try {
            System.loadLibrary("panortc");
        } catch (Exception | UnsatisfiedLinkError e) {
            return -2;
        }
        PLogger.initLogger(mContext);
        SystemUtils.checkSelfPermission(mContext);
        setupDefaultCachePath(mContext);

        setAndroidInfo(Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER, Build.BOARD);

        initNative(mContext, DeviceUuid.getDeviceID(GlobalRef.applicationContext));
        mHasInit = true;
        return 0;
    }

    /**
     * Called from native code with its handle; all helpers created here share that handle.
     */
    @CalledByNative
    public UnityWrapper(long handle) {
        mNativeHandle = handle;
        mAudioDeviceMgr = new RtcAudioDeviceMgrImpl(mNativeHandle);

        mExAudioPlayer = new ExternalAudioPlayerImpl(mNativeHandle);
        loadEngineSettings();

        setupNetworkChangeReceiver(mContext);
        // Pushes the current network type once, so native code has a value before any connectivity
        // broadcast arrives.
        updateNetworkType();
    }

    @CalledByNative
    public void beforeJoinChannel() {
        updateNetworkType();
    }

    @CalledByNative
    public void afterJoinChannel() {
        // The null check makes the call do nothing after destroy has cleared the manager.
        if (mAudioDeviceMgr != null) {
            mExAudioPlayerEnableStatus = mExAudioPlayer.getEnableStatus();
            // the external audio player takes over the audio mode when enabled
            int audioMode = mExAudioPlayerEnableStatus ? -1 : mAudioMode;
            mAudioDeviceMgr.start(AudioDeviceManager.DEVICE_SPEAKERPHONE, audioMode);
        }
    }

    @CalledByNative
    public void leaveChannel() {
        if (mAudioDeviceMgr != null) {
            mAudioDeviceMgr.stop();
        }
    }

    @CalledByNative
    public void setLoudspeakerStatus(boolean enable) {
        mAudioDeviceMgr.setLoudspeakerStatus(enable);
    }

    @CalledByNative
    public boolean isLoudspeakerOn() {
        return mAudioDeviceMgr.isLoudspeakerOn();
    }

    @CalledByNative
    public String getAudioDumpFilePath() {
        // Uses the external "data" directory unless it is unavailable or write permission is
        // denied, in which case the private "data" directory is used; the result ends in
        // "/pano_audio.dump".
        File extPath = mContext.getExternalFilesDir("data");
        if (extPath == null || PackageManager.PERMISSION_DENIED ==
        	mContext.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        	mContext.getPackageName())) {
        	extPath = mContext.getDir("data", Context.MODE_PRIVATE);
        }

        String fileName = extPath.getAbsolutePath();
        fileName += "/pano_audio.dump";
        return fileName;
    }

    @CalledByNative
    public void destroy() {
        if (mNetworkChangeReceiver != null) {
            mContext.unregisterReceiver(mNetworkChangeReceiver);
        }
        mAudioDeviceMgr.releaseDeviceManager();
        mAudioDeviceMgr = null;
        mExAudioPlayer = null;
        // The network observer reads this field at callback time, so a callback after destroy
        // passes 0.
        mNativeHandle = 0;
    }

    private void updateNetworkType() {
        NetworkUtils.NetworkType type = NetworkUtils.getConnectivityStatus(GlobalRef.applicationContext);
        updateNetworkType(type.getValue());
    }

    private static native void initNative(Context context, String deviceID);

    private static native void updateNetworkType(int type);
    /**
     * Unlike the static updateNetworkType, this call passes the instance handle so the change
     * reaches that engine.
     */
    private native void notifyNetworkChanged(long nativeHandle, int networkType);

    private static native void setAndroidInfo(String androidVersion, String androidModel,
                                              String androidManufacturer, String androidBoard);

    /**
     * Chooses the external cache unless it is null or write permission is denied, then creates a
     * "mango" subfolder one level below it.
     */
    private static void setupDefaultCachePath(Context context) {
        File extPath = context.getExternalCacheDir();
        if (extPath == null || PackageManager.PERMISSION_DENIED ==
                context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getPackageName())) {
            extPath = context.getCacheDir();
        }
        String cachePath = extPath.getAbsolutePath();
        cachePath += "/mango/";

        File f = new File(cachePath);
        boolean rtn = true;
        if (!f.exists()) {
            rtn = f.mkdir();
        }

        // A failed mkdir is only logged; init still continues and returns 0.
        if (!rtn) {
            PLogger.nw(TAG, "RtcEngine.setupDefaultCachePath mkdir failed");
        }
    }

    private void loadEngineSettings() {
        SharedPreferences sp = GlobalRef.applicationContext.getSharedPreferences("PanoDocshow", Context.MODE_PRIVATE);
        // Missing key falls back to MODE_IN_COMMUNICATION, the same default the field starts with.
        mAudioMode = sp.getInt("AudioMode", AudioManager.MODE_IN_COMMUNICATION);
    }

    private void setupNetworkChangeReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(100);

        mNetworkChangeReceiver = new NetworkChangeReceiver(mContext);
        mNetworkChangeReceiver.setNetworkChangeObserver(new NetworkChangeObserver() {
            @Override
            public void onNetworkChanged(NetworkUtils.NetworkType type) {
                notifyNetworkChanged(mNativeHandle, type.getValue());
            }
        });
        context.registerReceiver(mNetworkChangeReceiver, intentFilter);
    }
}
