package com.welvavia.rtc.api;

import android.content.Context;

/**
 * Settings given to RtcEngine.create.
 */
public class RtcEngineConfig {
    /**
     * Any context of the app; the engine keeps its application context. Required.
     */
    public Context context;

    /**
     * The app id issued for this app.
     */
    public String appId;

    /**
     * Server address. Empty selects the built-in default server.
     */
    public String server = "";

    /**
     * Receives the engine's events; may be null.
     */
    public RtcEngineCallback callback;

    /**
     * Echo cancellation. Default leaves the choice to the engine and the server settings.
     */
    public Constants.AudioAecType audioAecType = Constants.AudioAecType.Default;

    /**
     * Asks for hardware H264 encoding and decoding where the device has it.
     */
    public boolean videoCodecHwAcceleration = false;

    /**
     * Audio scenario passed to the native engine. Creating again with another value rebuilds the
     * native engine.
     */
    public int audioScenario = 0;
}
