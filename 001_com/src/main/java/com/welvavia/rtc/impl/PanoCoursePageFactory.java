package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.PanoCoursePageView;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;

/**
 * Routes page, shape, label and file ids to the view attached to the owning whiteboard. When the
 * engine has no such whiteboard, or it has no attached view, every call does nothing, and
 * getOpaque returns false.
 */
public class PanoCoursePageFactory {
    private long mNativeHandle = 0;

    /**
     * mEngine must be non-null, because every id lookup dereferences it.
     */
    public PanoCoursePageFactory(long mNativeHandle, RtcEngine mEngine) {
        this.mNativeHandle = mNativeHandle;
        this.mEngine = mEngine;
    }

    private RtcEngine mEngine;

    // Page ids have the form "<whiteboardId>-<suffix>"; strip the suffix to find the whiteboard.
    private RtcWbView getRtcWbViewById(String coursePageId) {
        // lastIndexOf drops only the final segment. "wb-1-3" resolves to whiteboard "wb-1", and an
        // id without a dash is used whole. A null id throws NullPointerException.
        int index = coursePageId.lastIndexOf("-");
        String realWhiteboardId = index == -1 ? coursePageId : coursePageId.substring(0, index);
        RtcWhiteboard rtcWhiteboard  = mEngine.getWhiteboardById(realWhiteboardId);
        if (rtcWhiteboard !=null) {
            return rtcWhiteboard.getAttachedRtcWbView();
        }
        return null;
    }

    /**
     * Uses the same id derivation as getRtcWbViewById. The two must stay in step, or setters and
     * getters will resolve different whiteboards.
     */
    private PanoCoursePageView getPanoCoursePageViewById(String coursePageId) {
        int index = coursePageId.lastIndexOf("-");
        String realWhiteboardId = index == -1 ? coursePageId : coursePageId.substring(0, index);
        RtcWhiteboard rtcWhiteboard  = mEngine.getWhiteboardById(realWhiteboardId);
        if (rtcWhiteboard !=null) {
            return rtcWhiteboard.getAttachedCoursePageView();
        }
        return null;
    }

    public void setOpaque(String wbId, boolean opaque) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(wbId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.setOpaque(opaque);
        }
    }

    /**
     * Reads through the RtcWbView, while setOpaque writes through the course page view. Opaque is
     * the inverse of isTransparent.
     */
    public boolean getOpaque(String wbId) {
        RtcWbView rtcWbView = this.getRtcWbViewById(wbId);
        if (rtcWbView !=null) {
            return !rtcWbView.isTransparent();
        }
        return false;
    }

    public void setLimitSize(String wbId, int width, int height) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(wbId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.setLimitSize(width, height);
        }
    }

    public void open(String pageId, String url) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            // Only open, openMedia and openPdf pass mNativeHandle on. The other calls forward just
            // the id and their arguments.
            panoCoursePageView.open(pageId, mNativeHandle, url);
        }
    }

    public void show(String pageId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.show(pageId);
        }
    }

    public void hide(String pageId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.hide(pageId);
        }
    }

    public void close(String pageId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.close(pageId);
        }
    }

    public void resize(String pageId, int width, int height) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.resize(pageId, width, height);
        }
    }

    public void evaluateJavaScript(String pageId, String js) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.evaluateJavaScript(pageId, js);
        }
    }

    public void scaleAtPoint(String pageId, float scale, float x, float y) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.scaleAtPoint(pageId, scale, x, y);
        }
    }

    public void move(String pageId, float dx, float dy) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.move(pageId, dx, dy);
        }
    }

    public void snapshot(String pageId, String filePath, boolean viewArea, int contentW, int contentH) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.snapShot(pageId, filePath, viewArea, contentW, contentH);
        }
    }

    public void refresh(String pageId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.refresh(pageId);
        }
    }


    public void setContentSize(String pageId, int width, int height) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(pageId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.setContentSize(pageId, width, height);
        }
    }


    /**
     * Shape ids are resolved exactly like page ids. They therefore need the owning whiteboard id
     * before their last dash, or the call is dropped.
     */
    public void openMedia(String shapeId, String url) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.openMedia(shapeId, mNativeHandle, url);
        }
    }


    public void closeMedia(String shapeId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.closeMedia(shapeId);
        }
    }


    public void stopMedia(String shapeId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.stopMedia(shapeId);
        }
    }


    public void updateRgn(String shapeId, float left, float top, float right, float bottom) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.updateMediaRgn(shapeId, left, top, right, bottom);
        }
    }


    public void updatePlayerStatus(String shapeId, boolean isPlay, float playTS, boolean isRepeat) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(shapeId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.updateMediaStatus(shapeId, isPlay, playTS, isRepeat);
        }
    }


    /**
     * Label ids follow the same whiteboard-id-then-dash rule.
     */
    public void addCursor(String labelId, String name) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(labelId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.addCursor(labelId, name);
        }
    }


    public void removeCursor(String labelId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(labelId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.removeCursor(labelId);
        }
    }


    public void updateCursor(String labelId, float x, float y, int color, int type) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(labelId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.updateCursor(labelId, x, y, color, type);
        }
    }

    /**
     * File ids follow the same whiteboard-id-then-dash rule.
     */
    public void openPdf(String fileId, String url) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(fileId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.openPdf(fileId, mNativeHandle, url);
        }
    }


    public void showPdf(String fileId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(fileId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.showPdf(fileId);
        }
    }


    public void hidePdf(String fileId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(fileId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.hidePdf(fileId);
        }
    }


    public void closePdf(String fileId) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(fileId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.closePdf(fileId);
        }
    }


    public void scrollPdfTo(String fileId, int page, float pos) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(fileId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.scrollPdfTo(fileId, page, pos);
        }
    }


    public void scalePdfTo(String fileId, float scale, float x, float y) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(fileId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.scalePdfTo(fileId, scale, x, y);
        }
    }


    public void snapshotPdf(String fileId, String filePath) {
        PanoCoursePageView panoCoursePageView = this.getPanoCoursePageViewById(fileId);
        if (panoCoursePageView !=null) {
            panoCoursePageView.snapshotPdf(fileId, filePath);
        }
    }

    /**
     * These are static, so the caller must supply the native handle explicitly.
     */
    public static native void onUrlChange(long handler, String pageId, String url);
    public static native void onSnapshotComplete(long handler, String pageId, String path);
}
