/*
 * Reports whether the device runs Android 6.0 (API level 23) or later.
 */
package com.welvavia.rtc.base.util;

import android.os.Build;

/**
 * Platform level checks.
 */
public class Compatibility {
    public static boolean runningOnMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
