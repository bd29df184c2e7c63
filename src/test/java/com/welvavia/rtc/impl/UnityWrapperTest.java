/*
 * Tests UnityWrapper as a host drives it: the static init, then the audio mode and speaker routing
 * applied around joining and leaving a channel, read back from Robolectric's AudioManager. The
 * main looper is idled after afterJoinChannel, leaveChannel and destroy because the mode is
 * checked only once posted work has run. The three tests cover the default communication mode with
 * loudspeaker, an external audio player that leaves the mode unchanged, and a mode taken from
 * stored DocshowSettings.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.welvavia.rtc.EngineTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The Unity bridge as the host drives it. UnityWrapper.init works once per process, so the
 * engine of the base class is what points GlobalRef at this test's application.
 */
public class UnityWrapperTest extends EngineTestBase {
    /**
     * The application's AudioManager, read to observe the mode and speakerphone state the wrapper
     * sets.
     */
    private final AudioManager am = (AudioManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.AUDIO_SERVICE);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hostDrivesTheBridge() {
        // init returns -1 for a null context and 0 for the application.
        assertEquals(-1, UnityWrapper.init(null));
        assertEquals(0, UnityWrapper.init(RuntimeEnvironment.getApplication()));
        UnityWrapper unity = new UnityWrapper(engine.getNativeHandle());
        unity.beforeJoinChannel();
        unity.afterJoinChannel();
        idle();
        // After afterJoinChannel and an idle, the mode is MODE_IN_COMMUNICATION with the
        // speakerphone on.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertTrue(am.isSpeakerphoneOn());
        assertTrue(unity.isLoudspeakerOn());

        // The loudspeaker change is visible at once, with no idle needed.
        unity.setLoudspeakerStatus(false);
        assertFalse(am.isSpeakerphoneOn());
        assertFalse(unity.isLoudspeakerOn());
        // Only the file name at the end of the dump path is checked.
        assertTrue(unity.getAudioDumpFilePath().endsWith("/pano_audio.dump"));

        unity.leaveChannel();
        idle();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        unity.destroy();
        idle();
    }

    @Test
    public void anExternalPlayerEnabledOnTheEngineLeavesTheAudioModeAlone() {
        UnityWrapper.init(RuntimeEnvironment.getApplication());
        // The external player is enabled at 48000 Hz mono before the wrapper is built. Its
        // afterJoinChannel then keeps MODE_NORMAL.
        engine.getExternalAudioPlayer().setEnableStatus(true, 48000, 1);
        UnityWrapper unity = new UnityWrapper(engine.getNativeHandle());
        unity.afterJoinChannel();
        idle();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        unity.leaveChannel();

        // Disabling the player lets the same wrapper's next afterJoinChannel set communication
        // mode, so the player state is read at each join rather than when the wrapper is built.
        engine.getExternalAudioPlayer().setEnableStatus(false, 48000, 1);
        unity.afterJoinChannel();
        idle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        unity.leaveChannel();
        unity.destroy();
        idle();
    }

    @Test
    public void audioModeComesFromTheStoredServerSettings() {
        DocshowSettings settings = new DocshowSettings(RuntimeEnvironment.getApplication());
        // MODE_IN_CALL is stored before init; afterJoinChannel then applies it instead of
        // MODE_IN_COMMUNICATION.
        settings.setAudioMode(AudioManager.MODE_IN_CALL);
        settings.store();
        UnityWrapper.init(RuntimeEnvironment.getApplication());
        UnityWrapper unity = new UnityWrapper(engine.getNativeHandle());
        unity.afterJoinChannel();
        idle();
        assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
        unity.leaveChannel();
        unity.destroy();
        idle();
    }
}
