package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants.QualityRating;
import com.welvavia.rtc.api.RtcNetworkManager;

public class RtcNetworkMgrImpl implements RtcNetworkManager {
    private final long mNativeHandle;

    RtcNetworkMgrImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    /**
     * Maps a native quality code to its rating by value; an unknown code becomes Unavailable.
     */
    static QualityRating ToQualityRating(int quality) {
        QualityRating rating = QualityRating.Unavailable;
        for (QualityRating r : QualityRating.values()) {
            if (r.getValue() == quality) {
                rating = r;
                break;
            }
        }
        return rating;
    }
}
