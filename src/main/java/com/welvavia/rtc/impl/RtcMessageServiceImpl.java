/*
 * Wraps a native message service behind a handle: each request method passes mNativeHandle and its
 * arguments to a matching private native method and turns the int status into a QResult. Native
 * events come back through the RtcMessageCallbackImpl methods, which forward to the stored
 * Callback when one is set and convert int codes to enum values. setNativeHandle can swap the
 * handle after construction, and later calls use the new value.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants.MessageServiceState;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.model.RtcPropertyAction;

import com.welvavia.rtc.base.annotation.CalledByNative;

public class RtcMessageServiceImpl implements RtcMessageService, RtcMessageCallbackImpl {
    private long mNativeHandle;
    private RtcMessageService.Callback mCallback;

    RtcMessageServiceImpl(long nativeHandle) {
        this.mNativeHandle = nativeHandle;
    }

    /**
     * Later calls use the new handle; the callback registered under the old handle is not
     * registered again here.
     */
    void setNativeHandle(long nativeHandle) {
        this.mNativeHandle = nativeHandle;
    }

    @Override
    public QResult setCallback(RtcMessageService.Callback callback) {
        mCallback = callback;
        // Passing null to native when the callback is null unregisters this object, rather than
        // leaving it registered to drop events.
        int result = setCallback(mNativeHandle, mCallback != null ? this : null);
        return QResult.valueOf(result);
    }

    @Override
    public QResult setProperty(String key, byte[] value) {
        return QResult.valueOf(setProperty(mNativeHandle, key, value));
    }

    @Override
    public QResult sendMessage(long toUid, byte[] data) {
        return QResult.valueOf(sendMessage(mNativeHandle, toUid, data));
    }

    @Override
    public QResult broadcastMessage(byte[] data, boolean reflect2Self) {
        return QResult.valueOf(broadcastMessage(mNativeHandle, data, reflect2Self));
    }

    @Override
    public QResult publish(String topic, byte[] data, int inReplyMessageId) {
        return QResult.valueOf(publish(mNativeHandle, topic, data, inReplyMessageId));
    }

    @Override
    public QResult subscribe(String topic) {
        return QResult.valueOf(subscribe(mNativeHandle, topic));
    }

    @Override
    public QResult unsubscribe(String topic) {
        return QResult.valueOf(unsubscribe(mNativeHandle, topic));
    }

    private native int setCallback(long nativeHandle, RtcMessageCallbackImpl callback);

    private native int setProperty(long nativeHandle, String key, byte[] value);

    private native int sendMessage(long nativeHandle, long toUid, byte[] data);

    private native int broadcastMessage(long nativeHandle, byte[] data, boolean reflect2Self);

    private native int publish(long nativeHandle, String topic, byte[] data, int inReplyMessageId);

    private native int subscribe(long nativeHandle, String topic);

    private native int unsubscribe(long nativeHandle, String topic);

    @Override
    @CalledByNative
    public void onServiceStateChanged(int state, int errorCode) {
        if (mCallback != null) {
            // state is taken as the enum ordinal, so it must lie in 0..values().length-1; any
            // other value throws ArrayIndexOutOfBoundsException here.
            mCallback.onServiceStateChanged(MessageServiceState.values()[state], QResult.valueOf(errorCode));
        }
    }

    @Override
    @CalledByNative
    public void onUserMessage(long fromUid, byte[] data) {
        if (mCallback != null) {
            mCallback.onUserMessage(fromUid, data);
        }
    }

    @Override
    public void onSubscribeResult(String topic, int result) {
        // Both subscribe results and publish failures arrive as int codes and reach the app as
        // QResult values.
        if (mCallback != null) {
            mCallback.onSubscribeResult(topic, QResult.valueOf(result));
        }
    }

    @Override
    public void onTopicMessage(String topic, long fromUid, byte[] data, double timestamp) {
        if (mCallback != null) {
            mCallback.onTopicMessage(topic, fromUid, data, timestamp);
        }
    }

    @Override
    public void onPublishTopicMessageFailed(String topic, long fromUid, int messageId, int result) {
        if (mCallback != null) {
            mCallback.onPublishTopicMessageFailed(topic, fromUid, messageId, QResult.valueOf(result));
        }
    }

    @Override
    public void onPropertyChanged(RtcPropertyAction[] actions) {
        // The actions array is handed to the app callback as received, without copying.
        if (mCallback != null) {
            mCallback.onPropertyChanged(actions);
        }
    }
}
