/*
 * Wraps a native audio recorder handle so callers can enable it and push their own audio into it.
 * Each method passes the handle to a native method and maps the returned int to a QResult. Unlike
 * the player, byte arrays go straight to a separate native entry instead of being copied through a
 * Java ByteBuffer.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcAudioDataFormat;
import com.welvavia.rtc.api.RtcExternalAudioRecorder;

import java.nio.ByteBuffer;

class ExternalAudioRecorderImpl implements RtcExternalAudioRecorder{

    private long mNativeHandle;

    ExternalAudioRecorderImpl(final long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public QResult setEnableStatus(final boolean enabled, final int sampleRate, final int channel) {
        return QResult.valueOf(setEnableStatus(mNativeHandle, enabled, sampleRate, channel));
    }

    @Override
    public QResult pushData(final ByteBuffer buf, final RtcAudioDataFormat format) {
        return QResult.valueOf(pushData(mNativeHandle, buf, format));
    }

    @Override
    public QResult pushData(final byte[] buf, final RtcAudioDataFormat format) {
        return QResult.valueOf(pushDataArray(mNativeHandle, buf, format));
    }

    private native int setEnableStatus(final long nativeHandle, final boolean enabled, final int sampleRate, final int channel);
    private native int pushData(final long nativeHandle,  final ByteBuffer buf, RtcAudioDataFormat format);
    private native int pushDataArray(final long nativeHandle, final byte[] buf, RtcAudioDataFormat format);
}
