/*
 * Static helpers that query the Android environment and log device state: manifest flags, a log
 * directory choice, heuristic root and emulator checks, battery percentage, battery-optimization
 * status and missing permissions. No method keeps state. The methods that log go through PLogger.
 * battery() reads GlobalRef.applicationContext, so GlobalRef.init must run before it is called.
 */
package com.welvavia.rtc.base.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.welvavia.rtc.impl.GlobalRef;
import com.welvavia.rtc.impl.PLogger;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SystemUtils {
    public static boolean isAppDebug(final Context context) {
        Checker.checkNotNull(context);
        // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute; masking with the flags word
        // and comparing to zero turns that one bit into a boolean.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static boolean isLargeHeap(final Context context) {
        Checker.checkNotNull(context);
        // Same single-bit test, here for the manifest's largeHeap attribute.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    /**
     * Prefers the app's external "log" directory. Falls back to the private internal one when
     * external storage is unavailable or WRITE_EXTERNAL_STORAGE is not granted. PLogger.initLogger
     * resolves its path the same way.
     */
    public static String defaultLogDir(final Context context) {
        File logDir = null;
        logDir = context.getExternalFilesDir("log");
        if (null == logDir || PackageManager.PERMISSION_DENIED == context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
            // getDir creates the private directory when it does not exist yet, so this fallback
            // still yields a usable path.
            logDir = context.getDir("log", Context.MODE_PRIVATE);
        }

        return logDir.getAbsolutePath();
    }

    public static boolean isRooted() {
        // Checks run in order and the first hit returns true. On a device judged an emulator,
        // test-keys and /system/xbin/su are ignored, and only /system/app/Superuser.apk counts.
        boolean emulatorFlag = runningOnEmulator();

        String buildTags = Build.TAGS;
        if (!emulatorFlag && buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        if ((new File("/system/app/Superuser.apk")).exists()) {
            return true;
        }

        if (!emulatorFlag && (new File("/system/xbin/su")).exists()) {
            return true;
        }
        return false;
    }

    private static boolean runningOnEmulator() {
        // Each heuristic lowercases one Build field and looks for a substring, returning true at
        // the first match. Fields that fail isNotEmpty are skipped rather than matched.
        if (StringUtils.isNotEmpty(Build.MODEL)) {
            if (Build.MODEL.toLowerCase().contains("sdk")) {
                return true;
            }
        }

        if (StringUtils.isNotEmpty(Build.MANUFACTURER)) {
            if (Build.MANUFACTURER.toLowerCase().contains("unknown")) {
                return true;
            }
        }

        if (StringUtils.isNotEmpty(Build.DEVICE)) {
            if (Build.DEVICE.toLowerCase().contains("generic")) {
                return true;
            }
        }
        return false;
    }

    public static String battery() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last Intent without subscribing, so there is nothing to unregister afterwards.
        Intent batteryStatus = GlobalRef.applicationContext.registerReceiver(null, ifilter);

        if (null != batteryStatus) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            if (-1 != scale) {
                // Integer math truncates: level 37 on scale 50 gives 3700 / 50 = 74, which is
                // formatted as "74 %".
                int percent = level *100/scale;
                return String.format(Locale.US, "%d %%",(percent));
            }
        }

        // Returned when no battery Intent is available or it carries no EXTRA_SCALE.
        return "--";
    }

    public static void checkIsInPowerWhiteList(final Context context){
        Checker.checkNotNull(context);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists only from API 23. Older devices, or a null
        // PowerManager, log nothing at all.
        if (Compatibility.runningOnMarshmallowOrHigher() && pm != null) {
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(context.getPackageName());
            if (!isIgnoring) {
                PLogger.w("PanoRtcEngine", "app is not on the device's power whitelist, please refer to https://goo.gl/FE5SeB");
            } else {
                PLogger.i("PanoRtcEngine", "app is on the device's power whitelist");
            }
        }
    }

    public static void checkSelfPermission(final Context context) {
        // Logs one error line per non-empty missing permission. A non-empty list whose entries are
        // all empty logs nothing.
        List<String> permissions = SystemPermissionUtils.checkPermission(context);
        if (permissions.isEmpty()) {
            PLogger.i("PanoRtcEngine", "Permission is OK");
        } else {
            for (String permission : permissions) {
                if (!StringUtils.isEmpty(permission)) {
                    PLogger.e("PanoRtcEngine", "Permission miss : " + permission);
                }
            }
        }
    }
}
