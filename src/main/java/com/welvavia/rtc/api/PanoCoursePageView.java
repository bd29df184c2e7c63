/*
 * Stacks every layer of a page in one FrameLayout, and child order sets which layer draws on top.
 * The whiteboard and the cursor label view are added first. Web pages and PDFs are inserted at
 * index 0, beneath both. Media players are appended, so they draw above the labels. The id lookups
 * scan the children in index order, and the first match wins. The two ratio fields make the PDF
 * views letterboxed: openPdf applies them when a view is created, and onSizeChanged applies them
 * again whenever this view is resized.
 */
package com.welvavia.rtc.api;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import video.pano.rtc.api.PanoExoPlayerView;
import video.pano.rtc.api.PanoMediaPlayerView;
import video.pano.rtc.api.PanoPdfView;
import video.pano.rtc.api.PanoPlayerView;
import video.pano.rtc.api.PanoWebView;
import com.welvavia.rtc.impl.PLogger;

/**
 * Hosts the layers of one course page: the whiteboard, web pages, PDFs, media players and a cursor
 * label layer. Most calls are posted to the UI thread, and each child is found by the id it was
 * opened with.
 * 端上显示白板或者PPT相关的view
 */
public class PanoCoursePageView extends FrameLayout {
    private static final String TAG = "PanoCoursePageView";


    private final RtcWbView mRtcWbView;
    private final PanoLabelView mLabelView;
    private boolean mIsOpaque = true;
    /**
     * Read only in open, and only when a new web view is created for an unknown page id.
     */
    private boolean mEnablePCUA = false;
    /**
     * Read when openMedia runs, so players already open keep the class they were created with.
     */
    private boolean mEnableExo = false;
    /**
     * The width and height parts of the aspect ratio for PDF views. If either is 0, no fitting is
     * done and PDFs fill the view.
     */
    private int mPdfWidthRatio;
    private int mPdfHeightRatio;

    public PanoCoursePageView(Context context) {
        this(context, null);
    }

    public PanoCoursePageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The whiteboard is added first, so it starts at index 0 until a web or PDF view is
        // inserted below it.
        mRtcWbView = new RtcWbView(context, attrs);
        mPdfWidthRatio = 0;
        mPdfHeightRatio = 0;
        addView(mRtcWbView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mLabelView = new PanoLabelView(context, attrs);
        // Index -1 appends the label view after the whiteboard, so cursor labels draw over it;
        // media players opened later are appended above the labels.
        addView(mLabelView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RtcWbView getAttachRtcWbView() {
        return mRtcWbView;
    }

    public void setOpaque(final boolean isOpaque) {
        post(() ->  {
            PLogger.i(TAG, "setOpaque " + isOpaque + mIsOpaque);

            // The whiteboard is hidden while its transparency changes and shown again afterwards;
            // isOpaque true turns transparency off.
            mRtcWbView.setVisibility(GONE);
            mRtcWbView.setTransparent(!isOpaque);
            mRtcWbView.setVisibility(VISIBLE);
        });
    }

    /**
     * Not posted, and it only stores the ratio. PDFs opened later use it at once; PDFs already
     * open pick it up at the next onSizeChanged.
     */
    public void setLimitSize(int widthRatio, int heightRatio) {
        mPdfWidthRatio = widthRatio;
        mPdfHeightRatio = heightRatio;
        PLogger.i(TAG, "setLimitSize " + widthRatio + ", " + heightRatio);
    }

    public void enablePCUAForExternalHtml(boolean enable) {
        mEnablePCUA = enable;
    }

    /**
     * Chooses the player class for media opened from now on; true selects the Exo-based player.
     */
    public void enableExoPlayer(boolean enable) {
        mEnableExo = enable;
    }

    /**
     * Posted to the UI thread. An existing page id reuses that web view and only loads the new
     * url, keeping its native handle and user-agent setting. Otherwise a new view is inserted at
     * index 0, beneath the whiteboard and labels, then loaded and bound to nativeHandle.
     */
    public void open(String pageId, long nativeHandle, String url) {
        // 打开网页模式
        post(() -> {
            // 检验是否存在
            PanoWebView panoWebView = getWebViewById(pageId);
            if (panoWebView != null) {
                PLogger.i(TAG, "open exists " + pageId);
                panoWebView.loadUrl(url);
                return;
            }
            panoWebView = new PanoWebView(getContext());
            // Only external pages get the PCUA flag: the URL must start with "http" and contain
            // neither of the two hosts named here. The flag is read when the page opens, so
            // changing it later does not affect pages already open.
            // The test is a substring match on the whole url. Any http or https url containing
            // neither domain text gets the PC user agent; an external url whose query holds
            // "pano.video" does not.
            if (mEnablePCUA && url.startsWith("http") && url.indexOf("pano.video") == -1 && url.indexOf("panortc.com") == -1) {
                // 此处仅对外链web内容启用PC UA
                panoWebView.enablePCUAForExternalHtml(true);
            }
            panoWebView.setPageId(pageId);
            addView(panoWebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            panoWebView.loadUrl(url);
            panoWebView.setNativeHandle(nativeHandle);
            PLogger.i(TAG, "open " + url + ", " + pageId);
        });
    }

    /**
     * Acts only on web views; PDFs use hidePdf. GONE keeps the view and its handle in place, while
     * close(pageId) releases the view and removes it.
     */
    public void hide(String pageId) {
        post(() -> {
            PanoWebView panoWebView = getWebViewById(pageId);
            if (panoWebView != null) {
                panoWebView.setVisibility(GONE);
                PLogger.i(TAG, "hide " + pageId + "," + panoWebView);
            }
        });
    }

    public void show(String pageId) {
        post(() -> {
            PanoWebView panoWebView = getWebViewById(pageId);
            if (panoWebView != null) {
                panoWebView.setVisibility(VISIBLE);
                PLogger.i(TAG, "show " + pageId + "," + panoWebView);
            }
        });
    }

    public void close(String pageId) {
        post(() -> {
            PanoWebView panoWebView =  getWebViewById(pageId);
            if (panoWebView != null) {
                // The web view's own close runs while it is still attached, before it is removed
                // from the layout.
                panoWebView.close();
                PLogger.i(TAG, "close " + pageId + "," + panoWebView);
                this.removeView(panoWebView);
            }
        });
    }

    /**
     * Closes and removes every web and PDF child. The whiteboard, the label view and any media
     * players stay attached.
     */
    public void close() {
        PLogger.i(TAG, "close");
        post(() -> {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                PLogger.i(TAG, "closeall " + i + "," + child);
                if (child instanceof PanoWebView) {
                    ((PanoWebView) child).close();
                    PLogger.i(TAG, "closeall " + child);
                    removeView(child);
                    // After removeView the later children shift down one slot, so the bound
                    // shrinks and i steps back to visit the child that moved into slot i.
                    // Removing a child shifts later children down by one, so both the index and
                    // the count step back; otherwise the next child would be skipped. With [web,
                    // web, wb], both web views are removed and the loop ends after checking wb at
                    // index 0.
                    count--;
                    i--;
                }
                if (child instanceof PanoPdfView) {
                    ((PanoPdfView) child).close();
                    PLogger.i(TAG, "closeall " + child);
                    removeView(child);
                    count--;
                    i--;
                }
            }
        });
    }

    /**
     * The width and height are only logged; adjustSize lets the web view work out its own size.
     */
    public void resize(String pageId, int width, int height) {
        PLogger.i(TAG, "resize " + pageId);
        post(() -> {
            PanoWebView panoWebView = getWebViewById(pageId);
            if (panoWebView != null) {
                PLogger.i(TAG, "resize " + width + "," + height + "," + panoWebView);
                panoWebView.adjustSize();
                PLogger.i(TAG, "resize after, " + panoWebView);
            }
        });
    }

    public void evaluateJavaScript(String pageId, String javascript) {
        PLogger.i(TAG, "evaluateJavaScript");
        post(() -> {
            PanoWebView panoWebView = getWebViewById(pageId);
            if (panoWebView != null) {
                PLogger.i(TAG, "evaluateJavaScript " + javascript + ", " + panoWebView);
                // The null callback means the script's result is dropped.
                panoWebView.evaluateJavascript(javascript, null);
            }
        });
    }

    /**
     * Unlike the posted calls, this and move and snapShot act at once on the calling thread.
     * Unlike most methods here, scaleAtPoint, move and snapShot are not posted; they act at once
     * on the calling thread.
     */
    public void scaleAtPoint(String pageId, float scale, float px, float py) {
        PanoWebView panoWebView = getWebViewById(pageId);
        if (panoWebView != null) {
            panoWebView.scaleAtPoint(scale, px, py);
        }
    }
    public void move(String pageId, float dx, float dy) {
        PanoWebView panoWebView = getWebViewById(pageId);
        if (panoWebView != null) {
            // The deltas are passed with their signs flipped.
            // Offsets are negated: offsetX 10 moves the web view by -10.
            panoWebView.move(-dx, -dy);
        }
    }

    public void snapShot(String pageId, String saveDir, boolean fullImage, int width, int height) {
        PanoWebView panoWebView = getWebViewById(pageId);
        if (panoWebView != null) {
            // The file name comes from the page id: saveDir "out" and pageId "p1" give "out" +
            // separator + "whiteboard_snapshot_p1.jpg".
            panoWebView.snapshot(saveDir + File.separator + "whiteboard_snapshot_" + pageId + ".jpg", fullImage,
                    width, height);
        }
    }

    public void refresh(String pageId) {
        PLogger.i(TAG, "refresh " + pageId);
        post(() -> {
            PanoWebView panoWebView = getWebViewById(pageId);
            if (panoWebView != null) {
                PLogger.i(TAG, "refresh reload " + panoWebView);
                panoWebView.reload();
            }
        });
    }

    /**
     * The content size is stored before adjustSize, so the size is recomputed from the new content
     * dimensions.
     */
    public void setContentSize(String pageId, int contentWidth, int contentHeight) {
        post(() -> {
            PanoWebView panoWebView = getWebViewById(pageId);
            PLogger.i(TAG, "setContentSize " + contentWidth + "," + contentHeight + "," + panoWebView);
            if (panoWebView != null) {
                panoWebView.setContentSize(contentWidth, contentHeight);
                panoWebView.adjustSize();
                PLogger.i(TAG, "setContentSize after, " + panoWebView);
            }
        });
    }

    /**
     * There is no check for an existing shapeId, so opening the same id twice adds a second
     * player. Later lookups then find the one at the lower index, which is the first one opened.
     */
    public void openMedia(String shapeId, long nativeHandle, String url) {
        post(() -> {
            PanoPlayerView panoPlayerView = null;
            if (mEnableExo) {
                panoPlayerView = new PanoExoPlayerView(getContext());
            } else {
                panoPlayerView = new PanoMediaPlayerView(getContext());
            }
            panoPlayerView.setShapeId(shapeId);
            panoPlayerView.setBackgroundColor(Color.BLACK);
            // Appended with -1, the player lands above the whiteboard, the labels and any web or
            // PDF views.
            addView(panoPlayerView, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // The handle goes first, so an error in setMediaUrl reaches native code.
            panoPlayerView.setNativeHandle(nativeHandle);
            panoPlayerView.setMediaUrl(url);
            PLogger.i(TAG, "openMedia " + shapeId);
        });
    }

    public void closeMedia(String shapeId) {
        PLogger.i(TAG, "closeMedia " + shapeId);
        post(() -> {
            PanoPlayerView panoPlayerView = getPlayerViewById(shapeId);
            if (panoPlayerView != null) {
                panoPlayerView.close();
                removeView(panoPlayerView);
                PLogger.i(TAG, "closeMedia " + shapeId);
            }
        });
    }

    public void stopMedia(String shapeId) {
        PLogger.i(TAG, "stopMedia " + shapeId);
        post(() -> {
            PanoPlayerView panoPlayerView = getPlayerViewById(shapeId);
            if (panoPlayerView != null) {
                panoPlayerView.stopPlay();
                PLogger.i(TAG,  "stopMedia " + shapeId);
            }
        });
    }

    /**
     * The region is given as two corners in this view's pixels and is turned into margins plus a
     * size.
     */
    public void updateMediaRgn(String shapeId, float x1, float y1, float x2, float y2) {
        post(() -> {
            PanoPlayerView panoPlayerView = getPlayerViewById(shapeId);
            if (panoPlayerView != null) {
                ViewGroup.LayoutParams params = panoPlayerView.getLayoutParams();
                if (params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)params;
                    // The float values are truncated, not rounded: (10.7, 20.2, 110.9, 80.0) gives
                    // left 10, top 20, width (int)100.2 = 100 and height (int)59.8 = 59.
                    lp.leftMargin = (int)x1;
                    lp.topMargin = (int)y1;
                    lp.width = (int)(x2 - x1);
                    lp.height = (int)(y2 - y1);
                    panoPlayerView.setLayoutParams(lp);
                }
                // updateSize runs even if the params were not FrameLayout params, so the player
                // still refreshes its size.
                panoPlayerView.updateSize();
            }
        });
    }

    public void updateMediaStatus(String shapeId, boolean isPlaying, float playTS, boolean autoRepeat) {
        post(() -> {
            PanoPlayerView panoPlayerView = getPlayerViewById(shapeId);
            if (panoPlayerView != null) {
                panoPlayerView.updatePlayerStatus(isPlaying, playTS, autoRepeat);
            }
        });
    }

    /**
     * The label view's methods are posted because that view expects to be called on the UI thread.
     */
    public void addCursor(String labelId, String cursorType) {
        post(() -> {
            mLabelView.addCursor(labelId, cursorType);
        });
    }

    public void removeCursor(String labelId) {
        post(() -> {
            mLabelView.removeCursor(labelId);
        });
    }

    public void updateCursor(String labelId, float x, float y, int color, int pointer) {
        post(() -> mLabelView.updateCursor(labelId, x, y, color, pointer));
    }

    /**
     * The size is read when the posted runnable runs. If this view has not been laid out yet,
     * width and height are 0, so a ratio-fitted PDF starts at 0x0 until onSizeChanged resizes it.
     */
    public void openPdf(String pdfId, long nativeHandle, String pdfUrl) {
        post(() -> {
            PanoPdfView panoPdfView = new PanoPdfView(getContext());
            int width = getWidth();
            int height = getHeight();
            int realWidth = width;
            int realHeight = height;

            if (mPdfWidthRatio != 0 && mPdfHeightRatio != 0) {
                // Comparing cross products tests whether the view is wider than the ratio, with no
                // division. For a 1920x1080 view at 4:3, 1920*3 = 5760 > 1080*4 = 4320, so the
                // height stays 1080 and the width becomes 1080*4/3 = 1440.
                if (width * mPdfHeightRatio > height * mPdfWidthRatio) {
                    realWidth = height * mPdfWidthRatio / mPdfHeightRatio;
                    realHeight = height;
                } else {
                    realWidth = width;
                    realHeight = width * mPdfHeightRatio / mPdfWidthRatio;
                }
                FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(realWidth, realHeight);
                // CENTER splits the leftover space evenly, leaving equal bars on either side of
                // the PDF.
                l.gravity = Gravity.CENTER;
                // Index 0 puts the PDF beneath the whiteboard and labels, the same as web pages.
                addView(panoPdfView, 0, l);
            } else {
                addView(panoPdfView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            panoPdfView.setPdfUrl(pdfUrl);
            panoPdfView.setShapeId(pdfId);
            panoPdfView.setNativeHandle(nativeHandle);
            PLogger.i(TAG,"openPdf " + pdfId);
        });
    }

    public void hidePdf(String pdfId) {
        post(() -> {
            PanoPdfView panoPdfView = getPdfViewById(pdfId);
            if (panoPdfView != null) {
                panoPdfView.setVisibility(GONE);
                PLogger.i(TAG,"hidePdf " + pdfId);
            }
        });
    }

    public void showPdf(String pdfId) {
        post(() -> {
            PanoPdfView panoPdfView = getPdfViewById(pdfId);
            if (panoPdfView != null) {
                panoPdfView.setVisibility(VISIBLE);
                PLogger.i(TAG,"showPdf " + pdfId);
            }
        });
    }

    public void closePdf(String pdfId) {
        post(() -> {
            PanoPdfView panoPdfView = getPdfViewById(pdfId);
            if (panoPdfView != null) {
                panoPdfView.close();
                removeView(panoPdfView);
                PLogger.i(TAG,"closePdf " + pdfId);
            }
        });
    }

    /**
     * The pageId argument is matched against the PDF's shape id, the id it was opened with in
     * openPdf.
     */
    public void scrollPdfTo(String pageId, int page, float ratio) {
        post(() -> {
            PanoPdfView panoPdfView = getPdfViewById(pageId);
            if (panoPdfView != null) {
                panoPdfView.scrollTo(page, ratio);
            }
        });
    }

    public void scalePdfTo(String pageId, float scale, float fx, float fy) {
        post(() -> {
            PanoPdfView panoPdfView = getPdfViewById(pageId);
            if (panoPdfView != null) {
                panoPdfView.scaleTo(scale, fx, fy);
            }
        });
    }

    public void snapshotPdf(String pageId, String filePath) {
        post(() -> {
            PanoPdfView panoPdfView = getPdfViewById(pageId);
            if (panoPdfView != null) {
                // The file name follows the same pattern as snapShot, built from filePath and the
                // id.
                panoPdfView.snapshot(filePath + File.separator + "whiteboard_snapshot_" + pageId + ".jpg");
                PLogger.i(TAG,"snapshot " + pageId);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no ratio set, nothing is touched; PDFs opened with MATCH_PARENT follow the new size
        // by themselves.
        if (mPdfWidthRatio != 0 && mPdfHeightRatio != 0) {
            int realWidth = w;
            int realHeight = h;
            // This is the same fit as in openPdf, computed from the new size and applied to every
            // PDF child.
            if (w * mPdfHeightRatio > h * mPdfWidthRatio) {
                realWidth = h * mPdfWidthRatio / mPdfHeightRatio;
                realHeight = h;
            } else {
                realWidth = w;
                realHeight = w * mPdfHeightRatio / mPdfWidthRatio;
            }

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof PanoPdfView) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)params;
                        // Only the width and height change, so the CENTER gravity set in openPdf
                        // stays. A PDF opened before a ratio was set has MATCH_PARENT params, and
                        // they are replaced here with fixed sizes.
                        l.width = realWidth;
                        l.height = realHeight;
                        child.setLayoutParams(l);
                    }
                }
            }
        }
    }

    // 私有工具函数

    private PanoWebView getWebViewById(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }
        // A null or empty id returned above without scanning. Children of other types, and web
        // views whose page id differs, are skipped; the lowest index wins.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanoWebView) {
                PanoWebView webView = (PanoWebView) child;
                if (pageId.equals(webView.getPageId())) {
                    return webView;
                }
            }
        }
        return null;
    }

    /**
     * Matches players by the shape id set in openMedia. It scans in child order, so among
     * duplicates the earliest one opened is returned. A null or empty id gives null.
     */
    private PanoPlayerView getPlayerViewById(String shapeId) {
        if (TextUtils.isEmpty(shapeId)) {
            return null;
        }
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanoPlayerView) {
                PanoPlayerView playerView = (PanoPlayerView) child;
                if (shapeId.equals(playerView.getShapeId())) {
                    return playerView;
                }
            }
        }
        return null;
    }

    /**
     * Matches PDF views by the shape id given to openPdf. A null or empty id gives null, and among
     * duplicates the lowest index wins.
     */
    private PanoPdfView getPdfViewById(String pdfId) {
        if (TextUtils.isEmpty(pdfId)) {
            return null;
        }
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanoPdfView) {
                PanoPdfView pdfView = (PanoPdfView) child;
                if (pdfId.equals(pdfView.getShapeId())) {
                    return pdfView;
                }
            }
        }
        return null;
    }
}
