package com.welvavia.rtc.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first call and kept in the app's preferences, so it stays the same for
 * this installation.
 */
public class DeviceUuid {
    private static final String PREFS_NAME = "PanoDeviceUuid";
    private static final String KEY_UUID = "DeviceUuid";
    private static String sDeviceId;

    public static synchronized String getDeviceID(Context context) {
        if (sDeviceId == null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_UUID, null);
            if (StringUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                sp.edit().putString(KEY_UUID, id).apply();
            }
            sDeviceId = id;
        }
        return sDeviceId;
    }
}
