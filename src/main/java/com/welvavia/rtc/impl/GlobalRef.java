/*
 * Static holder for the application Context; init sets it, and code such as SystemUtils.battery()
 * reads it.
 */
package com.welvavia.rtc.impl;

import android.annotation.SuppressLint;
import android.content.Context;

public class GlobalRef {
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;

    public static void init(Context context) {
        // Stores getApplicationContext() rather than the given Context, so the static field does
        // not keep an Activity alive.
        GlobalRef.applicationContext = context.getApplicationContext();
    }
}
