/*
 * Reports whether the device has a hardware H264 encoder or decoder by scanning the regular codec
 * list. Both public checks share one scan, which filters by direction and MIME type and returns at
 * the first hardware match.
 */
package com.welvavia.rtc.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * Tells whether the device has a hardware H264 encoder or decoder.
 */
public class VideoHwHelper {
    private static final String H264_MIME = "video/avc";

    public static boolean hasH264HwEncoder() {
        return hasH264HwCodec(true);
    }

    public static boolean hasH264HwDecoder() {
        return hasH264HwCodec(false);
    }

    /**
     * Below API 29 a codec counts as hardware unless its name marks it as the platform's software
     * codec ("OMX.google.", "c2.android.").
     */
    private static boolean hasH264HwCodec(boolean encoder) {
        MediaCodecInfo[] infos;
        // Any RuntimeException while building the codec list is read as no hardware codec, so
        // callers get false rather than an exception.
        try {
            infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } catch (RuntimeException e) {
            return false;
        }
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder() != encoder || !supportsH264(info)) {
                continue;
            }
            // From API 29 the platform's hardware flag decides, and names are not checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (info.isHardwareAccelerated()) {
                    return true;
                }
            } else {
                String name = info.getName();
                if (!name.startsWith("OMX.google.") && !name.startsWith("c2.android.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean supportsH264(MediaCodecInfo info) {
        for (String type : info.getSupportedTypes()) {
            // The match ignores case, so "VIDEO/AVC" counts too.
            if (H264_MIME.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }
}
