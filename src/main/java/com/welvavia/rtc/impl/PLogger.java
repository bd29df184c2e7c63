/*
 * Static front end to a native logger. initLogger picks the log directory and starts the native
 * side. Every level method forwards the tag and message to printLog with a fixed level number. The
 * directory rule matches SystemUtils.defaultLogDir, and mLogPath remembers the last path so the
 * native logger restarts only when that path changes.
 */
package com.welvavia.rtc.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class PLogger {
    /**
     * Level numbers go to native code as is, running from 0 for debug up to 4 for fatal.
     */
    private final static int kLogLevelDebug = 0;
    private final static int kLogLevelInfo = 1;
    private final static int kLogLevelWarn = 2;
    private final static int kLogLevelError = 3;
    private final static int kLogLevelFatal = 4;

    /**
     * Null until initLogger runs, so getLogPath returns null before then.
     */
    private static String mLogPath;

    private static native void initLogger(final String logPath);
    private static native void printLog(final int level, final String tag, final String content);
    private static native void flushLog();


    static void initLogger(final Context context) {
        String tempPath = null;
        File tempLogDir;

        tempLogDir = context.getExternalFilesDir("log");
        if (null == tempLogDir || PackageManager.PERMISSION_DENIED == context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
            tempLogDir = context.getDir("log", Context.MODE_PRIVATE);
        }
        tempPath = tempLogDir.getAbsolutePath();

        // Skips the native call when the resolved path is unchanged, as with a repeated init on
        // the same Context. A permission change that moves logging to the private directory does
        // trigger a fresh native init.
        if (null == mLogPath || !mLogPath.equals(tempPath)) {
            mLogPath = tempPath;
            initLogger(tempPath);
        }
    }

    static String getLogPath() {
        return mLogPath;
    }

    public static void i(final String tag, final String content) {
        printLog(kLogLevelInfo, tag, content);
    }

    public static void w(final String tag, final String content) {
        printLog(kLogLevelWarn, tag, content);
    }

    public static void e(final String tag, final String content) {
        printLog(kLogLevelError, tag, content);
    }

    /**
     * ni, nw and ne log at the same levels as i, w and e.
     */
    public static void ni(final String tag, final String content) {
        printLog(kLogLevelInfo, tag, content);
    }

    public static void nw(final String tag, final String content) {
        printLog(kLogLevelWarn, tag, content);
    }

    public static void ne(final String tag, final String content) {
        printLog(kLogLevelError, tag, content);
    }

    public static void d(final String tag, final String content) {
        printLog(kLogLevelDebug, tag, content);
    }

    static void flush() {
        flushLog();
    }
}
