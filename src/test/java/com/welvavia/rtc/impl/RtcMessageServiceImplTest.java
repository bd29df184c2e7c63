/*
 * Checks RtcMessageService the same way: calls must return OK, and events injected into
 * RtcMessageServiceImpl must reach the Callback as strings in got. The first test shows which
 * calls answer synchronously through the callback and which stay silent. The second feeds raw
 * integer states and reasons and checks the enum names they map to. It then clears the callback
 * and shows that both a call's confirmation and an injected event are dropped.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;

import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.MessageServiceState;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.model.RtcPropertyAction;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RtcMessageServiceImplTest extends EngineTestBase {
    private final List<String> got = new ArrayList<>();

    private final RtcMessageService.Callback messages = new RtcMessageService.Callback() {
        @Override
        public void onServiceStateChanged(MessageServiceState state, QResult reason) {
            got.add("state " + state + " " + reason);
        }

        @Override
        public void onUserMessage(long fromUserId, byte[] msg) {
            // The payload bytes are decoded with the platform charset; the tests only send ASCII,
            // so "hello" reads back unchanged.
            got.add("message " + fromUserId + " " + new String(msg));
        }

        @Override
        public void onSubscribeResult(String topic, QResult result) {
            got.add("subscribed " + topic + " " + result);
        }

        @Override
        public void onTopicMessage(String topic, long fromUserId, byte[] msg, double timestamp) {
            got.add("topic " + topic + " " + fromUserId + " " + new String(msg) + " " + timestamp);
        }

        @Override
        public void onPublishTopicMessageFailed(String topic, long userId, int requestId, QResult result) {
            got.add("publish failed " + topic + " " + userId + " " + requestId + " " + result);
        }

        @Override
        public void onPropertyChanged(RtcPropertyAction[] props) {
            // Only the first action in the array is recorded, so a test must pass at least one.
            got.add("property " + props[0].key + " " + new String(props[0].value));
        }
    };

    @Test
    public void messagingAsANewUser() {
        RtcMessageService service = engine.getMessageService();
        assertEquals(QResult.OK, service.setCallback(messages));
        // Registering the callback at once reports state Available with reason OK, which is why it
        // is the first entry before any other call.
        assertEquals(Arrays.asList("state Available OK"), got);

        assertEquals(QResult.OK, service.subscribe("news"));
        // subscribe confirms synchronously through onSubscribeResult, so the result sits at index
        // 1 right after the call returns.
        assertEquals("subscribed news OK", got.get(1));
        assertEquals(QResult.OK, service.sendMessage(9, "hi".getBytes()));
        assertEquals(QResult.OK, service.broadcastMessage("all".getBytes(), true));
        assertEquals(QResult.OK, service.publish("news", "headline".getBytes(), 0));
        // sendMessage, broadcastMessage, publish and setProperty all return OK without adding
        // entries, as the full list below shows.
        assertEquals(QResult.OK, service.setProperty("mood", "calm".getBytes()));

        ((RtcMessageServiceImpl) service).onUserMessage(9, "hello".getBytes());
        assertEquals(Arrays.asList("state Available OK", "subscribed news OK", "message 9 hello"), got);
    }

    @Test
    public void nativeEventsArriveAsEnumsUntilTheCallbackIsCleared() {
        RtcMessageService service = engine.getMessageService();
        RtcMessageServiceImpl impl = (RtcMessageServiceImpl) service;
        service.setCallback(messages);
        // Cleared so that the Available report made by setCallback does not shift the expected
        // list.
        got.clear();

        // The assertion below expects state 0 to arrive as Unavailable and reason -301 as
        // NetworkError; later, result -13 arrives as NoPrivilege.
        impl.onServiceStateChanged(0, -301);
        // The timestamp double is passed through unchanged and prints as 1.5.
        impl.onTopicMessage("news", 9, "hi".getBytes(), 1.5);
        impl.onPublishTopicMessageFailed("news", 9, 7, -13);
        RtcPropertyAction action = new RtcPropertyAction();
        action.key = "mood";
        action.value = "calm".getBytes();
        impl.onPropertyChanged(new RtcPropertyAction[]{action});
        assertEquals(Arrays.asList("state Unavailable NetworkError", "topic news 9 hi 1.5",
                "publish failed news 9 7 NoPrivilege", "property mood calm"), got);

        // With no callback, subscribe still returns OK but its confirmation is dropped, as is the
        // injected user message, so the count stays at four.
        assertEquals(QResult.OK, service.setCallback(null));
        assertEquals(QResult.OK, service.subscribe("news"));
        impl.onUserMessage(9, "hello".getBytes());
        assertEquals(4, got.size());
    }
}
