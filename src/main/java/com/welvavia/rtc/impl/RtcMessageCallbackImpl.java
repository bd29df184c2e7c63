/*
 * Declares the methods a listener implements to receive message-service events; user and topic
 * messages arrive as raw byte arrays, topic messages and publish failures also carry the sender's
 * user id, and property changes arrive as an array of actions.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.model.RtcPropertyAction;

/**
 * Message-service events, with states and results delivered as raw ints.
 */
public interface RtcMessageCallbackImpl {

    void onServiceStateChanged(int state, int reason);

    void onUserMessage(long userId, byte[] data);

    void onSubscribeResult(String topic, int resultType);

    void onTopicMessage(String topic, long userId, byte[] data, double timeStamp);

    void onPublishTopicMessageFailed(String topic, long userId, int requestId, int result);

    void onPropertyChanged(RtcPropertyAction[] actions);
}
