/*
 * Lazily creates one process-wide EglBase under the class lock and returns its context, so every
 * caller shares a single EGL context.
 */
package com.welvavia.rtc.impl;

import video.pano.EglBase;

public class EglSharedContextHelper {
    private static EglBase mEglBase;

    public static EglBase.Context getEglSharedContext() {
        synchronized (EglSharedContextHelper.class) {
            if (mEglBase == null)
                mEglBase = EglBase.create();
        }

        return mEglBase.getEglBaseContext();
    }
}
