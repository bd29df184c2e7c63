/*
 * Drives one test through the SDK in setup order, then tears it down in reverse. The config
 * carries the context, app id and event callback into RtcEngine.create. The resulting engine then
 * hands out the whiteboard and the message service. Each step prints the value returned by its
 * call, and the two anonymous callbacks print events as they arrive. Audio starts only after
 * joinChannel, and stopAudio and leaveChannel run before the static RtcEngine.destroy.
 */
package com.welvavia.rtc.example;

import android.content.Context;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcEngineConfig;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the SDK the way an app does: create the engine, join a channel, start audio, open the
 * whiteboard, use the message service, leave and destroy. It runs under Robolectric, which is the
 * Android host here, against the native stand-in; it prints each result and each event.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickStart {
    @Test
    public void run() throws Exception {
        // Robolectric supplies the application object, so the same context feeds both the engine
        // config and the whiteboard view.
        Context context = RuntimeEnvironment.getApplication();

        RtcEngineConfig config = new RtcEngineConfig();
        config.context = context;
        config.appId = "example-app";
        // The callback travels inside the config, so it has to be set before create reads that
        // config.
        config.callback = new RtcEngineCallback() {
            @Override
            public void onChannelJoinConfirm(QResult result) {
                System.out.println("event: channel join confirmed, " + result);
            }
        };
        RtcEngine engine = RtcEngine.create(config);
        System.out.println("create: " + (engine != null ? "engine, SDK " + engine.getSdkVersion() : "null"));

        System.out.println("joinChannel: " + engine.joinChannel("room-1", "token", 7, new RtcChannelConfig()));
        System.out.println("startAudio: " + engine.startAudio());

        RtcWhiteboard whiteboard = engine.getWhiteboard();
        // The whiteboard gets a fresh view built from the same application context.
        System.out.println("whiteboard open: " + whiteboard.open(new RtcWbView(context)));
        System.out.println("whiteboard setToolType(Path): " + whiteboard.setToolType(Constants.WBToolType.Path));

        RtcMessageService messages = engine.getMessageService();
        // The callback is registered before subscribe, so a listener is in place to print the
        // subscribe result.
        System.out.println("message setCallback: " + messages.setCallback(new RtcMessageService.Callback() {
            @Override
            public void onServiceStateChanged(Constants.MessageServiceState state, QResult reason) {
                System.out.println("event: message service " + state + ", " + reason);
            }

            @Override
            public void onSubscribeResult(String topic, QResult result) {
                System.out.println("event: subscribed to " + topic + ", " + result);
            }
        }));
        System.out.println("subscribe(news): " + messages.subscribe("news"));

        // Teardown mirrors setup: audio stops before the channel is left.
        System.out.println("stopAudio: " + engine.stopAudio());
        System.out.println("leaveChannel: " + engine.leaveChannel());
        RtcEngine.destroy();
        System.out.println("destroyed");
    }
}
