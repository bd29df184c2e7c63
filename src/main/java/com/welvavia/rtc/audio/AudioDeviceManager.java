package com.welvavia.rtc.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Routes call audio through android's AudioManager while started: it sets the audio mode and
 * switches speakerphone and Bluetooth SCO for the selected device, then restores the previous
 * mode and speakerphone state on stop. Device codes: 0 speakerphone, 1 wired headset,
 * 2 earpiece, 3 Bluetooth, -1 none.
 * A connected Bluetooth or wired headset (in that order) takes over from the default device.
 * While device selection is enabled, a device chosen with selectAudioDevice takes over from both.
 * While stopped, the selected device is the one start would route to; nothing is routed.
 */
public class AudioDeviceManager {
    public static final int DEVICE_NONE = -1;
    public static final int DEVICE_SPEAKERPHONE = 0;
    public static final int DEVICE_WIRED_HEADSET = 1;
    public static final int DEVICE_EARPIECE = 2;
    public static final int DEVICE_BLUETOOTH = 3;

    /**
     * Called while started, on the thread that caused the change (device plug events arrive on
     * the main thread), whenever the selected device or the set of available devices changes.
     */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(int selectedDevice, Set<Integer> availableDevices);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private AudioDeviceCallback mDeviceCallback;
    private AudioManagerEvents mEvents;
    private boolean mRunning = false;
    private int mDefaultDevice = DEVICE_SPEAKERPHONE;
    private int mSelectedDevice = DEVICE_NONE;
    private int mUserSelectedDevice = DEVICE_NONE;
    private boolean mSelectionEnabled = false;
    private Set<Integer> mAvailableDevices = new HashSet<>();
    private boolean mScoOn = false;
    private boolean mModeChanged = false;
    private int mSavedMode;
    private boolean mSavedSpeakerphoneOn;

    private AudioDeviceManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager(context.getApplicationContext());
    }

    /**
     * Starts routing to the default device (or a connected headset).
     *
     * @param defaultDevice device code used while no headset is connected
     * @param selectionEnabled whether a device chosen with selectAudioDevice is honoured
     * @param events receives device changes until stop; may be null
     * @param audioMode AudioManager mode to set, or a negative value to leave the mode alone
     */
    public synchronized void start(int defaultDevice, boolean selectionEnabled,
                                   AudioManagerEvents events, int audioMode) {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mEvents = events;
        mDefaultDevice = defaultDevice;
        mSelectionEnabled = selectionEnabled;
        mSavedMode = mAudioManager.getMode();
        mSavedSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        mModeChanged = false;
        setAudioMode(audioMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    onDevicesChanged();
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    onDevicesChanged();
                }
            };
            // A null handler delivers on the main thread.
            mAudioManager.registerAudioDeviceCallback(mDeviceCallback, null);
        }
        updateAudioDeviceState(true);
    }

    /**
     * Stops routing, restores the speakerphone state and the audio mode found at start.
     */
    public synchronized void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        if (mDeviceCallback != null) {
            mAudioManager.unregisterAudioDeviceCallback(mDeviceCallback);
            mDeviceCallback = null;
        }
        setScoOn(false);
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerphoneOn);
        if (mModeChanged) {
            mAudioManager.setMode(mSavedMode);
            mModeChanged = false;
        }
        mEvents = null;
    }

    public synchronized void setDefaultAudioDevice(int device) {
        mDefaultDevice = device;
        updateAudioDeviceState(false);
    }

    public synchronized int getSelectedAudioDevice() {
        if (!mRunning) {
            // No device callback while stopped: look again at what is connected.
            updateAudioDeviceState(false);
        }
        return mSelectedDevice;
    }

    /**
     * Chooses the playout device; it takes effect while device selection is enabled and the
     * device is present (speakerphone and earpiece always count as present). -1 clears the choice.
     */
    public synchronized void selectAudioDevice(int device) {
        mUserSelectedDevice = device;
        updateAudioDeviceState(false);
    }

    public synchronized void enableAudioDeviceSelection(boolean enable) {
        mSelectionEnabled = enable;
        updateAudioDeviceState(false);
    }

    /**
     * Applies the AudioManager mode while started; a negative mode leaves it alone.
     */
    public synchronized void setAudioMode(int mode) {
        if (mRunning && mode >= 0) {
            mAudioManager.setMode(mode);
            mModeChanged = true;
        }
    }

    private synchronized void onDevicesChanged() {
        updateAudioDeviceState(false);
    }

    /**
     * Works out the selected device; only while started is it routed and reported.
     */
    private void updateAudioDeviceState(boolean force) {
        Set<Integer> available = queryAvailableDevices();
        int device;
        if (mSelectionEnabled && (mUserSelectedDevice == DEVICE_SPEAKERPHONE
                || mUserSelectedDevice == DEVICE_EARPIECE || available.contains(mUserSelectedDevice))) {
            device = mUserSelectedDevice;
        } else if (available.contains(DEVICE_BLUETOOTH)) {
            device = DEVICE_BLUETOOTH;
        } else if (available.contains(DEVICE_WIRED_HEADSET)) {
            device = DEVICE_WIRED_HEADSET;
        } else {
            device = mDefaultDevice;
        }
        boolean changed = force || device != mSelectedDevice || !available.equals(mAvailableDevices);
        if (mRunning && (force || device != mSelectedDevice)) {
            setScoOn(device == DEVICE_BLUETOOTH);
            mAudioManager.setSpeakerphoneOn(device == DEVICE_SPEAKERPHONE);
        }
        mSelectedDevice = device;
        mAvailableDevices = available;
        if (mRunning && changed && mEvents != null) {
            mEvents.onAudioDeviceChanged(device, Collections.unmodifiableSet(new HashSet<>(available)));
        }
    }

    private void setScoOn(boolean on) {
        if (on == mScoOn) {
            return;
        }
        mScoOn = on;
        if (on) {
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        } else {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    /**
     * The speakerphone is always listed. Before Android 6 only the wired headset is detected
     * (and the earpiece from the telephony feature).
     */
    private Set<Integer> queryAvailableDevices() {
        Set<Integer> devices = new HashSet<>();
        devices.add(DEVICE_SPEAKERPHONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo info : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                switch (info.getType()) {
                    case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                        devices.add(DEVICE_EARPIECE);
                        break;
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_USB_HEADSET:
                        devices.add(DEVICE_WIRED_HEADSET);
                        break;
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        devices.add(DEVICE_BLUETOOTH);
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                devices.add(DEVICE_EARPIECE);
            }
            if (mAudioManager.isWiredHeadsetOn()) {
                devices.add(DEVICE_WIRED_HEADSET);
            }
        }
        return devices;
    }
}
