/*
 * Holds audio-processing and video-codec tuning values and persists them in the private
 * "PanoDocshow" SharedPreferences file. Native code reads the audio values through the
 * @CalledByNative getters. Constructing from a Context loads every field from that file. The
 * package-private setters change only the in-memory copy, and store() writes all fields back
 * together, so changes survive a restart only after store(). The copy constructor snapshots
 * another instance so it can be edited apart from the original; both share one Context and
 * preference file, so whichever stores last wins.
 */
package com.welvavia.rtc.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.welvavia.rtc.base.annotation.CalledByNative;
import com.welvavia.rtc.base.annotation.Keep;

class DocshowSettings {
    /**
     * Used only to open the preference file; the copy constructor shares this reference rather
     * than taking its own.
     */
    private Context mContext;
    /**
     * Every constructor path replaces these initializers, either through load() or by copying. The
     * values in effect on a first run are therefore the defaults passed to load().
     */
    private int audioAecType = RtcEngineConfigImpl.RTCAudioAecType.kAudioAecBuiltIn.getValue();
    private int audioSoftAecType = RtcEngineConfigImpl.RTCAudioSoftwareAecType.kAudioSoftwareAecDefault.getValue();
    private int audioAgcType = RtcEngineConfigImpl.RTCAudioAgcType.kAudioAgcDefault.getValue();
    private int audioNsType = RtcEngineConfigImpl.RTCAudioNsType.kAudioNsDefault.getValue();
    private int audioNsLevel = RtcEngineConfigImpl.RTCAudioNsLevel.kAudioNsLvlDefault.getValue();
    /**
     * Audio mode, source and stream hold raw AudioManager and MediaRecorder constants, not engine
     * enum values.
     */
    private int audioMode = AudioManager.MODE_IN_COMMUNICATION;
    private int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private int audioStream = AudioManager.STREAM_VOICE_CALL;
    private int audioLayer = RtcEngineConfigImpl.RTCAudioLayer.kPlatformDefaultAudio.getValue();
    /**
     * Noise-gate and pre-gain values reach native code unchanged; nothing on the Java side checks
     * their range.
     */
    private int audioNearNG = 0;
    private int audioFarNG = 0;
    private float audioNearPreG = 1.0f;
    private float audioFarPreG = 1.0f;

    /**
     * Hardware codec flags are free-form strings, with "none" as the default both here and in
     * load().
     */
    private String videoHwEncoder = "none";
    private String videoHwDecoder = "none";

    private int av1EncoderSetting = 2;
    private int av1DecoderSetting = 2;

    private int av1CpuFreq = 0;
    private int av1CpuCores = 1;

    /**
     * Reads the preference file immediately, so the Context must already support
     * getSharedPreferences when this constructor runs.
     */
    DocshowSettings(Context context) {
        mContext = context;
        load();
    }

    /**
     * Field-by-field copy. A new field must be added here, in load() and in store(); otherwise it
     * keeps its default in copies and across restarts.
     */
    public DocshowSettings(DocshowSettings settings) {
        mContext = settings.mContext;
        audioAecType = settings.audioAecType;
        audioSoftAecType = settings.audioSoftAecType;
        audioAgcType = settings.audioAgcType;
        audioNsType = settings.audioNsType;
        audioNsLevel = settings.audioNsLevel;
        audioMode = settings.audioMode;
        audioSource = settings.audioSource;
        audioStream = settings.audioStream;
        audioLayer = settings.audioLayer;
        audioNearNG = settings.audioNearNG;
        audioFarNG = settings.audioFarNG;
        audioNearPreG = settings.audioNearPreG;
        audioFarPreG = settings.audioFarPreG;
        videoHwEncoder = settings.videoHwEncoder;
        videoHwDecoder = settings.videoHwDecoder;
        av1EncoderSetting = settings.av1EncoderSetting;
        av1DecoderSetting = settings.av1DecoderSetting;
        av1CpuFreq = settings.av1CpuFreq;
        av1CpuCores = settings.av1CpuCores;
    }

    /**
     * Each key falls back to its default when absent. On a fresh install the two pre-gains read
     * 0.0f and the AV1 encoder and decoder settings read 1.
     */
    private void load() {
        SharedPreferences sp = mContext.getSharedPreferences("PanoDocshow", Context.MODE_PRIVATE);
        audioAecType = sp.getInt("AudioAecType", RtcEngineConfigImpl.RTCAudioAecType.kAudioAecDefault.getValue());
        audioSoftAecType = sp.getInt("AudioSoftAecType", RtcEngineConfigImpl.RTCAudioSoftwareAecType.kAudioSoftwareAecDefault.getValue());
        audioAgcType = sp.getInt("AudioAgcType", RtcEngineConfigImpl.RTCAudioAgcType.kAudioAgcDefault.getValue());
        audioNsType = sp.getInt("AudioNsType", RtcEngineConfigImpl.RTCAudioNsType.kAudioNsDefault.getValue());
        audioNsLevel = sp.getInt("AudioNsLevel", RtcEngineConfigImpl.RTCAudioNsLevel.kAudioNsLvlDefault.getValue());
        audioMode = sp.getInt("AudioMode", AudioManager.MODE_IN_COMMUNICATION);
        audioSource = sp.getInt("AudioSource", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        audioStream = sp.getInt("AudioStream", AudioManager.STREAM_VOICE_CALL);
        audioLayer = sp.getInt("AudioLayer", RtcEngineConfigImpl.RTCAudioLayer.kPlatformDefaultAudio.getValue());
        audioNearNG = sp.getInt("AudioNearNG", 0);
        audioFarNG = sp.getInt("AudioFarNG", 0);
        audioNearPreG = sp.getFloat("AudioNearPreG", 0.0f);
        audioFarPreG = sp.getFloat("AudioFarPreG", 0.0f);
        videoHwEncoder =  sp.getString("VideoHwEncoder", "none");
        videoHwDecoder =  sp.getString("VideoHwDecoder", "none");
        av1EncoderSetting = sp.getInt("Av1EncoderSetting", 1);
        av1DecoderSetting = sp.getInt("Av1DecoderSetting", 1);
        av1CpuFreq = sp.getInt("Av1CpuFreq", 0);
        av1CpuCores = sp.getInt("Av1CpuCores", 1);
    }

    /**
     * Writes every field, not just the changed ones, so the file mirrors this whole object as of
     * the call.
     */
    void store() {
        SharedPreferences sp = mContext.getSharedPreferences("PanoDocshow", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("AudioAecType", audioAecType);
        ed.putInt("AudioSoftAecType", audioSoftAecType);
        ed.putInt("AudioAgcType", audioAgcType);
        ed.putInt("AudioNsType", audioNsType);
        ed.putInt("AudioNsLevel", audioNsLevel);
        ed.putInt("AudioMode", audioMode);
        ed.putInt("AudioSource", audioSource);
        ed.putInt("AudioStream", audioStream);
        ed.putInt("AudioLayer", audioLayer);
        ed.putInt("AudioNearNG", audioNearNG);
        ed.putInt("AudioFarNG", audioFarNG);
        ed.putFloat("AudioNearPreG", audioNearPreG);
        ed.putFloat("AudioFarPreG", audioFarPreG);
        ed.putString("VideoHwEncoder", videoHwEncoder);
        ed.putString("VideoHwDecoder", videoHwDecoder);
        ed.putInt("Av1EncoderSetting", av1EncoderSetting);
        ed.putInt("Av1DecoderSetting", av1DecoderSetting);
        ed.putInt("Av1CpuFreq", av1CpuFreq);
        ed.putInt("Av1CpuCores", av1CpuCores);

        // apply() updates the in-memory preferences at once and writes to disk asynchronously
        // without reporting failure. A DocshowSettings built right afterwards already sees the new
        // values.
        ed.apply();
    }

    @Keep
    @CalledByNative
    public int getAudioAecType() {
        return audioAecType;
    }

    @Keep
    @CalledByNative
    public int getAudioSoftAecType() {
        return audioSoftAecType;
    }

    @Keep
    @CalledByNative
    public int getAudioAgcType() {
        return audioAgcType;
    }

    @Keep
    @CalledByNative
    public int getAudioNsType() {
        return audioNsType;
    }

    @Keep
    @CalledByNative
    public int getAudioNsLevel() {
        return audioNsLevel;
    }

    @Keep
    @CalledByNative
    public int getAudioMode() {
        return audioMode;
    }

    @Keep
    @CalledByNative
    public int getAudioSource() {
        return audioSource;
    }

    @Keep
    @CalledByNative
    public int getAudioStream() {
        return audioStream;
    }

    @Keep
    @CalledByNative
    public int getAudioLayer() {
        return audioLayer;
    }

    @Keep
    @CalledByNative
    public int getAudioNearNG() {
        return audioNearNG;
    }

    @Keep
    @CalledByNative
    public int getAudioFarNG() {
        return audioFarNG;
    }

    @Keep
    @CalledByNative
    public float getAudioNearPreG() {
        return audioNearPreG;
    }

    @Keep
    @CalledByNative
    public float getAudioFarPreG() {
        return audioFarPreG;
    }

    /**
     * Returns the stored flag string, "none" unless a caller set and stored another value.
     */
    String getVideoHwEncoderFlag() {
        return videoHwEncoder;
    }

    String getVideoHwDecoderFlag() {
        return videoHwDecoder;
    }

    int getAv1EncoderSetting() {
        return av1EncoderSetting;
    }

    int getAv1DecoderSetting() {
        return av1DecoderSetting;
    }

    int getAv1CpuFreq() {
        return av1CpuFreq;
    }

    int getAv1CpuCores() {
        return av1CpuCores;
    }

    /**
     * Setters take values as given, without validation, and do not persist them; call store() to
     * keep them.
     */
    void setAudioAecType(int x) {
        audioAecType = x;
    }

    void setAudioSoftAecType(int x) {
        audioSoftAecType = x;
    }

    void setAudioAgcType(int x) {
        audioAgcType = x;
    }

    void setAudioNsType(int x) {
        audioNsType = x;
    }

    void setAudioNsLevel(int x) {
        audioNsLevel = x;
    }

    void setAudioMode(int x) {
        audioMode = x;
    }

    void setAudioSource(int x) {
        audioSource = x;
    }

    void setAudioStream(int x) {
        audioStream = x;
    }

    void setAudioLayer(int x) {
        audioLayer = x;
    }

    void setAudioNearNG(int x) {
        audioNearNG = x;
    }

    void setAudioFarNG(int x) {
        audioFarNG = x;
    }

    void setAudioNearPreG(float x) {
        audioNearPreG = x;
    }

    void setAudioFarPreG(float x) {
        audioFarPreG = x;
    }

    void setVideoHwEncoderFlag(String x) {
        videoHwEncoder = x;
    }

    void setVideoHwDecoderFlag(String x) {
        videoHwDecoder = x;
    }

    void setAv1EncoderSetting(int enc) {
        av1EncoderSetting = enc;
    }

    void setAv1DecoderSetting(int dec) {
        av1DecoderSetting = dec;
    }

    void setAv1CpuFreq(int freq) {
        av1CpuFreq = freq;
    }

    void setAv1CpuCores(int cores) {
        av1CpuCores = cores;
    }
}
