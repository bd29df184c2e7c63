package com.welvavia.coco.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvavia.coco.base.annotation.Keep;

/**
 * Static holder for the application context and the audio profile of the coco layer.
 */
@Keep
public class GlobalRef {
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;

    /**
     * Read once by AudioDeviceCompatibility when that class loads: 1 selects the media profile,
     * any other value the voice-communication one.
     */
    public static int audioProfile = 0;

    /**
     * Keeps the application context rather than the one passed, so no Activity is held.
     */
    public static void init(Context context) {
        GlobalRef.applicationContext = context.getApplicationContext();
    }
}
