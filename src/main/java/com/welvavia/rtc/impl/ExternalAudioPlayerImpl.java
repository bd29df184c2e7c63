/*
 * Wraps a native audio player handle. Enabling the player and pulling audio both delegate to
 * native methods, and native int codes become QResult values. The byte-array pull goes through a
 * cached direct ByteBuffer and copies the result back into the caller's array.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcAudioDataFormat;
import com.welvavia.rtc.api.RtcExternalAudioPlayer;

import java.nio.ByteBuffer;

class ExternalAudioPlayerImpl implements RtcExternalAudioPlayer {
    private long mNativeHandle;
    private ByteBuffer mBuffer;

    ExternalAudioPlayerImpl(final long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public QResult setEnableStatus(final boolean enabled, final int sampleRate, final int channel) {
        return QResult.valueOf(setEnableStatus(mNativeHandle, enabled, sampleRate, channel));
    }

    /**
     * Native code's player state for the handle, whichever wrapper of it enabled the player.
     */
    boolean getEnableStatus() {
        return getEnableStatus(mNativeHandle);
    }

    @Override
    public QResult pullData(final ByteBuffer buf, final RtcAudioDataFormat format) {
        return QResult.valueOf(pullData(mNativeHandle, buf, format));
    }

    @Override
    public QResult pullData(final byte[] buf, final RtcAudioDataFormat format) {
        // Reallocates only when the array size changes. For example, repeated 1920-byte pulls
        // reuse one buffer, while a following 960-byte pull replaces it.
        if (mBuffer == null  || mBuffer.capacity() != buf.length) {
            mBuffer = ByteBuffer.allocateDirect(buf.length);
        }

        mBuffer.clear();
        QResult result = this.pullData(mBuffer, format);

        if (result == QResult.OK) {
            // flip limits reading to the current position and rewinds to zero, so get copies from
            // the start. On a non-OK result the caller's array is left untouched.
            mBuffer.flip();
            mBuffer.get(buf);
        }

        return result;
    }

    private native int setEnableStatus(final long nativeHandle, final boolean enabled, final int sampleRate, final int channel);
    private native int pullData(final long nativeHandle,  final ByteBuffer buf, RtcAudioDataFormat format);
    private native boolean getEnableStatus(final long nativeHandle);
}
