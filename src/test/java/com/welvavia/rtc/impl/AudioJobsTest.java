/*
 * Drives the audio parts of the engine made by the base class. It covers the device manager
 * against Robolectric's shadowed AudioManager and the external recorder and player buffers. It
 * also calls the engine's native-facing handlers for mixing state, audio levels, JSON media stats
 * and network quality directly on RtcEngineImpl, as native code would. Results land in the shared
 * got list or in local lists and are compared in arrival order.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.AudioCodecType;
import com.welvavia.rtc.api.Constants.AudioDevice;
import com.welvavia.rtc.api.Constants.AudioMixingState;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.QualityRating;
import com.welvavia.rtc.api.RtcAudioDataFormat;
import com.welvavia.rtc.api.RtcAudioDeviceManager;
import com.welvavia.rtc.api.RtcAudioIndication;
import com.welvavia.rtc.api.RtcAudioMixingMgr;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcExternalAudioPlayer;
import com.welvavia.rtc.api.RtcExternalAudioRecorder;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.model.RtcAudioLevel;
import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Audio through the engine: audio devices, external audio, mixing, levels, stats, quality. */
public class AudioJobsTest extends EngineTestBase {
    /**
     * Collects what the callbacks receive as strings, in arrival order, so a test can compare
     * against one full expected list.
     */
    private final List<Object> got = new ArrayList<>();

    {
        // Replaces the base callback before createEngine runs, so network quality reports land in
        // got and join or leave events are not recorded.
        callback = new RtcEngineCallback() {
            @Override
            public void onNetworkQuality(long userId, QualityRating quality) {
                got.add(userId + " " + quality);
            }
        };
    }

    /**
     * The engine is created through the public API; this cast reaches the handlers that native
     * code would call.
     */
    private RtcEngineImpl impl() {
        return (RtcEngineImpl) engine;
    }

    private static AudioManager audioManager() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Adds an output device of the given AudioDeviceInfo type to the shadowed system AudioManager,
     * as if it were plugged in.
     */
    private static void plugIn(int type) {
        shadowOf(audioManager()).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(type).build(), false);
    }

    @Test
    public void audioDeviceManagerAsNewUser() {
        RtcAudioDeviceManager devices = engine.getAudioDeviceManager();
        assertEquals(QResult.OK, devices.setLoudspeakerStatus(true));
        assertTrue(devices.isLoudspeakerOn());
        assertEquals(QResult.OK, devices.setLoudspeakerStatus(false));
        assertFalse(devices.isLoudspeakerOn());

        // A plugged-in headset takes over; a chosen device wins while selection is enabled.
        devices.setLoudspeakerStatus(true);
        // With the speaker on, plugging in a headset turns it off; enabling selection then lets an
        // explicit choice override the headset.
        plugIn(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        assertFalse(devices.isLoudspeakerOn());
        assertEquals(QResult.OK, devices.enablePlayoutDeviceSelection(true));
        assertEquals(QResult.OK, devices.setPlayoutDevice(AudioDevice.Speakerphone));
        assertTrue(devices.isLoudspeakerOn());
        assertEquals(QResult.OK, devices.setPlayoutDevice(AudioDevice.WiredHeadset));
        assertFalse(devices.isLoudspeakerOn());

        // The volume read back is the value just set.
        assertEquals(QResult.OK, devices.setRecordDeviceVolume(7));
        assertEquals(7, devices.getRecordDeviceVolume());
        assertEquals(QResult.OK, devices.startAudioRecording());
        assertEquals(QResult.OK, devices.startAudioPlayback());
        // Playback and recording are stopped in the reverse of the order they were started.
        assertEquals(QResult.OK, devices.stopAudioPlayback());
        assertEquals(QResult.OK, devices.stopAudioRecording());
    }

    @Test
    public void loudspeakerThroughTheManagerSwitchesTheCall() {
        AudioManager am = audioManager();
        // Joining as user 5 turns the system speakerphone on; switching it off through the device
        // manager also changes what the engine itself reports.
        assertEquals(QResult.OK, engine.joinChannel("room", "token", 5, new RtcChannelConfig()));
        assertTrue(am.isSpeakerphoneOn());
        engine.getAudioDeviceManager().setLoudspeakerStatus(false);
        assertFalse(am.isSpeakerphoneOn());
        assertFalse(engine.isLoudspeakerOn());
    }

    @Test
    public void playoutDeviceMapsToTheDeviceRouted() {
        RtcAudioDeviceMgrImpl devices = (RtcAudioDeviceMgrImpl) engine.getAudioDeviceManager();
        AudioManager am = audioManager();
        plugIn(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
        // Routing to Bluetooth SCO is posted to the main looper, so the looper is idled before the
        // check; the same holds after stop().
        devices.start(0, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(am.isBluetoothScoOn());
        devices.enablePlayoutDeviceSelection(true);

        devices.setPlayoutDevice(AudioDevice.Speakerphone);
        assertTrue(am.isSpeakerphoneOn());
        assertFalse(am.isBluetoothScoOn());
        // Earpiece means neither speakerphone nor SCO is on.
        devices.setPlayoutDevice(AudioDevice.Earpiece);
        assertFalse(am.isSpeakerphoneOn());
        assertFalse(am.isBluetoothScoOn());
        // An absent wired headset cannot be chosen: the Bluetooth one comes back.
        devices.setPlayoutDevice(AudioDevice.WiredHeadset);
        assertTrue(am.isBluetoothScoOn());
        plugIn(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        devices.setPlayoutDevice(AudioDevice.WiredHeadset);
        assertFalse(am.isBluetoothScoOn());
        assertFalse(am.isSpeakerphoneOn());
        devices.setPlayoutDevice(AudioDevice.Bluetooth);
        assertTrue(am.isBluetoothScoOn());
        devices.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(am.isBluetoothScoOn());
    }

    @Test
    public void externalAudioPushAndPull() {
        RtcAudioDataFormat format = new RtcAudioDataFormat();
        format.sampleRate = 48000;
        format.channels = 1;
        format.bytesPerSample = 2;
        // Bytes in 10 ms of 48 kHz mono 16-bit audio: 48000 / 100 = 480 samples, times 2 bytes =
        // 960.
        int tenMs = 48000 / 100 * 2;

        RtcExternalAudioRecorder recorder = engine.getExternalAudioRecorder();
        assertEquals(QResult.OK, recorder.setEnableStatus(true, 48000, 1));
        assertEquals(QResult.OK, recorder.pushData(new byte[tenMs], format));
        assertEquals(QResult.OK, recorder.pushData(ByteBuffer.allocateDirect(tenMs), format));

        RtcExternalAudioPlayer player = engine.getExternalAudioPlayer();
        assertFalse(((ExternalAudioPlayerImpl) player).getEnableStatus());
        assertEquals(QResult.OK, player.setEnableStatus(true, 48000, 1));
        assertTrue(((ExternalAudioPlayerImpl) player).getEnableStatus());
        byte[] pcm = new byte[tenMs];
        // Filled with 1s so that the zero check proves pullData overwrote the whole array; with
        // nothing to play, it yields silence.
        Arrays.fill(pcm, (byte) 1);
        assertEquals(QResult.OK, player.pullData(pcm, format));
        assertArrayEquals(new byte[tenMs], pcm);
        ByteBuffer direct = ByteBuffer.allocateDirect(tenMs);
        assertEquals(QResult.OK, player.pullData(direct, format));
        // Pulling into a direct buffer advances its position by the bytes written, here all 960.
        assertEquals(tenMs, direct.position());
        assertEquals(QResult.OK, player.setEnableStatus(false, 48000, 1));
        assertFalse(((ExternalAudioPlayerImpl) player).getEnableStatus());
    }

    @Test
    public void mixingStateEventsReachTheCallback() {
        assertEquals(QResult.OK, engine.getAudioMixingMgr().setCallback(new RtcAudioMixingMgr.Callback() {
            @Override
            public void onAudioMixingStateChanged(long taskId, AudioMixingState state) {
                got.add(taskId + " " + state);
            }
        }));
        // Raw state 0 maps to Started and 1 to Finished, each reported with the task id.
        impl().onAudioMixingStateChanged(7, 0);
        impl().onAudioMixingStateChanged(7, 1);
        assertEquals(Arrays.asList("7 " + AudioMixingState.Started, "7 " + AudioMixingState.Finished), got);

        // A null callback stops delivery: the event for task 8 adds nothing, so got keeps its two
        // entries.
        engine.getAudioMixingMgr().setCallback(null);
        impl().onAudioMixingStateChanged(8, 0);
        assertEquals(2, got.size());
    }

    private RtcAudioIndication recorder(String name) {
        return new RtcAudioIndication() {
            @Override
            public void onUserAudioLevel(RtcAudioLevel level) {
                got.add(name + " " + level.userId + ":" + level.level);
            }

            @Override
            public void onEchoDelayChanged(int delay) {
                got.add(name + " delay " + delay);
            }
        };
    }

    @Test
    public void audioLevelsReachTheIndication() {
        // Each setAudioIndication replaces the previous one, so once b is set, a hears nothing. A
        // null indication silences both levels and echo delay, which is why the last two events
        // leave no trace.
        assertEquals(QResult.OK, engine.setAudioIndication(recorder("a")));
        impl().onUserAudioLevel(new RtcAudioLevel(5, 30));
        impl().onEchoDelayChanged(40);
        assertEquals(QResult.OK, engine.setAudioIndication(recorder("b"), 500));
        impl().onUserAudioLevel(new RtcAudioLevel(6, 10));
        assertEquals(QResult.OK, engine.setAudioIndication(null));
        impl().onUserAudioLevel(new RtcAudioLevel(7, 1));
        impl().onEchoDelayChanged(1);
        assertEquals(Arrays.asList("a 5:30", "a delay 40", "b 6:10"), got);
    }

    /**
     * Sets an app observer that collects into stats, and returns the handler the engine registers
     * with native code as its stats observer.
     */
    private RtcJsonStatsObserver observeStats(List<RtcAudioRecvStats> stats) throws Exception {
        assertEquals(QResult.OK, engine.setMediaStatsObserver(new RtcMediaStatsObserver() {
            @Override
            public void onAudioRecvStats(RtcAudioRecvStats s) {
                stats.add(s);
            }
        }));
        // Reads the private mStatsHandler by reflection, so renaming that field breaks these
        // tests.
        Field f = RtcEngineImpl.class.getDeclaredField("mStatsHandler");
        f.setAccessible(true);
        return (RtcJsonStatsObserver) f.get(engine);
    }

    @Test
    public void mediaStatsReachTheObserver() throws Exception {
        List<RtcAudioRecvStats> stats = new ArrayList<>();
        RtcJsonStatsObserver fromNative = observeStats(stats);
        // Native stats arrive as JSON; this one is audio_recv with every field filled, and codec
        // code 5 is read as OPUS.
        fromNative.onMediaStats("{\"type\":\"audio_recv\",\"userId\":9,\"bitrate\":32000,\"bytesReceived\":4000,"
                + "\"lossRatio\":0.25,\"outputLevel\":12,\"packetsLost\":3,\"codecType\":5}");
        // Truncated JSON is dropped without an exception, so only one stats object reaches the
        // observer.
        fromNative.onMediaStats("{\"type\":\"audio_recv\",");
        assertEquals(1, stats.size());
        RtcAudioRecvStats s = stats.get(0);
        assertEquals(9, s.userId);
        assertEquals(32000, s.bitrate);
        assertEquals(4000, s.bytesReceived);
        assertEquals(0.25f, s.lossRatio, 0f);
        assertEquals(12, s.outputLevel);
        assertEquals(3, s.packetsLost);
        assertEquals(AudioCodecType.OPUS, s.codecType);
    }

    @Test
    public void statsOfOtherKindsAreDroppedAndUnknownCodecsKept() throws Exception {
        List<RtcAudioRecvStats> stats = new ArrayList<>();
        RtcJsonStatsObserver fromNative = observeStats(stats);
        String fields = "\"userId\":9,\"bitrate\":1,\"bytesReceived\":1,\"lossRatio\":0,\"outputLevel\":1,\"packetsLost\":0";
        // Only audio_recv reaches onAudioRecvStats; the same fields under video_recv add nothing.
        fromNative.onMediaStats("{\"type\":\"video_recv\"," + fields + ",\"codecType\":5}");
        assertTrue(stats.isEmpty());
        // An unrecognised codec code such as 99 still delivers the stats, with codecType set to
        // Unknown.
        fromNative.onMediaStats("{\"type\":\"audio_recv\"," + fields + ",\"codecType\":99}");
        assertEquals(AudioCodecType.Unknown, stats.get(0).codecType);
    }

    @Test
    public void networkQualityReachesTheCallbackAsRating() {
        // Rating 4 maps to Good; 42 is outside the known ratings and becomes Unavailable rather
        // than being dropped.
        impl().onNetworkQuality(9, 4);
        impl().onNetworkQuality(9, 42);
        assertEquals(Arrays.asList("9 " + QualityRating.Good, "9 " + QualityRating.Unavailable), got);
    }
}
