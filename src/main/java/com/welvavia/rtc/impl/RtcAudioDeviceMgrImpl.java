/*
 * Bridges an audio-device API to two back ends: routing calls (loudspeaker, playout device, device
 * selection, audio mode) go to a Java AudioDeviceManager, while mute, volume, level, device test,
 * recording and playback calls go to native methods keyed by a handle given at construction.
 * Native setters and control calls return an int status that the public wrapper turns into a
 * QResult with QResult.valueOf, while native getters pass the int back unchanged. Starting and
 * stopping the device manager is posted to the UI thread, whereas the routing setters call the
 * manager on whatever thread invokes them. Routing setters report OK without reading any outcome
 * from the manager.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcAudioDeviceManager;

import com.welvavia.rtc.audio.AudioDeviceManager;
import com.welvavia.rtc.base.thread.ThreadUtils;

import java.util.Set;

public class RtcAudioDeviceMgrImpl implements RtcAudioDeviceManager {
    /**
     * Opaque native handle passed as the first argument to every native method; it is stored as
     * given and never checked here.
     */
    private final long mNativeHandle;
    private final AudioDeviceManager mDeviceMgr;

    /**
     * Builds its own device manager from the application context held in GlobalRef, then delegates
     * to the two-argument constructor.
     */
    RtcAudioDeviceMgrImpl(long nativeHandle) {
        this(nativeHandle, AudioDeviceManager.create(GlobalRef.applicationContext));
    }

    /**
     * Shares a device manager that its owner starts and stops, as the engine does on join and leave.
     */
    RtcAudioDeviceMgrImpl(long nativeHandle, AudioDeviceManager deviceMgr) {
        mNativeHandle = nativeHandle;
        mDeviceMgr = deviceMgr;
    }

    /**
     * Hands the output type and stream mode to the manager through ThreadUtils.runOnUiThread, so
     * the manager may not yet be started when this returns; the change listener has an empty body,
     * so device changes are not acted on here.
     */
    void start(int audioOutputType, int streamMode) {
        ThreadUtils.runOnUiThread(() -> {
            mDeviceMgr.start(audioOutputType, false, new AudioDeviceManager.AudioManagerEvents() {
                @Override
                public void onAudioDeviceChanged(int selectedDevice, Set<Integer> availableDevices) {
                }
            }, streamMode);
        });
    }

    /**
     * Posts the manager's stop through the UI-thread helper rather than stopping it directly on
     * the caller's thread.
     */
    void stop() {
        ThreadUtils.runOnUiThread(mDeviceMgr::stop);
    }

    void releaseDeviceManager() {
        ThreadUtils.runOnUiThread(mDeviceMgr::stop);
    }

    // Device codes: 0 speakerphone, 2 earpiece
    @Override
    public Constants.QResult setLoudspeakerStatus(boolean enabled) {
        // Sets only the manager's default device; setPlayoutDevice is the call that selects a
        // specific device.
        mDeviceMgr.setDefaultAudioDevice(enabled ? AudioDeviceManager.DEVICE_SPEAKERPHONE : AudioDeviceManager.DEVICE_EARPIECE);
        return Constants.QResult.OK;
    }

    @Override
    public boolean isLoudspeakerOn() {
        // Reads the device the manager currently reports as selected, not the value last passed to
        // setLoudspeakerStatus.
        return mDeviceMgr.getSelectedAudioDevice() == AudioDeviceManager.DEVICE_SPEAKERPHONE;
    }

    @Override
    public Constants.QResult setMicrophoneMuteStatus(boolean muted) {
        // Native status codes map to results through QResult.valueOf; the same pattern repeats for
        // every native setter and control call below.
        return Constants.QResult.valueOf(setMicrophoneMuteStatus(mNativeHandle, muted));
    }

    @Override
    public Constants.QResult setRecordDeviceVolume(int volume) {
        return Constants.QResult.valueOf(setRecordDeviceVolume(mNativeHandle, volume));
    }

    @Override
    public int getRecordDeviceVolume() {
        // Getters return the native int as is, with no mapping to QResult.
        return getRecordDeviceVolume(mNativeHandle);
    }

    @Override
    public Constants.QResult setPlayoutDeviceVolume(int volume) {
        return Constants.QResult.valueOf(setPlayoutDeviceVolume(mNativeHandle, volume));
    }

    @Override
    public int getPlayoutDeviceVolume() {
        return getPlayoutDeviceVolume(mNativeHandle);
    }

    public Constants.QResult startAudioDeviceTest(String recordDeviceId, String playoutDeviceId) {
        return Constants.QResult.valueOf(startAudioDeviceTest(mNativeHandle, recordDeviceId, playoutDeviceId));
    }

    public Constants.QResult stopAudioDeviceTest() {
        return Constants.QResult.valueOf(stopAudioDeviceTest(mNativeHandle));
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
    public Constants.QResult setPlayoutDevice(Constants.AudioDevice audioDevice) {
        int mappedDevice;
        // Switching on a null enum throws NullPointerException before any device is chosen; any
        // constant not listed falls to DEVICE_NONE.
        switch (audioDevice) {
            case Speakerphone:
                mappedDevice = AudioDeviceManager.DEVICE_SPEAKERPHONE;
                break;
            case Earpiece:
                mappedDevice = AudioDeviceManager.DEVICE_EARPIECE;
                break;
            case WiredHeadset:
                mappedDevice = AudioDeviceManager.DEVICE_WIRED_HEADSET;
                break;
            case Bluetooth:
                mappedDevice = AudioDeviceManager.DEVICE_BLUETOOTH;
                break;
            default:
                mappedDevice = AudioDeviceManager.DEVICE_NONE;
                break;
        }
        // Nothing returned by the manager is read, so the method reports OK for every mapped
        // device, DEVICE_NONE included.
        mDeviceMgr.selectAudioDevice(mappedDevice);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult enablePlayoutDeviceSelection(boolean enable) {
        mDeviceMgr.enableAudioDeviceSelection(enable);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult startAudioRecording() {
        return Constants.QResult.valueOf(startAudioRecording(mNativeHandle));
    }

    @Override
    public Constants.QResult stopAudioRecording() {
        return Constants.QResult.valueOf(stopAudioRecording(mNativeHandle));
    }

    @Override
    public Constants.QResult startAudioPlayback() {
        return Constants.QResult.valueOf(startAudioPlayback(mNativeHandle));
    }

    @Override
    public Constants.QResult stopAudioPlayback() {
        return Constants.QResult.valueOf(stopAudioPlayback(mNativeHandle));
    }

    @Override
    public Constants.QResult setPlayoutDataMuteStatus(boolean muted) {
        return Constants.QResult.valueOf(setPlayoutDataMuteStatus(mNativeHandle, muted));
    }

    public void setAudioMode(int mode) {
        // Forwarded directly on the caller's thread; the mode value is passed through unchecked.
        mDeviceMgr.setAudioMode(mode);
    }

    /**
     * Native entry points bound at runtime through JNI; each takes the handle first and returns
     * either a status code or the requested value.
     */
    private native int setMicrophoneMuteStatus(long handle, boolean muted);

    private native int setRecordDeviceVolume(long handle, int volume);

    private native int getRecordDeviceVolume(long handle);

    private native int setPlayoutDeviceVolume(long handle, int volume);

    private native int getPlayoutDeviceVolume(long handle);

    private native int startAudioDeviceTest(long handle, String recordDeviceId, String playoutDeviceId);

    private native int stopAudioDeviceTest(long handle);

    private native int getRecordingLevel(long handle);

    private native int getPlayoutLevel(long handle);

    private native int startAudioRecording(long handle);

    private native int stopAudioRecording(long handle);

    private native int startAudioPlayback(long handle);

    private native int stopAudioPlayback(long handle);

    private native int setPlayoutDataMuteStatus(long handle, boolean muted);
}
