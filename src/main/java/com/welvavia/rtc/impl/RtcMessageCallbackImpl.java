package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.model.RtcPropertyAction;

/**
 * Message-service events, with service types, states and results delivered as raw ints.
 */
public interface RtcMessageCallbackImpl {

    void onServiceStateChanged(int serviceType, int serviceState);

    void onUserMessage(long userId, byte[] data);

    void onSubscribeResult(String topic, int resultType);

    void onTopicMessage(String topic, long userId, byte[] data, double timeStamp);

    void onPublishTopicMessageFailed(String topic, long userId, int reason, int seqId);

    void onPropertyChanged(RtcPropertyAction[] actions);
}
