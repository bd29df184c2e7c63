package com.welvavia.rtc.api;

/**
 * Options of a video snapshot: the image file format and whether the image is mirrored.
 */
public class RtcSnapshotVideoOption {
    public Constants.ImageFileFormat format = Constants.ImageFileFormat.JPEG;

    public boolean mirror = false;
}
