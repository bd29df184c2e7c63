/*
 * Passes a capturer's start, stop and frame events to a native source identified by a long handle,
 * optionally running a per-device filter on each frame first. A static map shared by all instances
 * binds device names to filters; setFilter edits it and onFrameCaptured reads it under the same
 * lock. Each instance asks the native source for its device name once, at construction.
 */
package com.welvavia.coco.impl;

import com.welvavia.coco.api.IVideoFrameFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import video.pano.CapturerObserver;
import video.pano.VideoFrame;

public class CocoNativeCapturerObserver implements CapturerObserver {
    private final long nativeSource;
    private final String deviceName;
    /**
     * Keyed by device name; read and written only while holding filterMapLock.
     */
    private static volatile Map<String, IVideoFrameFilter> videoFrameFilterMap = new HashMap<>();
    private static final Object filterMapLock = new Object();
    private static native void nativeCapturerStarted(long source, boolean success);

    private static native void nativeCapturerStopped(long source);

    private static native void nativeOnFrameCaptured(long source, int width, int height, int rotation,
                                                     long timeStampNs, VideoFrame.Buffer frameBuffer);
    private static native String nativeGetDeviceName(long source);
    public static void setFilter(IVideoFrameFilter filter, String deviceName) {
        synchronized (filterMapLock) {
            // a filter is bound to at most one device
            Collection<IVideoFrameFilter> collection = videoFrameFilterMap.values();
            // Removing through the values view removes map entries, one per call, so the loop
            // clears every device holding this filter.
            while (collection.contains(filter)) {
                collection.remove(filter);
            }
            // A null device only unbinds the filter, while a null filter with a device clears that
            // device's binding.
            if (deviceName != null) {
                videoFrameFilterMap.remove(deviceName);
                if (filter != null) {
                    videoFrameFilterMap.put(deviceName, filter);
                }
            }
        }
    }
    public CocoNativeCapturerObserver(long nativeSource) {
        this.nativeSource = nativeSource;
        this.deviceName = nativeGetDeviceName(nativeSource);
    }

    @Override
    public void onCapturerStarted(boolean success) {
        nativeCapturerStarted(this.nativeSource, success);
    }

    @Override
    public void onCapturerStopped() {
        nativeCapturerStopped(this.nativeSource);
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        IVideoFrameFilter filter;
        // Only the lookup is locked, so a slow filter never blocks setFilter.
        synchronized (filterMapLock) {
            filter = videoFrameFilterMap.get(deviceName);
        }
        if (filter != null) {
            // The filter sees the frame before native code does, and the same frame object is then
            // passed on.
            filter.onVideoFrameFilter(frame);
        }
        nativeOnFrameCaptured(nativeSource, frame.getBuffer().getWidth(),
                frame.getBuffer().getHeight(), frame.getRotation(), frame.getTimestampNs(), frame.getBuffer());
    }
}
