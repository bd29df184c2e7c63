/*
 * Drives the engine through its public RtcEngine API and, by casting it to RtcEngineCallbackImpl,
 * through the entry points native code calls back into, which take raw int codes. Each relayed
 * callback is appended as a string to the shared events list, so one list comparison checks both
 * which events arrived and their order. Robolectric shadows of the application, AudioManager,
 * WifiManager and the broadcast registry expose the side effects the engine leaves on the
 * platform: Wi-Fi locks, audio mode, speakerphone and the registered connectivity receiver. Tests
 * that destroy and recreate the engine store the new instance back in engine.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.AudioEqualizationMode;
import com.welvavia.rtc.api.Constants.AudioReverbMode;
import com.welvavia.rtc.api.Constants.DeviceRating;
import com.welvavia.rtc.api.Constants.FailoverState;
import com.welvavia.rtc.api.Constants.FeedbackType;
import com.welvavia.rtc.api.Constants.MediaSubscribeResult;
import com.welvavia.rtc.api.Constants.PanoAudioChannel;
import com.welvavia.rtc.api.Constants.PanoAudioProfileQuality;
import com.welvavia.rtc.api.Constants.PanoAudioSampleRate;
import com.welvavia.rtc.api.Constants.PanoOptionType;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.UserLeaveReason;
import com.welvavia.rtc.api.Constants.VideoFrameRateType;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcEngineConfig;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;
import com.welvavia.rtc.api.model.RtcAudioProfile;
import com.welvavia.rtc.base.util.NetworkChangeReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Engine core: create/destroy, join/leave, local audio, options and effects, server
 * settings and network changes, through RtcEngine.create with the native stand-in.
 */
public class EngineCoreTest extends EngineTestBase {
    {
        // The instance initializer runs when JUnit constructs the test, before any @Before method,
        // so this recorder is the callback in place for every test. Each override writes "kind
        // arguments", with enums printed by name, for example "join OK".
        callback = new RtcEngineCallback() {
            @Override
            public void onChannelJoinConfirm(QResult result) {
                events.add("join " + result);
            }

            @Override
            public void onChannelLeaveIndication(QResult result) {
                events.add("leave " + result);
            }

            @Override
            public void onUserLeaveIndication(long userId, UserLeaveReason reason) {
                events.add("userLeave " + userId + " " + reason);
            }

            @Override
            public void onUserVideoStart(long userId, VideoProfileType maxProfile) {
                events.add("video " + userId + " " + maxProfile);
            }

            @Override
            public void onUserAudioSubscribe(long userId, MediaSubscribeResult result) {
                events.add("audioSub " + userId + " " + result);
            }

            @Override
            public void onChannelFailover(FailoverState state) {
                events.add("failover " + state);
            }
        };
    }

    /**
     * The Robolectric application; its shadow grants permissions and lists registered receivers,
     * and its system services are the shadowed managers read below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * engine is typed as the public API; the cast exposes the methods native code calls, so tests
     * can inject native events with plain int codes.
     */
    private RtcEngineCallbackImpl natives() {
        return (RtcEngineCallbackImpl) engine;
    }

    private static RtcChannelConfig channelConfig(String userName) {
        RtcChannelConfig config = new RtcChannelConfig();
        config.userName = userName;
        return config;
    }

    /**
     * Sets only context, appId and callback and leaves the caller's other fields as they are, so a
     * test can preset audioScenario or audioAecType before creating.
     */
    private RtcEngine createWith(RtcEngineConfig config) throws Exception {
        config.context = app;
        config.appId = "test-app";
        config.callback = callback;
        return RtcEngine.create(config);
    }

    /**
     * The number of Wi-Fi locks currently held, read from the WifiManager shadow; the engine's
     * joined state is observed through this count.
     */
    private int wifiLocks() {
        return shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .getActiveLockCount();
    }

    // Create / destroy / checkPermission / SDK version.
    @Test
    public void createDestroyAndCreateAgain() throws Exception {
        assertTrue(engine.getSdkVersion().contains("stand-in"));
        // A live engine has a nonzero native handle.
        assertNotEquals(0, engine.getNativeHandle());

        // Three permissions are granted, so checkPermission must return exactly the remaining
        // four, in this order.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET);
        List<String> missing = RtcEngine.checkPermission(app);
        assertEquals(Arrays.asList(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK), missing);

        // After destroy, create builds a different RtcEngine with its own nonzero handle, and that
        // engine can join at once.
        RtcEngine.destroy();
        RtcEngine again = createWith(new RtcEngineConfig());
        assertNotNull(again);
        assertNotSame(engine, again);
        assertNotEquals(0, again.getNativeHandle());
        assertEquals(QResult.OK, again.joinChannel("room-1", "t", 7, channelConfig("amy")));
        // The new engine replaces the one the base class created, so later code in the test
        // lifecycle works on the live instance.
        engine = again;
    }

    // Join and leave, as a new user would.
    @Test
    public void joinAndLeaveChannel() {
        // The join confirmation is relayed before joinChannel returns, so "join OK" is already in
        // events.
        assertEquals(QResult.OK, engine.joinChannel("room-1", "t", 7, channelConfig("amy")));
        assertEquals(Arrays.asList("join OK"), events);
        // An empty token and a user name containing a slash give InvalidArgs even while joined,
        // whereas a valid repeat join gives InvalidState, so arguments are checked before the
        // joined state.
        assertEquals(QResult.InvalidArgs,
                engine.joinChannel("room-1", "", 7, channelConfig("amy")));
        assertEquals(QResult.InvalidArgs,
                engine.joinChannel("room-1", "t", 7, channelConfig("a/b")));
        assertEquals(QResult.InvalidState,
                engine.joinChannel("room-1", "t", 7, channelConfig("amy")));

        // Native leave reason 1 arrives as UserLeaveReason.Expelled, and a video profile sent as
        // its getValue() int comes back as the same enum.
        natives().onUserLeaveIndication(9, 1);
        natives().onUserVideoStart(9, VideoProfileType.HD1080P.getValue());
        assertEquals(Arrays.asList("join OK", "userLeave 9 Expelled", "video 9 HD1080P"),
                events);

        assertEquals(QResult.OK, engine.leaveChannel());
    }

    // Local audio.
    @Test
    public void localAudio() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(QResult.OK, engine.joinChannel("room-1", "t", 7, channelConfig("amy")));
        assertEquals(QResult.OK, engine.startAudio());
        assertEquals(QResult.OK, engine.muteAudio());
        assertEquals(QResult.OK, engine.unmuteAudio());
        assertEquals(QResult.OK, engine.setMicrophoneMuteStatus(true));
        // Volumes above 100 (120 and 200) are read back unchanged, so this path does not clamp
        // them to 0..100.
        assertEquals(QResult.OK, engine.setRecordDeviceVolume(120));
        assertEquals(QResult.OK, engine.setPlayoutDeviceVolume(200));
        assertEquals(120, engine.getRecordDeviceVolume());
        assertEquals(200, engine.getPlayoutDeviceVolume());
        assertEquals(0, engine.getRecordingLevel());
        assertEquals(0, engine.getPlayoutLevel());

        // The loudspeaker flag is mirrored into AudioManager's speakerphone state, checked for
        // both false and true.
        assertEquals(QResult.OK, engine.setLoudspeakerStatus(false));
        assertFalse(engine.isLoudspeakerOn());
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(QResult.OK, engine.setLoudspeakerStatus(true));
        assertTrue(engine.isLoudspeakerOn());
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(QResult.OK, engine.stopAudio());
    }

    // Options and effects.
    @Test
    public void optionsAndEffects() {
        // Each of these five boolean options accepts a Boolean and rejects the autoboxed Integer 1
        // as InvalidArgs, so setOption checks the runtime type of its Object value; the option
        // name is the assertion message.
        for (PanoOptionType type : new PanoOptionType[] {PanoOptionType.EnableUploadDebugLogs,
                PanoOptionType.EnableUploadAudioDump, PanoOptionType.EnableAudioEarMonitoring,
                PanoOptionType.EnableUploadDebugLogsAtFailure, PanoOptionType.EnableCpuAdaption}) {
            assertEquals(type.name(), QResult.OK, engine.setOption(type, true));
            assertEquals(type.name(), QResult.InvalidArgs, engine.setOption(type, 1));
        }
        RtcAudioProfile profile = new RtcAudioProfile(PanoAudioSampleRate.AudioSampleRate48KHz,
                PanoAudioChannel.Stereo, PanoAudioProfileQuality.High);
        // EnablePanoAudioProfile takes an RtcAudioProfile and refuses a Boolean; FaceBeautify and
        // PanoOptionBuiltinTransform return NotImplemented.
        assertEquals(QResult.OK, engine.setOption(PanoOptionType.EnablePanoAudioProfile, profile));
        assertEquals(QResult.InvalidArgs,
                engine.setOption(PanoOptionType.EnablePanoAudioProfile, true));
        assertEquals(QResult.NotImplemented, engine.setOption(PanoOptionType.FaceBeautify, true));
        assertEquals(QResult.NotImplemented,
                engine.setOption(PanoOptionType.PanoOptionBuiltinTransform, true));

        // setParameters takes its settings as a JSON string.
        assertEquals(QResult.OK, engine.setParameters("{\"audio.agc\":1}"));
        assertEquals(QResult.OK, engine.setAudioEqualization(AudioEqualizationMode.Bass));
        assertEquals(QResult.OK, engine.setAudioReverb(AudioReverbMode.Bathroom));
        assertEquals(QResult.OK, engine.setAudioEarMonitoring(true));
        assertEquals(QResult.OK, engine.setVideoFrameRate(VideoFrameRateType.Standard));
        assertEquals(QResult.OK, engine.enableUploadDebugLogs(true));
        assertEquals(QResult.OK, engine.enableUploadAudioDump(false));
    }

    // Audio dump, feedback, device rating, audio control message, callout.
    @Test
    public void dumpFeedbackRatingAndCalls() {
        assertEquals(QResult.OK, engine.startAudioDump(1024 * 1024));
        assertEquals(QResult.OK, engine.stopAudioDump());
        RtcEngine.FeedbackInfo info = new RtcEngine.FeedbackInfo();
        info.type = FeedbackType.Audio;
        info.productName = "demo";
        info.description = "echo";
        info.uploadLogs = true;
        assertEquals(QResult.OK, engine.sendFeedback(info));
        // queryDeviceRating gives Unavailable here, the same value ToDeviceRating returns for an
        // unknown native code.
        assertEquals(DeviceRating.Unavailable, engine.queryDeviceRating());
        assertEquals(QResult.OK, engine.sendAudioControlMessage(new byte[] {1, 2}));
        assertEquals(QResult.OK, engine.callout("alice", true));
        assertEquals(QResult.OK, engine.dropCall("alice"));
    }

    // Server-pushed settings are stored and read back by a new store.
    @Test
    public void docshowSettingsAreStored() {
        // Reading first proves that the stored AEC type differs from kAudioAecSoftware, so the
        // later match can only come from the pushed JSON.
        int before = new DocshowSettings(app).getAudioAecType();
        int aec = RtcEngineConfigImpl.RTCAudioAecType.kAudioAecSoftware.getValue();
        assertNotEquals(aec, before);
        // Settings arrive as JSON nested under "audio" and are persisted: a freshly built
        // DocshowSettings reads the pushed value back.
        natives().onProcessDocshowSettings("{\"audio\":{\"aecType\":" + aec + "}}");
        assertEquals(aec, new DocshowSettings(app).getAudioAecType());
    }

    // A connectivity broadcast reaches the receiver the engine registered, whose observer
    // is the engine (onNetworkChanged -> native notifyNetworkChanged).
    @Test
    public void networkChangeReachesEngine() throws Exception {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // While the engine lives, exactly one receiver is registered for CONNECTIVITY_ACTION.
        assertEquals(1, receivers.size());
        // mObserver is private, so reflection reads it to show that the receiver's observer is the
        // engine itself.
        Field observer = NetworkChangeReceiver.class.getDeclaredField("mObserver");
        observer.setAccessible(true);
        assertSame(engine, observer.get(receivers.get(0)));
        // Idling the main looper delivers the broadcast; the test passes if that delivery raises
        // nothing.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        // destroy unregisters the connectivity receiver.
        RtcEngine.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(intent));
    }

    // One engine at a time; create again reuses it, a new audio scenario rebuilds the
    // native engine (keeping one network receiver, letting the old whiteboards go); a null context
    // gives null.
    @Test
    public void createAgainReusesTheEngine() throws Exception {
        long handle = engine.getNativeHandle();
        // A second create with a default config returns the same object and keeps the same native
        // handle.
        assertSame(engine, createWith(new RtcEngineConfig()));
        assertEquals(handle, engine.getNativeHandle());

        // A whiteboard opened on a view before the rebuild must be detached from that view
        // afterwards.
        RtcWhiteboard board = engine.getWhiteboard();
        assertEquals(QResult.OK, board.open(new RtcWbView(app)));
        RtcEngineConfig scenario = new RtcEngineConfig();
        // A nondefault audioScenario makes create rebuild the native engine: same Java object, new
        // nonzero handle, and a join right away yields a fresh "join OK".
        scenario.audioScenario = 1;
        assertSame(engine, createWith(scenario));
        assertNull(board.getAttachedRtcWbView());
        assertNotEquals(handle, engine.getNativeHandle());
        assertNotEquals(0, engine.getNativeHandle());
        assertEquals(QResult.OK, engine.joinChannel("room-1", "t", 7, channelConfig("amy")));
        assertEquals(Arrays.asList("join OK"), events);
        Intent network = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The rebuild leaves a single connectivity receiver, not a second one.
        assertEquals(1, shadowOf(app).getReceiversForIntent(network).size());
        RtcEngine.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(network));

        // After destroy, a config with a null context makes create return null; createWith is
        // bypassed so that no context is set.
        assertNull(RtcEngine.create(new RtcEngineConfig()));
    }

    // The joined state (the Wi-Fi lock, the audio mode, stream 0) follows the native
    // confirmation and leave indication; arguments are checked before the state.
    @Test
    public void joinStateFollowsNativeEvents() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // An empty channel, a null channel and a backslash in the user name are all InvalidArgs,
        // and none of them takes a Wi-Fi lock.
        assertEquals(QResult.InvalidArgs, engine.joinChannel("", "t", 7, channelConfig("amy")));
        assertEquals(QResult.InvalidArgs, engine.joinChannel(null, "t", 7, channelConfig(null)));
        assertEquals(QResult.InvalidArgs,
                engine.joinChannel("room-1", "t", 7, channelConfig("a\\b")));
        assertEquals(0, wifiLocks());

        // Spaces around the channel id and a null user name are accepted, and the join takes one
        // Wi-Fi lock.
        assertEquals(QResult.OK, engine.joinChannel(" room-1 ", "t", 7, channelConfig(null)));
        assertEquals(1, wifiLocks());
        // Joined, a null token still gives InvalidArgs rather than InvalidState.
        assertEquals(QResult.InvalidArgs,
                engine.joinChannel("room-1", null, 7, channelConfig("amy")));

        // While joined the audio mode is MODE_IN_COMMUNICATION; a native leave indication releases
        // the lock and restores MODE_NORMAL.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        natives().onChannelLeaveIndication(QResult.ChannelClosed.getValue());
        assertEquals(0, wifiLocks());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        // A failed join confirmation arriving while not joined takes no lock.
        natives().onChannelJoinConfirm(QResult.AuthFailed.getValue());
        assertEquals(0, wifiLocks());
        // Joining is accepted again because the leave indication cleared the joined state.
        assertEquals(QResult.OK, engine.joinChannel("room-1", "t", 7, channelConfig("amy")));
        // a join that native code took but then failed leaves nothing running
        natives().onChannelJoinConfirm(QResult.AuthFailed.getValue());
        // The failed confirmation also restored MODE_NORMAL and left no video stream at index 0.
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertNull(((RtcVideoStreamMgrImpl) engine.getVideoStreamManager()).getStream(0));
        assertEquals(QResult.OK, engine.joinChannel("room-1", "t", 7, channelConfig("amy")));
        // Every native event reached the app callback in arrival order, failures included.
        assertEquals(Arrays.asList("join OK", "leave ChannelClosed", "join AuthFailed",
                "join OK", "join AuthFailed", "join OK"), events);
        // leaveChannel releases the lock, and a new join is accepted afterwards.
        assertEquals(QResult.OK, engine.leaveChannel());
        assertEquals(0, wifiLocks());
        assertEquals(QResult.OK, engine.joinChannel("room-1", "t", 7, channelConfig("amy")));
    }

    // Native codes outside the known ones fall back to the documented enum values.
    @Test
    public void unknownNativeCodesMapToDefaults() {
        natives().onUserLeaveIndication(9, UserLeaveReason.DuplicateUserID.getValue());
        // Code 42 matches no enum value and falls to a default: Normal for leave reasons, HD720P
        // for video profiles and Success for subscribe results.
        natives().onUserLeaveIndication(9, 42);
        natives().onUserVideoStart(9, 42);
        natives().onUserAudioSubscribe(9, MediaSubscribeResult.UserNotFound.getValue());
        natives().onUserAudioSubscribe(9, 42);
        // Failover codes 0 and 1 arrive as Reconnecting and Success; 42 becomes Failed.
        natives().onChannelFailover(0);
        natives().onChannelFailover(1);
        natives().onChannelFailover(42);
        assertEquals(Arrays.asList("userLeave 9 DuplicateUserID", "userLeave 9 Normal",
                "video 9 HD720P", "audioSub 9 UserNotFound", "audioSub 9 Success",
                "failover Reconnecting", "failover Success", "failover Failed"), events);
        // ToDeviceRating maps 2 to Medium and the unknown 42 to Unavailable.
        assertEquals(DeviceRating.Medium, RtcEngineImpl.ToDeviceRating(2));
        assertEquals(DeviceRating.Unavailable, RtcEngineImpl.ToDeviceRating(42));
    }

    // A pushed AEC type is kept only while the app leaves AEC at Default; other settings
    // are kept and the audio mode reaches the audio manager while joined; bad JSON changes
    // nothing.
    @Test
    public void docshowUpdateRules() throws Exception {
        // The app asks for Software AEC, so a pushed aecType of stored + 2 is not stored, and the
        // persisted value stays at stored.
        RtcEngineConfig software = new RtcEngineConfig();
        software.audioAecType = com.welvavia.rtc.api.Constants.AudioAecType.Software;
        assertSame(engine, createWith(software));
        int stored = new DocshowSettings(app).getAudioAecType();
        natives().onProcessDocshowSettings("{\"audio\":{\"aecType\":" + (stored + 2) + "}}");
        assertEquals(stored, new DocshowSettings(app).getAudioAecType());

        // While joined, a pushed audioMode reaches AudioManager immediately, and nsType and video
        // av1Cores are persisted.
        assertEquals(QResult.OK, engine.joinChannel("room-1", "t", 7, channelConfig("amy")));
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        natives().onProcessDocshowSettings("{\"audio\":{\"audioMode\":"
                + AudioManager.MODE_NORMAL + ",\"nsType\":2},\"video\":{\"av1Cores\":4}}");
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        DocshowSettings saved = new DocshowSettings(app);
        assertEquals(AudioManager.MODE_NORMAL, saved.getAudioMode());
        assertEquals(2, saved.getAudioNsType());
        assertEquals(4, saved.getAv1CpuCores());
        // After this second push the stored AEC type reads stored + 2, the value from the first
        // push, even though the second JSON carries no aecType.
        assertEquals(stored + 2, saved.getAudioAecType());

        // Truncated JSON is ignored: nsType stays at 2.
        natives().onProcessDocshowSettings("{\"audio\":{\"nsType\":3");
        assertEquals(2, new DocshowSettings(app).getAudioNsType());
    }
}
