/*
 * Chooses the capture source, playback stream and audio mode once, when the class loads, from
 * GlobalRef.audioProfile: profile 1 gives default source, music stream and normal mode, any other
 * value gives voice-communication settings.
 */
package com.welvavia.rtc.audio;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.welvavia.coco.base.annotation.Keep;
import com.welvavia.coco.impl.GlobalRef;

@Keep
public class AudioDeviceCompatibility {
    public static int audioSource = GlobalRef.audioProfile == 1 ? MediaRecorder.AudioSource.DEFAULT:MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    public static int streamType = GlobalRef.audioProfile == 1 ? AudioManager.STREAM_MUSIC:AudioManager.STREAM_VOICE_CALL;//0
    public static int audioMode = GlobalRef.audioProfile == 1 ?AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION;//3
}
