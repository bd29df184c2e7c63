package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;
import com.welvavia.rtc.base.annotation.CalledByNative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the native JSON stats reports into stats objects for the app's observer. A report is one
 * object whose "type" names its kind; an audio receive report is
 * {"type":"audio_recv","userId":…,"bitrate":…,"bytesReceived":…,"lossRatio":…,"outputLevel":…,
 * "packetsLost":…,"codecType":…} (codecType as Constants.AudioCodecType value). Reports of other
 * kinds, malformed ones, and all reports while no observer is set or after stop are dropped.
 */
public class RtcMediaStatsHandler implements RtcJsonStatsObserver {
    private static final String TAG = "RtcMediaStatsHandler";

    private volatile RtcMediaStatsObserver mObserver;

    RtcMediaStatsHandler() {
    }

    void setMediaStatsObserver(RtcMediaStatsObserver observer) {
        mObserver = observer;
    }

    /**
     * Drops the app's observer: no report reaches it any more.
     */
    void stop() {
        mObserver = null;
    }

    @CalledByNative
    @Override
    public void onMediaStats(String jsonStats) {
        RtcMediaStatsObserver observer = mObserver;
        if (observer == null || jsonStats == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStats);
            if ("audio_recv".equals(json.optString("type"))) {
                observer.onAudioRecvStats(toAudioRecvStats(json));
            }
        } catch (JSONException e) {
            PLogger.w(TAG, "malformed stats report dropped: " + e.getMessage());
        }
    }

    private static RtcAudioRecvStats toAudioRecvStats(JSONObject json) throws JSONException {
        RtcAudioRecvStats stats = new RtcAudioRecvStats();
        stats.userId = json.getLong("userId");
        stats.bitrate = json.getLong("bitrate");
        stats.bytesReceived = json.getLong("bytesReceived");
        stats.lossRatio = (float) json.getDouble("lossRatio");
        stats.outputLevel = (short) json.getInt("outputLevel");
        stats.packetsLost = json.getLong("packetsLost");
        stats.codecType = ToAudioCodecType(json.getInt("codecType"));
        return stats;
    }

    static Constants.AudioCodecType ToAudioCodecType(int type) {
        Constants.AudioCodecType codecType = Constants.AudioCodecType.Unknown;
        for (Constants.AudioCodecType t : Constants.AudioCodecType.values()) {
            if (t.getValue() == type) {
                codecType = t;
                break;
            }
        }
        return codecType;
    }
}
