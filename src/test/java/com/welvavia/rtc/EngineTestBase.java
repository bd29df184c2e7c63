/*
 * Base for engine tests under Robolectric. Before each test it builds an RtcEngineConfig from the
 * application context, a fixed app id and the callback field, creates the engine and fails at once
 * if none comes back. After each test the static RtcEngine.destroy tears it down, so each test
 * starts with its own engine.
 */
package com.welvavia.rtc;

import static org.junit.Assert.assertNotNull;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcEngineConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the engine through RtcEngine.create with the native stand-in loaded, and destroys it
 * after each test. The engine callback records the channel events it receives in {@link #events}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    protected final List<String> events = new ArrayList<>();
    protected RtcEngine engine;

    /**
     * Subclasses may replace this in an instance initializer, which runs before createEngine, so
     * the config carries their callback instead.
     */
    protected RtcEngineCallback callback = new RtcEngineCallback() {
        @Override
        public void onChannelJoinConfirm(QResult result) {
            // Each entry is the event word plus the result's string form, so tests compare against
            // strings built the same way.
            events.add("join " + result);
        }

        @Override
        public void onChannelLeaveIndication(QResult result) {
            events.add("leave " + result);
        }
    };

    @Before
    public void createEngine() throws Exception {
        RtcEngineConfig config = new RtcEngineConfig();
        config.context = RuntimeEnvironment.getApplication();
        config.appId = "test-app";
        config.callback = callback;
        engine = RtcEngine.create(config);
        assertNotNull(engine);
    }

    @After
    public void destroyEngine() {
        RtcEngine.destroy();
    }
}
