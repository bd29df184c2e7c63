package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcAudioMixingMgr;

/**
 * Mixing events reach the engine's native callback, which hands them on here; they go to the
 * app callback only while one is set.
 */
public class RtcAudioMixingMgrImpl implements RtcAudioMixingMgr {
    private final long mNativeHandle;
    private RtcAudioMixingMgr.Callback mCallback;

    RtcAudioMixingMgrImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public Constants.QResult setCallback(RtcAudioMixingMgr.Callback callback) {
        mCallback = callback;
        return Constants.QResult.OK;
    }

    void onAudioMixingStateChanged(long taskId, Constants.AudioMixingState state) {
        RtcAudioMixingMgr.Callback callback = mCallback;
        if (callback != null) {
            callback.onAudioMixingStateChanged(taskId, state);
        }
    }
}
