package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.PanoCoursePageView;
import com.welvavia.rtc.api.PanoLabelView;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;

/**
 * Routes course-page, media, PDF and cursor calls to the view attached to the whiteboard or
 * annotation named in the id. If that object or its view is absent, the call is silently dropped.
 * Routes page, shape, label and file ids to the view attached to the owning whiteboard. When the
 * engine has no such whiteboard, or it has no attached view, every call does nothing, and
 * getOpaque returns false.
 */
public class PanoCoursePageFactory {

    private RtcEngine mEngine;
    private long mNativeHandle = 0;

    /**
     * mEngine must be non-null, because every id lookup dereferences it.
     */
    public PanoCoursePageFactory(long nativeHandle, RtcEngine rtcEngine) {
        mNativeHandle = nativeHandle;
        mEngine = rtcEngine;
    }

    // Page ids have the form "<whiteboardId>-<suffix>"; strip the suffix to find the whiteboard.
    private RtcWbView getRtcWbViewById(String wbId) {
        // The owning whiteboard id is everything before the last "-". For example "wb1-3" gives
        // "wb1", "a-b-c" gives "a-b", and an id without "-" is used whole. A null id throws
        // NullPointerException.
        int index = wbId.lastIndexOf("-");
        String realWhiteboardId = index == -1 ? wbId : wbId.substring(0, index);

        RtcWhiteboard whiteboard = mEngine.getWhiteboardById(realWhiteboardId);
        return whiteboard != null ? whiteboard.getAttachedRtcWbView() : null;
    }

    /**
     * Uses the same last-"-" rule as getRtcWbViewById but returns the attached course page view.
     * Uses the same id derivation as getRtcWbViewById. The two must stay in step, or setters and
     * getters will resolve different whiteboards.
     */
    private PanoCoursePageView getPanoCoursePageViewById(String wbId) {
        int index = wbId.lastIndexOf("-");
        String realWhiteboardId = index == -1 ? wbId : wbId.substring(0, index);

        RtcWhiteboard whiteboard = mEngine.getWhiteboardById(realWhiteboardId);
        return whiteboard != null ? whiteboard.getAttachedCoursePageView() : null;
    }

    /**
     * Uses the same last-"-" rule, applied to annotation ids instead of whiteboard ids.
     */
    private PanoLabelView getPanoLabelViewById(String labelId) {
        int index = labelId.lastIndexOf("-");
        String realAnnotationId = index == -1 ? labelId : labelId.substring(0, index);

        PanoAnnotation annotation = mEngine.getAnnotationById(realAnnotationId);
        return annotation != null ? annotation.getAttachedLabelView() : null;
    }

    public void setOpaque(String wbId, boolean opaque) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(wbId);
        if (panoCoursePageView != null) {
            panoCoursePageView.setOpaque(opaque);
        }
    }

    /**
     * Reads the attached RtcWbView rather than the course page view that setOpaque writes. A false
     * result can therefore also mean no view was found.
     * Reads through the RtcWbView, while setOpaque writes through the course page view. Opaque is
     * the inverse of isTransparent.
     */
    public boolean getOpaque(String wbId) {
        RtcWbView wbView = getRtcWbViewById(wbId);
        if (wbView == null) {
            return false;
        }

        return !wbView.isTransparent();
    }

    public void setLimitSize(String wbId, int width, int height) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(wbId);
        if (panoCoursePageView != null) {
            panoCoursePageView.setLimitSize(width, height);
        }
    }

    public void open(String pageId, String url) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            // The full pageId, suffix included, is passed on together with the native handle. Only
            // the lookup uses the stripped id.
            // Only open, openMedia and openPdf pass mNativeHandle on. The other calls forward just
            // the id and their arguments.
            panoCoursePageView.open(pageId, mNativeHandle, url);
        }
    }

    public void show(String pageId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.show(pageId);
        }
    }

    public void hide(String pageId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.hide(pageId);
        }
    }

    public void close(String pageId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.close(pageId);
        }
    }

    public void resize(String pageId, int width, int height) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.resize(pageId, width, height);
        }
    }

    public void evaluateJavaScript(String pageId, String javascript) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.evaluateJavaScript(pageId, javascript);
        }
    }

    public void scaleAtPoint(String pageId, float scale, float x, float y) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.scaleAtPoint(pageId, scale, x, y);
        }
    }

    public void move(String pageId, float dx, float dy) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.move(pageId, dx, dy);
        }
    }

    public void snapshot(String pageId, String path, boolean isScreenshot, int scaleWidth, int scaleHeight) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.snapShot(pageId, path, isScreenshot, scaleWidth, scaleHeight);
        }
    }

    public void refresh(String shapeId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.refresh(shapeId);
        }
    }

    public void setContentSize(String pageId, int width, int height) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(pageId);
        if (panoCoursePageView != null) {
            panoCoursePageView.setContentSize(pageId, width, height);
        }
    }

    /**
     * Shape ids are resolved exactly like page ids. They therefore need the owning whiteboard id
     * before their last dash, or the call is dropped.
     */
    public void openMedia(String shapeId, String url) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.openMedia(shapeId, mNativeHandle, url);
        }

    }

    public void closeMedia(String shapeId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.closeMedia(shapeId);
        }

    }

    public void stopMedia(String shapeId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.stopMedia(shapeId);
        }
    }

    public void updateRgn(String shapeId, float x0, float y0, float x1, float y1) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.updateMediaRgn(shapeId, x0, y0, x1, y1);
        }
    }

    public void updatePlayerStatus(String shapeId, boolean isPlay, float timestamp, boolean loop) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.updateMediaStatus(shapeId, isPlay, timestamp, loop);
        }
    }

    /**
     * A course page view takes precedence. The label view is tried only when the whiteboard lookup
     * finds none.
     * Label ids follow the same whiteboard-id-then-dash rule.
     */
    public void addCursor(String shapeId, String teacherId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.addCursor(shapeId, teacherId);
        } else {
            PanoLabelView panoLabelView = getPanoLabelViewById(shapeId);
            if (panoLabelView != null) {
                // The label path is queued through post, so it runs later rather than inline as on
                // the course page path. Callers cannot rely on it having happened on return.
                panoLabelView.post(() -> {
                    panoLabelView.addCursor(shapeId, teacherId);
                });
            }
        }
    }

    public void removeCursor(String shapeId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.removeCursor(shapeId);
        } else {
            PanoLabelView panoLabelView = getPanoLabelViewById(shapeId);
            if (panoLabelView != null) {
                panoLabelView.post(() -> {
                    panoLabelView.removeCursor(shapeId);
                });
            }
        }
    }

    public void updateCursor(String shapeId, float x, float y, int color, int pointer) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.updateCursor(shapeId, x, y, color, pointer);
        } else {
            PanoLabelView panoLabelView = getPanoLabelViewById(shapeId);
            if (panoLabelView != null) {
                panoLabelView.post(() -> {
                    panoLabelView.updateCursor(shapeId, x, y, color, pointer);
                });
            }
        }
    }

    /**
     * File ids follow the same whiteboard-id-then-dash rule.
     */
    public void openPdf(String shapeId, String url) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.openPdf(shapeId, mNativeHandle, url);
        }
    }

    public void showPdf(String shapeId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.showPdf(shapeId);
        }
    }

    public void hidePdf(String shapeId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.hidePdf(shapeId);
        }
    }

    public void closePdf(String shapeId) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.closePdf(shapeId);
        }
    }

    public void scrollPdfTo(String shapeId, int pageIdx, float progress) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.scrollPdfTo(shapeId, pageIdx, progress);
        }
    }

    public void scalePdfTo(String shapeId, float scale, float dx, float dy) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.scalePdfTo(shapeId, scale, dx, dy);
        }
    }

    public void snapshotPdf(String shapeId, String snapshotPath) {
        PanoCoursePageView panoCoursePageView = getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView != null) {
            panoCoursePageView.snapshotPdf(shapeId, snapshotPath);
        }
    }

    /**
     * These are static and take the handle explicitly, so they need no factory instance.
     * These are static, so the caller must supply the native handle explicitly.
     * onSnapshotComplete gets an empty path when the snapshot file could not be written.
     */
    public static native void onUrlChange(long handle, String id, String url);

    public static native void onSnapshotComplete(long handle, String id, String path);
}
