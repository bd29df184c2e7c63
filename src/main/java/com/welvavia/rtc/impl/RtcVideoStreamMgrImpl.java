/*
 * Wraps a native video stream engine behind the RtcVideoStreamManager interface, passing each call
 * through the native handle and keeping a Java record per local stream (device, camera id,
 * profile, and started, muted and restart flags). Renders are held as proxy objects, keyed by
 * stream id for local streams and by "userId-streamId" for remote ones. Proxies are created on
 * first lookup and handed to the native start and subscribe calls. While any local stream is
 * started, camera availability and activity lifecycle listeners run on the main thread: a camera
 * released while the app is paused stops its stream and flags it, and a later resume, camera
 * release or failover success restarts flagged streams. Native events come back through the
 * callback interface methods and are converted and passed on to the registered Callback.
 */
package com.welvavia.rtc.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.welvavia.rtc.api.Constants.FailoverState;
import com.welvavia.rtc.api.Constants.PanoOptionType;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.api.IVideoRender;
import com.welvavia.rtc.api.RtcSnapshotVideoOption;
import com.welvavia.rtc.api.RtcVideoStreamManager;
import com.welvavia.rtc.api.model.BuiltinTransformParams;
import com.welvavia.rtc.api.model.FaceBeautifyParams;
import com.welvavia.rtc.api.model.QuadTransformParams;
import com.welvavia.rtc.api.model.VideoBrightnessParams;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import com.welvavia.rtc.base.thread.ThreadUtils;

/**
 * Implements the callback interface itself, so setCallback hands this object to native code as the
 * event sink and relays each event to the user's listener.
 */
public class RtcVideoStreamMgrImpl implements RtcVideoStreamManager, RtcVideoStreamMgrCallback {
    private static final String TAG = "[pano]";

    /**
     * Native manager pointer, passed as the first argument to every native method and fixed for
     * the object's lifetime.
     */
    private final long mNativeHandle;

    /**
     * Listener for relayed events; null until setCallback, and every relaying method checks it
     * before use.
     */
    private Callback mCallback;
    private final RtcVideoFilterMgrImpl mRtcVideoFilterMgrImpl;

    /**
     * Local stream proxies keyed by stream id; entries are created lazily by getLocalProxyRender.
     */
    private final SparseArray<ProxyVideoRender> mLocalVideoRenders = new SparseArray<>();
    /**
     * Remote stream proxies keyed by user and stream joined with '-', e.g. user 42 and stream 1
     * give "42-1".
     */
    private final HashMap<String, ProxyVideoRender> mRemoteVideoRenders = new HashMap<>();

    RtcVideoStreamMgrImpl(long nativeHandle, RtcVideoFilterMgrImpl filterMgr) {
        this.mNativeHandle = nativeHandle;
        this.mRtcVideoFilterMgrImpl = filterMgr;
    }

    @Override
    public QResult setCallback(Callback callback) {
        // The Java listener is stored before native registration; native always receives this
        // object, so the returned code reflects only the native registration.
        mCallback = callback;
        return QResult.valueOf(setCallback(mNativeHandle, this));
    }

    @Override
    public int createVideoStream(String deviceId) {
        // A negative id means native creation failed and no record is made; a non-negative id gets
        // a StreamInfo whose camera id is parsed from the device id.
        int streamId = createVideoStream(mNativeHandle, deviceId);
        if (streamId >= 0) {
            StreamInfo stream = new StreamInfo();
            stream.streamId = streamId;
            stream.deviceId = deviceId;
            stream.cameraId = getCameraId(deviceId);
            addStream(streamId, stream);
        }
        return streamId;
    }

    @Override
    public QResult destroyVideoStream(int streamId) {

        StreamInfo stream = getStream(streamId);

        QResult ret = QResult.valueOf(destroyVideoStream(mNativeHandle, streamId));

        // The stream record is dropped even if native destruction fails, after the stop handling
        // of a stream that is still started.
        removeLocalProxyRender(streamId);
        onLocalVideoStreamStopped(streamId);
        removeStream(streamId);

        return ret;
    }

    @Override
    public QResult setCaptureDevice(int streamId, String deviceId) {
        String oldDeviceId = getCaptureDevice(streamId);

        // Filter parameters move only when both ids are non-empty and differ; picking the same
        // device, or an empty old or new id, skips both filter steps.
        boolean needTransFilterParam = !oldDeviceId.isEmpty()
                && !deviceId.isEmpty() && !deviceId.equals(oldDeviceId);

        if (needTransFilterParam) {
            // Runs before the native switch, so the transfer happens whether or not the switch
            // succeeds.
            mRtcVideoFilterMgrImpl.transFilterParamIfDynamic(oldDeviceId, deviceId);
        }

        QResult ret = QResult.valueOf(setCaptureDevice(mNativeHandle, streamId, deviceId));

        StreamInfo stream = getStream(streamId);

        // The record follows the new device only on success; a failed switch keeps the old device
        // and camera id, which the camera listeners and setOption go on using.
        if (stream != null && ret == QResult.OK) {
            stream.deviceId = deviceId;
            stream.cameraId = getCameraId(deviceId);
        }

        if (needTransFilterParam) {
            // Closes the filter on the device left out of use: switching A to B closes A when the
            // switch returns OK, and B otherwise.
            mRtcVideoFilterMgrImpl.closeFilterIfDynamic(ret == QResult.OK ? oldDeviceId : deviceId);
        }

        return ret;
    }

    @Override
    public String getCaptureDevice(int streamId) {
        // Read straight from native; the Java record is not consulted.
        return getCaptureDevice(mNativeHandle, streamId);
    }

    @Override
    public QResult setLocalVideoRender(int streamId, IVideoRender render) {
        PLogger.i(TAG, "VideoStreamMgr.setLocalVideoRender, streamId=" + streamId + ", render=" + render);
        // The render is attached to the cached proxy rather than sent to native, so a render set
        // before startVideo is the one startVideo hands over; the result is always OK.
        targetLocalProxyRender(streamId, render);
        return QResult.OK;
    }

    @Override
    public QResult setRemoteVideoRender(long userId, int streamId, IVideoRender render) {
        PLogger.i(TAG, "VideoStreamMgr.setRemoteVideoRender, userId=" + userId
                + ", streamId=" + streamId + ", render=" + render);
        targetRemoteProxyRender(userId, streamId, render);
        return QResult.OK;
    }

    @Override
    public QResult startVideo(int streamId, VideoProfileType profileType) {

        // Looks up or creates the stream's proxy; a call off the UI thread only logs a warning and
        // goes on.
        ProxyVideoRender render = getLocalProxyRender(streamId);
        if (render != null && !ThreadUtils.runningOnUiThread()) {
            PLogger.w(TAG, "VideoStreamMgr.startVideo, not on main thread");
        }
        QResult ret = QResult.valueOf(startVideo(mNativeHandle, streamId, render,
                profileType.getValue()));

        // On success the record is marked started and keeps the profile for later restarts, and
        // the first started stream registers the camera and lifecycle listeners.
        if (ret == QResult.OK) {
            onLocalVideoStreamStarted(streamId, profileType);
        }
        return ret;
    }

    @Override
    public QResult stopVideo(int streamId) {
        // Java cleanup runs whatever native returns: the proxy is detached and dropped, the
        // record's flags reset, and the listeners removed once no stream is started.
        QResult ret = QResult.valueOf(stopVideo(mNativeHandle, streamId));

        removeLocalProxyRender(streamId);
        onLocalVideoStreamStopped(streamId);

        return ret;
    }

    @Override
    public QResult muteVideo(int streamId) {
        QResult ret = QResult.valueOf(muteVideo(mNativeHandle, streamId));
        // The muted flag is stored only on success; recoverLocalVideoStream reads it to mute again
        // after a restart.
        if (ret == QResult.OK) {
            onLocalVideoStreamMuteState(streamId, true);
        }
        return ret;
    }

    @Override
    public QResult unmuteVideo(int streamId) {
        QResult ret = QResult.valueOf(unmuteVideo(mNativeHandle, streamId));
        // The muted flag is cleared whatever the native result.
        onLocalVideoStreamMuteState(streamId, false);
        return ret;
    }

    @Override
    public QResult subscribeVideo(long userId, int streamId, VideoProfileType profile) {

        // Uses or creates the proxy for this user and stream, so a render set earlier through
        // setRemoteVideoRender is the one native receives.
        ProxyVideoRender proxyVideoRender = getRemoteProxyRender(userId, streamId);
        if(proxyVideoRender != null && !ThreadUtils.runningOnUiThread()) {
            PLogger.w(TAG, "VideoStreamMgr.subscribeVideo, not on main thread, userId=" + userId
                    + ", streamId=" + streamId);
        }
        return QResult.valueOf(subscribeVideo(mNativeHandle, userId, streamId,
                proxyVideoRender, profile.getValue()));
    }

    @Override
    public QResult unsubscribeVideo(long userId, int streamId) {
        // The proxy is dropped whatever the native result; a later subscribe gets a fresh proxy
        // with no target until setRemoteVideoRender is called again.
        QResult ret = QResult.valueOf(unsubscribeVideo(mNativeHandle, userId, streamId));
        removeRemoteProxyRender(userId, streamId);
        return ret;
    }

    @Override
    public QResult snapshotVideo(long userId, int streamId, String outputDir,
                                 RtcSnapshotVideoOption option) {
        // option is dereferenced, so it must be non-null; its format goes to native as its integer
        // value along with the mirror flag.
        return QResult.valueOf(snapshotVideo(mNativeHandle, userId, streamId, outputDir,
                option.format.getValue(), option.mirror));
    }

    @Override
    public QResult setOption(int streamId, PanoOptionType type, Object value) {
        // Options apply only to streams with a Java record; an unknown id returns NotExist before
        // the type is looked at.
        StreamInfo stream = getStream(streamId);
        if (stream == null) {
            return QResult.NotExist;
        }

        // Each supported type needs a value of its matching params class and is applied to the
        // stream's current device; a mismatched value breaks out to InvalidArgs, and an
        // unsupported type returns NotImplemented.
        switch (type) {
            case FaceBeautify:
                if (value instanceof FaceBeautifyParams) {
                    FaceBeautifyParams params = (FaceBeautifyParams) value;
                    return mRtcVideoFilterMgrImpl.setFaceBeautify(params, stream.deviceId, true);
                }
                break;
            case PanoOptionBuiltinTransform:
                if (value instanceof BuiltinTransformParams) {
                    BuiltinTransformParams params = (BuiltinTransformParams) value;
                    return mRtcVideoFilterMgrImpl.setBuiltinTransform(params, stream.deviceId, true);
                }
                break;
            case VideoQuadTransform:
                if (value instanceof QuadTransformParams) {
                    QuadTransformParams quadT = (QuadTransformParams) value;
                    return mRtcVideoFilterMgrImpl.setQuadTransform(quadT, stream.deviceId, true);
                }
                break;
            case VideoBrightnessAdjuster:
                if (value instanceof VideoBrightnessParams) {
                    VideoBrightnessParams brightParam = (VideoBrightnessParams) value;

                    return mRtcVideoFilterMgrImpl.setVideoBrightness(brightParam, stream.deviceId, true);
                }
                break;
            default:
                return QResult.NotImplemented;
        }

        return QResult.InvalidArgs;
    }

    ProxyVideoRender createProxyRender() {
        ProxyVideoRender proxyVideoRender = new ProxyVideoRender();

        // The snapshot callback receives an NV21 buffer with its size and rotation and starts a
        // new thread per call for the conversion, keeping the work off the caller's thread.
        proxyVideoRender.setSnapShotCallback((nv21, width, height, rotation)-> new Thread(() -> {
            // convert the NV21 frame to a JPEG-decoded bitmap, rotated if needed
            try {
                // An NV21 frame of width by height holds width*height*3/2 bytes, e.g. 460800 bytes
                // for 640x480; the buffer must expose a backing array.
                YuvImage yuvImage = new YuvImage(nv21.array(), ImageFormat.NV21, width, height, null);
                // The raw frame length is only the starting capacity; the stream grows if the JPEG
                // is larger.
                ByteArrayOutputStream os = new ByteArrayOutputStream(nv21.array().length);

                // Compresses the full frame at quality 100; on failure the snapshot is dropped
                // after logging.
                if (!yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, os)) {
                    PLogger.e(TAG, "yuvImage.compressToJpeg failed !");
                    return;
                }

                byte[] jpeg = os.toByteArray();
                os.close();
                // The JPEG round trip turns YUV data into a decodable bitmap, since YuvImage
                // offers only JPEG output.
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);

                // Rotation is in degrees over the full width by height source rectangle; e.g. 90
                // turns a 640x480 frame into a 480x640 bitmap.
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                }

                if (mCallback != null) {}
            } catch (Exception e) {
                // Any failure, including a malformed buffer, is logged and the snapshot dropped;
                // the exception does not leave the worker thread.
                PLogger.e(TAG, "create snapshot bitmap failed: " + e.getMessage());
            }
        }).start());

        return proxyVideoRender;

    }

    ProxyVideoRender getLocalProxyRender(int streamId) {
        ProxyVideoRender proxyVideoRender = mLocalVideoRenders.get(streamId);
        if (proxyVideoRender == null) {
            proxyVideoRender = createProxyRender();
            mLocalVideoRenders.put(streamId, proxyVideoRender);
        }
        return proxyVideoRender;
    }

    void removeLocalProxyRender(int streamId) {
        // Clears the target and snapshot callback before removing the entry; an id with no proxy
        // is a no-op.
        ProxyVideoRender proxyVideoRender = mLocalVideoRenders.get(streamId);
        if (proxyVideoRender != null) {
            proxyVideoRender.setTarget(null);
            proxyVideoRender.setSnapShotCallback(null);
            mLocalVideoRenders.remove(streamId);
        }
    }

    void removeAllLocalProxyRenders() {
        // Proxies are detached during the loop and the array cleared only afterwards, so the loop
        // runs over a size that does not change.
        int len = mLocalVideoRenders.size();
        for (int i = 0; i < len; ++i) {
            ProxyVideoRender proxyVideoRender = mLocalVideoRenders.valueAt(i);
            proxyVideoRender.setTarget(null);
            proxyVideoRender.setSnapShotCallback(null);
        }
        mLocalVideoRenders.clear();
    }

    private void targetLocalProxyRender(int streamId, IVideoRender render) {
        // A null render only detaches; a non-null one also has its scaling type and mirror pushed
        // through the proxy with user id 0, where remote streams pass the real user id.
        ProxyVideoRender proxyVideoRender = getLocalProxyRender(streamId);
        proxyVideoRender.setTarget(render);
        if(render != null) {
            proxyVideoRender.setScalingType(render.getScalingType(), mNativeHandle,0, streamId);
            proxyVideoRender.setMirror(render.getMirror(), mNativeHandle,0, streamId);
        }
    }

    ProxyVideoRender getRemoteProxyRender(long userId, int streamId) {
        // Same key format as the map, e.g. user 7 and stream 12 give "7-12".
        String key = "" + userId + "-" + streamId;
        ProxyVideoRender proxyVideoRender = mRemoteVideoRenders.get(key);
        if (proxyVideoRender == null) {
            proxyVideoRender = createProxyRender();
            mRemoteVideoRenders.put(key, proxyVideoRender);
        }
        return proxyVideoRender;
    }

    void removeRemoteProxyRender(long userId, int streamId) {
        String key = "" + userId + "-" + streamId;
        ProxyVideoRender proxyVideoRender = mRemoteVideoRenders.get(key);
        if (proxyVideoRender != null) {
            proxyVideoRender.setTarget(null);
            proxyVideoRender.setSnapShotCallback(null);
            mRemoteVideoRenders.remove(key);
        }
    }

    void removeAllRemoteProxyRenders() {
        // Detaches every remote proxy before the map is cleared, since clearing inside the loop
        // would break the iteration.
        for (HashMap.Entry<String, ProxyVideoRender> entry : mRemoteVideoRenders.entrySet()) {
            ProxyVideoRender proxyVideoRender = entry.getValue();
            proxyVideoRender.setTarget(null);
            proxyVideoRender.setSnapShotCallback(null);
        }
        mRemoteVideoRenders.clear();
    }

    private void targetRemoteProxyRender(long userId, int streamId, IVideoRender render) {
        ProxyVideoRender proxyVideoRender = getRemoteProxyRender(userId, streamId);
        proxyVideoRender.setTarget(render);
        if(render != null) {
            proxyVideoRender.setScalingType(render.getScalingType(), mNativeHandle,userId, streamId);
            proxyVideoRender.setMirror(render.getMirror(), mNativeHandle,userId, streamId);
        }
    }


    /**
     * Only raises the proxy's isSnapShot flag and returns OK; no frame is taken here, and a proxy
     * is created first if the stream had none.
     */
    public QResult takeLocalSnapshot(int streamId) {
        ProxyVideoRender proxyVideoRender = getLocalProxyRender(streamId);
        if(proxyVideoRender != null) {
            PLogger.i(TAG, "takeLocalSnapshot: " + streamId);
            proxyVideoRender.isSnapShot = true;
            return QResult.OK;
        } else {
            PLogger.w(TAG, "takeLocalSnapshot: " + streamId + " failed, not startPreview or startVideo");
            return QResult.NotFound;
        }
    }

    /**
     * Same as takeLocalSnapshot, for the proxy keyed by user and stream.
     */
    public QResult takeRemoteSnapshot(long userId, int streamId) {
        ProxyVideoRender proxyVideoRender = getRemoteProxyRender(userId, streamId);
        if(proxyVideoRender != null) {
            PLogger.i(TAG, "takeRemoteSnapshot: " + userId + "-" + streamId);
            proxyVideoRender.isSnapShot = true;
            return QResult.OK;
        } else {
            PLogger.w(TAG, "takeRemoteSnapshot: " + userId + "-" + streamId + " failed");
            return QResult.NotFound;
        }
    }

    /**
     * Java record of a local stream: profile and started let a stopped capture restart with the
     * same profile, muted lets it be muted again, and restartFlag marks a stream stopped by the
     * camera listener that still needs restarting.
     */
    static class StreamInfo {
        int streamId = 0;
        VideoProfileType profile;
        String deviceId = "";
        String cameraId = "";
        boolean started = false;
        boolean muted = false;
        boolean restartFlag = false;
    }

    /**
     * Records keyed by stream id, added only when native creation succeeds and emptied by
     * clearForLeave.
     */
    private final SparseArray<StreamInfo> mStreamList = new SparseArray<>();

    /**
     * Camera availability listener, cast back to CameraManager.AvailabilityCallback where used;
     * non-null exactly while the listeners are registered, which isCameraCallbackRegistered tests.
     */
    private Object mCameraCallback;
    private Application.ActivityLifecycleCallbacks mAppLifecycleCallback;
    /**
     * Set on activity pause and cleared on resume; while true, restarts are blocked and a released
     * camera stops its stream.
     */
    private boolean mIsAppInBackground = false;
    /**
     * Availability per numeric camera id 0 to 9, where true means free. Ids outside this range,
     * and ids that are not numbers (see cameraIndex), are not tracked and count as available in
     * isCameraAvailable.
     */
    private final boolean[] mCameraStates = new boolean[] {true, true, true, true, true,
            true, true, true, true, true};

    private void registerCameraCallback() {
        // Camera availability callbacks need API level 21; below that nothing is registered and
        // mCameraCallback stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // All cameras start as free; the platform reports each known camera's state right after
        // registration, which refills the table.
        Arrays.fill(mCameraStates, true);

        // Drops an earlier registration so listeners are never stacked.
        if(mCameraCallback != null) {
            unregisterCameraCallback();
        }

        CameraManager manager = (CameraManager)GlobalRef.applicationContext.getSystemService(Context.CAMERA_SERVICE);
        mCameraCallback = new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                super.onCameraAvailable(cameraId);

                PLogger.i(TAG, "----- camera off id=" + cameraId + " -----");

                // Non-numeric ids give -1 and leave the table unchanged.
                int nCamId = cameraIndex(cameraId);
                if(nCamId >= 0 && nCamId < mCameraStates.length) {
                    mCameraStates[nCamId] = true;
                }

                // Only a started stream on this camera reacts: in the background it is stopped
                // natively and flagged, and in the foreground a flagged stream is restarted at
                // once.
                StreamInfo stream = getActiveStream(cameraId);
                if(stream != null) {
                    PLogger.i(TAG, "----- video stream: " + stream.streamId
                            + ", started=" + stream.started + ", restart=" + stream.restartFlag
                            + ", background=" + mIsAppInBackground + " -----");

                    if(mIsAppInBackground) {
                        PLogger.i(TAG, "----- stop video stream: " + stream.streamId + " -----");
                        stream.restartFlag = true;
                        // Calls the native stop directly rather than stopVideo, so the proxy and
                        // the record's started state survive for the restart.
                        stopVideo(mNativeHandle, stream.streamId);

                    } else if (stream.started && stream.restartFlag) {
                        recoverLocalVideoStream(stream);
                    }
                }
            }

            @Override
            public void onCameraUnavailable(String cameraId) {
                super.onCameraUnavailable(cameraId);

                PLogger.i(TAG, "----- camera on id=" + cameraId + " -----");

                int nCamId = cameraIndex(cameraId);
                if(nCamId >= 0 && nCamId < mCameraStates.length) {
                    mCameraStates[nCamId] = false;
                }
            }
        };

        // Events are delivered on the main thread, where the lifecycle callbacks below run too; the
        // registering thread may have no Looper.
        manager.registerAvailabilityCallback((CameraManager.AvailabilityCallback) mCameraCallback,
                new Handler(Looper.getMainLooper()));


        // Only pause and resume act: any activity pausing marks the app backgrounded, and any
        // activity resuming clears that and tries to restart flagged streams.
        mAppLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                PLogger.i(TAG, "----- onActivityResumed ----- " + activity.toString());
                mIsAppInBackground = false;
                recoverLocalVideoState();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                PLogger.i(TAG, "----- onActivityPaused ----- " + activity.toString());
                mIsAppInBackground = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };

        // Registered on the Application so the activities of the whole app are tracked.
        Application app = (Application) GlobalRef.applicationContext.getApplicationContext();
        app.registerActivityLifecycleCallbacks(mAppLifecycleCallback);
    }

    private void unregisterCameraCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The lifecycle listener is removed only inside this check, since it is registered
        // together with the camera listener.
        if(mCameraCallback != null) {
            CameraManager manager = (CameraManager)GlobalRef.applicationContext.getSystemService(Context.CAMERA_SERVICE);
            manager.unregisterAvailabilityCallback((CameraManager.AvailabilityCallback)mCameraCallback);
            mCameraCallback = null;

            if (mAppLifecycleCallback != null) {
                Application app = (Application) GlobalRef.applicationContext.getApplicationContext();
                app.unregisterActivityLifecycleCallbacks(mAppLifecycleCallback);
                mAppLifecycleCallback = null;
                // Reset so a later registration starts in the foreground state.
                mIsAppInBackground = false;
            }
        }
    }

    private boolean isCameraAvailable(String cameraId) {
        int nCamId = cameraIndex(cameraId);
        // Untracked ids count as available, so a restart is attempted for them.
        if(nCamId >= 0 && nCamId < mCameraStates.length) {
            return mCameraStates[nCamId];
        }

        return true;
    }

    /**
     * The number of a camera id, or -1 for an id that is not a number, such as an external
     * camera's.
     */
    private static int cameraIndex(String cameraId) {
        // Plain parsing, e.g. "0" gives 0 and "10" gives 10, which isCameraAvailable then treats
        // as untracked because the table holds ids 0 to 9.
        try {
            return Integer.parseInt(cameraId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean isCameraCallbackRegistered() {
        return mCameraCallback != null;
    }

    private boolean hasVideoStreamStarted() {
        // True when any record is started; onLocalVideoStreamStopped uses it to decide when to
        // remove the listeners.
        int nsize = mStreamList.size();
        for (int i = 0; i < nsize; ++i) {
            StreamInfo stream = mStreamList.valueAt(i);
            if (stream.started) {
                return true;
            }
        }
        return false;
    }

    void recoverLocalVideoState() {
        PLogger.ni(TAG, "VideoStreamMgr.recoverLocalVideoState, b=" + mIsAppInBackground + ", f=" + mFailoverFlag);

        // No restart while backgrounded or while the channel is reconnecting; resume and failover
        // success call this again.
        if (mIsAppInBackground || mFailoverFlag) {
            return;
        }

        int nsize = mStreamList.size();
        for (int i = 0; i < nsize; ++i) {
            StreamInfo stream = mStreamList.valueAt(i);
            if (stream.started && stream.restartFlag) {
                // A camera still held elsewhere keeps restartFlag set, so a later camera release
                // or resume tries again.
                if (isCameraAvailable(stream.cameraId)) {
                    recoverLocalVideoStream(stream);
                } else {
                    PLogger.nw(TAG, "VideoStreamMgr.recoverLocalVideoState," +
                            " camera is still in use, id=" + stream.cameraId);
                }
            }
        }
    }

    private void recoverLocalVideoStream(StreamInfo stream) {
        PLogger.ni(TAG, "VideoStreamMgr.recoverLocalVideoStream" +
                ", s=" + stream.started +", r=" + stream.restartFlag + ", f=" + mFailoverFlag);

        // The flags are checked again here because the camera listener calls this method directly.
        if (!stream.started || !stream.restartFlag || mFailoverFlag) {
            return;
        }

        PLogger.ni(TAG, "VideoStreamMgr.recoverLocalVideoStream, restart video, streamId=" + stream.streamId
                + ", mute=" + stream.muted);

        ProxyVideoRender render = getLocalProxyRender(stream.streamId);
        // Restarts with the stored proxy and the profile kept at start; restartFlag stays set on
        // failure, so later events retry.
        QResult ret = QResult.valueOf(startVideo(mNativeHandle, stream.streamId, render,
                stream.profile.getValue()));

        if (ret == QResult.OK) {
            PLogger.ni(TAG, "VideoStreamMgr.recoverLocalVideoStream, video restarted");

            stream.restartFlag = false;
            // A stream muted before the stop is muted again through the native call, which leaves
            // the record's muted flag as it is.
            if (stream.muted) {
                muteVideo(mNativeHandle, stream.streamId);
            }

        } else {
            PLogger.ni(TAG, "VideoStreamMgr.recoverLocalVideoState, restart video failed, ret=" + ret);
        }
    }

    // takes the part before the first ',' and, if it has a space, the text after it
    static String getCameraId(String deviceId) {
        String ret;

        // E.g. "Camera 1, Facing front": the part before the comma is "Camera 1", the text from
        // its space is " 1", and trim gives "1"; a comma at index 0 or none keeps the whole
        // string, and a string with no space after index 0 is only trimmed.
        int idx = deviceId.indexOf(',');
        if (idx > 0) {
            ret = deviceId.substring(0, idx);
        } else {
            ret = deviceId;
        }

        idx = ret.indexOf(' ');
        if (idx > 0) {
            ret = ret.substring(idx);
        }

        ret = ret.trim();

        return ret;
    }

    static boolean verifyCameraId(String cameraId) {
        // Returns true below API 21, when no CameraManager is returned, or when listing ids throws
        // before the search; otherwise true only if the id is in the platform's list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        boolean ret = true;

        CameraManager manager = (CameraManager)GlobalRef.applicationContext.getSystemService(Context.CAMERA_SERVICE);
        if (manager != null) {
            try {
                String[] ids = manager.getCameraIdList();
                ret = false;
                for (String id : ids) {
                    if (id.equals(cameraId)) {
                        ret = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    void addStream(int streamId, StreamInfo stream) {
        mStreamList.put(streamId, stream);
    }

    StreamInfo getStream(int streamId) {
        return mStreamList.get(streamId);
    }

    void removeStream(int streamId) {
        mStreamList.remove(streamId);
    }

    /**
     * Returns the first started stream on this camera id in stream id order; stopped streams are
     * skipped.
     */
    StreamInfo getActiveStream(String cameraId) {
        int nsize = mStreamList.size();
        for (int i = 0; i < nsize; ++i) {
            StreamInfo stream = mStreamList.valueAt(i);
            if (stream.started && stream.cameraId.equals(cameraId)) {
                return stream;
            }
        }
        return null;
    }

    /**
     * A missing record still lets the listeners be registered.
     */
    void onLocalVideoStreamStarted(int streamId, VideoProfileType profileType) {
        StreamInfo stream = getStream(streamId);
        if (stream != null) {
            stream.profile = profileType;
            stream.started = true;
        }

        if(!isCameraCallbackRegistered()) {
            registerCameraCallback();
        }
    }

    /**
     * Clears all three flags, so a stream stopped by the app is never restarted; the listeners are
     * removed once no record is started.
     */
    void onLocalVideoStreamStopped(int streamId) {
        StreamInfo stream = getStream(streamId);
        if (stream != null) {
            stream.started = false;
            stream.muted = false;
            stream.restartFlag = false;
        }

        if(!hasVideoStreamStarted()) {
            unregisterCameraCallback();
        }
    }

    void onLocalVideoStreamMuteState(int streamId, boolean muted) {
        StreamInfo stream = getStream(streamId);
        if (stream != null) {
            stream.muted = muted;
        }
    }

    /**
     * Keeps the local proxy for stream 0 when that stream has no record or is not started, so a
     * render attached to it stays; all other local proxies, every remote proxy and every record
     * are dropped.
     */
    void clearForLeave() {
        ProxyVideoRender defaultRender = null;
        StreamInfo stream = getStream(0);
        if (stream == null || !stream.started) {
            defaultRender = mLocalVideoRenders.get(0);
        }
        mLocalVideoRenders.clear();
        if (defaultRender != null) {
            mLocalVideoRenders.put(0, defaultRender);
        }

        mRemoteVideoRenders.clear();

        mStreamList.clear();

        // Failover and camera tables are reset for the next channel.
        mFailoverFlag = false;

        Arrays.fill(mCameraStates, true);
    }

    /**
     * True between a Reconnecting and a Success failover notice; blocks every restart meanwhile.
     */
    private boolean mFailoverFlag = false;

    public void notifyChannelFailover(FailoverState state) {
        PLogger.i(TAG, "VideoStreamMgr.notifyChannelFailover, state=" + state);
        // Other states leave the flag unchanged; Success also retries flagged streams.
        if (state == FailoverState.Reconnecting) {
            mFailoverFlag = true;

        } else if (state == FailoverState.Success) {
            mFailoverFlag = false;

            recoverLocalVideoState();
        }
    }

    /**
     * Native event callbacks: each converts native integer codes into API enums through
     * RtcEngineImpl helpers or QResult.valueOf, and the event is dropped when no listener is set.
     */
    @Override
    public void onUserVideoStart(long userId, int streamId, int maxProfile) {
        if(mCallback != null) {
            mCallback.onUserVideoStart(userId, streamId,
                    RtcEngineImpl.ToVideoProfileType(maxProfile));
        }
    }

    @Override
    public void onUserVideoStop(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onUserVideoStop(userId, streamId);
        }
    }

    @Override
    public void onUserVideoSubscribe(long userId, int streamId, int result) {
        if(mCallback != null) {
            mCallback.onUserVideoSubscribe(userId, streamId,
                    RtcEngineImpl.ToMediaSubscribeResult(result));
        }
    }

    @Override
    public void onUserVideoMute(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onUserVideoMute(userId, streamId);
        }
    }

    @Override
    public void onUserVideoUnmute(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onUserVideoUnmute(userId, streamId);
        }
    }

    @Override
    public void onFirstVideoDataReceived(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onFirstVideoDataReceived(userId, streamId);
        }
    }

    @Override
    public void onFirstVideoFrameRendered(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onFirstVideoFrameRendered(userId, streamId);
        }
    }

    @Override
    public void onVideoSnapshotCompleted(long userId, int streamId,
                                         boolean succeed, String filename) {
        if(mCallback != null) {
            mCallback.onVideoSnapshotCompleted(userId, streamId, succeed, filename);
        }
    }

    @Override
    public void onVideoCaptureStateChanged(int streamId, String deviceId, int state) {
        if(mCallback != null) {
            mCallback.onVideoCaptureStateChanged(streamId, deviceId,
                    RtcEngineImpl.ToVideoCaptureState(state));
        }
    }

    @Override
    public void onVideoStartResult(int streamId, int result) {
        if(mCallback != null) {
            mCallback.onVideoStartResult(streamId, QResult.valueOf(result));
        }
    }

    /**
     * Native entry points; each takes the handle, and the integer results are status codes turned
     * into QResult by the callers, except createVideoStream, whose non-negative result is a stream
     * id.
     */
    private native int setCallback(long nativeHandle, RtcVideoStreamMgrCallback callback);

    private native int createVideoStream(long nativeHandle, String deviceId);

    private native int destroyVideoStream(long nativeHandle, int streamId);

    private native int setCaptureDevice(long nativeHandle, int streamId, String deviceId);

    private native String getCaptureDevice(long nativeHandle, int streamId);

    private native int startVideo(long nativeHandle, int streamId,
                                  IVideoRender render, int profile);

    private native int stopVideo(long nativeHandle, int streamId);

    private native int muteVideo(long nativeHandle, int streamId);

    private native int unmuteVideo(long nativeHandle, int streamId);

    private native int subscribeVideo(long nativeHandle, long userId, int streamId,
                                      IVideoRender render, int profile);

    private native int unsubscribeVideo(long nativeHandle, long userId, int streamId);

    private native int snapshotVideo(long nativeHandle, long userId, int streamId,
                                     String outputDir, int format, boolean mirror);
}
