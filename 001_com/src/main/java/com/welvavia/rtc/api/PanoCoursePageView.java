package com.welvavia.rtc.api;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import video.pano.rtc.api.PanoMediaPlayerView;
import video.pano.rtc.api.PanoPlayerView;
import video.pano.rtc.api.PanoWebView;
import video.pano.rtc.impl.PLogger;

/**
 * 端上显示白板或者PPT相关的view
 */
public class PanoCoursePageView extends FrameLayout {

    /**
     * Drawing order follows child order: the whiteboard is added first and the label view is
     * appended after it. Web views from open() go in at index 0, beneath both. Media players from
     * openMedia() are appended above every child present at that time.
     */
    private static final String TAG = "PanoCoursePageView";

    private final RtcWbView mRtcWbView;

    private boolean mIsOpaque = true;
    /**
     * Read only when open() creates a new web view, so changing it does not affect pages that are
     * already open or reused.
     */
    private boolean mEnablePCUA = false;

    private final PanoLabelView mLabelView;

    public PanoCoursePageView(Context ctx) {
        this(ctx, null);
    }

    public PanoCoursePageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mRtcWbView = new RtcWbView(ctx, attrs);
        addView(mRtcWbView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLabelView = new PanoLabelView(ctx, attrs);
        // Index -1 appends, which keeps cursor labels drawn above the whiteboard.
        addView(mLabelView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Always the same instance, because the field is final and is set in the constructor.
     */
    public RtcWbView getAttachRtcWbView() {
        return mRtcWbView;
    }

    /**
     * Runs on the UI thread via post. The whiteboard is set GONE while its transparency changes,
     * then made VISIBLE again; keep these three calls in this order. The argument is inverted
     * because the whiteboard takes a transparency flag.
     */
    public void setOpaque(boolean opaque) {
        post(() -> {
            PLogger.i(TAG, "setOpaque " + opaque + mIsOpaque);

            mRtcWbView.setVisibility(GONE);
            mRtcWbView.setTransparent(!opaque);
            mRtcWbView.setVisibility(VISIBLE);
        });
    }

    public void setLimitSize(int width, int height) {
        PLogger.i(TAG, "setLimitSize " + width + ", " + height);
        // 暂勿处理
    }

    public void enablePCUAForExternalHtml(boolean enabled) {
        mEnablePCUA = enabled;
    }

    /**
     * Posted to the UI thread. An existing page id reuses that web view and only loads the new
     * url, keeping its native handle and user-agent setting. Otherwise a new view is inserted at
     * index 0, beneath the whiteboard and labels, then loaded and bound to pageEditorId.
     */
    public void open(String pageId, long pageEditorId, String url) {
        // 打开网页模式
        post(() -> {
            // 检验是否存在
            PanoWebView webView = getWebViewById(pageId);
            if (webView != null) {
                PLogger.i(TAG, "open exists " + pageId);
                webView.loadUrl(url);
                return;
            }

            webView = new PanoWebView(getContext());
            // The test is a substring match on the whole url. Any http or https url containing
            // neither domain text gets the PC user agent; an external url whose query holds
            // "pano.video" does not.
            if (mEnablePCUA && url.startsWith("http") && url.indexOf("pano.video") == -1 && url.indexOf("panortc.com") == -1) {
                // 此处仅对外链web内容启用PC UA
                webView.enablePCUAForExternalHtml(true);
            }
            // Every later lookup finds this view by this page id.
            webView.setPageId(pageId);
            addView(webView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            webView.loadUrl(url);
            webView.setNativeHandle(pageEditorId);

            PLogger.i(TAG, "open " + url + ", " + pageId);
        });
    }

    /**
     * Only sets GONE. The view, its page and its handle stay until close(pageId) or close().
     */
    public void hide(String pageId) {
        post(() -> {

            PanoWebView w = getWebViewById(pageId);
            if (w != null) {
                w.setVisibility(View.GONE);
                PLogger.i(TAG, "hide " + pageId + "," + w);
            }
        });

    }

    public void show(String pageId) {
        post(() -> {

            PanoWebView w = getWebViewById(pageId);
            if (w != null) {
                w.setVisibility(View.VISIBLE);
                PLogger.i(TAG, "show " + pageId + "," + w);
            }

        });
    }

    /**
     * The web view is closed before it is removed from the hierarchy. Unknown or empty ids do
     * nothing.
     */
    public void close(String pageId) {

        post(() -> {
            PanoWebView w = getWebViewById(pageId);
            if (w != null) {
                w.close();
                PLogger.i(TAG, "close " + pageId + "," + w);

                removeView(w);
            }
        });

    }

    /**
     * Closes and removes every web view; the whiteboard, the label view and media players remain.
     */
    public void close() {
        PLogger.i(TAG, "close");

        post(() -> {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                PLogger.i(TAG, "closeall " + i + "," + v);
                if (v instanceof PanoWebView) {
                    ((PanoWebView) v).close();
                    PLogger.i(TAG, "closeall " + v);
                    // Removing a child shifts later children down by one, so both the index and
                    // the count step back; otherwise the next child would be skipped. With [web,
                    // web, wb], both web views are removed and the loop ends after checking wb at
                    // index 0.
                    removeView(v);
                    count--;
                    i--;
                }
            }
        });
    }


    /**
     * The new size is recomputed by adjustSize().
     */
    public void resize(String pageId, int width, int height) {

        PLogger.i(TAG, "resize " + pageId);

        post(() -> {
            PanoWebView w = getWebViewById(pageId);
            if (w != null) {
                PLogger.i(TAG, "resize " + width + "," + height + "," + w);

                w.adjustSize();

                PLogger.i(TAG, "resize after, " + w);
            }
        });

    }

    public void evaluateJavaScript(String pageId, String javaScript) {
        PLogger.i(TAG, "evaluateJavaScript");

        post(() -> {
            PanoWebView w = getWebViewById(pageId);
            if (w != null) {
                PLogger.i(TAG, "evaluateJavaScript " + javaScript + ", " + w);

                w.evaluateJavascript(javaScript, null);
            }
        });
    }

    /**
     * Unlike most methods here, scaleAtPoint, move and snapShot are not posted; they act at once
     * on the calling thread.
     */
    public void scaleAtPoint(String pageId, float scale, float x, float y) {
        PanoWebView w = getWebViewById(pageId);
        if (w != null) {
            w.scaleAtPoint(scale, x, y);
        }
    }

    public void move(String pageId, float offsetX, float offsetY) {
        PanoWebView w = getWebViewById(pageId);
        if (w != null) {
            // Offsets are negated: offsetX 10 moves the web view by -10.
            w.move(-offsetX, -offsetY);
        }
    }

    public void snapShot(String pageId, String path, boolean isView, int width, int height) {
        PanoWebView w = getWebViewById(pageId);
        if (w != null) {
            // The name comes from the page id: path "/a" with page "p1" gives
            // "/a/whiteboard_snapshot_p1.jpg", so one page always maps to the same path.
            w.snapshot(path + File.separator + "whiteboard_snapshot_" + pageId + ".jpg", isView, width, height);
        }
    }

    public void refresh(String pageId) {
        PLogger.i(TAG, "refresh " + pageId);
        post(() -> {
            PanoWebView w = getWebViewById(pageId);
            if (w != null) {
                PLogger.i(TAG, "refresh reload " + w);

                w.reload();
            }
        });
    }

    /**
     * Content size is stored first, then adjustSize() applies it. The log line runs even when no
     * view matches.
     */
    public void setContentSize(String pageId, int width, int height) {
        post(() -> {
            PanoWebView webView = getWebViewById(pageId);
            PLogger.i(TAG, "setContentSize " + width + "," + height + "," + webView);
            if (webView != null) {
                webView.setContentSize(width, height);
                webView.adjustSize();

                PLogger.i(TAG, "setContentSize after, " + webView);
            }
        });
    }

    public void openPdf(String id, long handle, String filePath) {

    }

    public void hidePdf(String id) {

    }

    public void showPdf(String id) {

    }

    public void closePdf(String id) {

    }

    public void scrollPdfTo(String id, int pageIndex, float offset) {

    }

    public void scalePdfTo(String id, float scale, float x, float y) {

    }

    public void snapshotPdf(String id, String path) {

    }


    /**
     * A new player is created on every call, with no check for an existing shapeId. With
     * duplicates, later lookups find the one at the lowest child index. It is appended last, so it
     * draws above the whiteboard and labels.
     */
    public void openMedia(String shapeId, long handle, String url) {
        post(() -> {
            PanoPlayerView playerView = new PanoMediaPlayerView(getContext());
            playerView.setShapeId(shapeId);
            playerView.setBackgroundColor(Color.BLACK);
            addView(playerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            playerView.setMediaUrl(url);
            playerView.setNativeHandle(handle);

            PLogger.i(TAG, "openMedia " + shapeId);
        });
    }

    public void closeMedia(String shapeId) {
        PLogger.i(TAG, "closeMedia " + shapeId);
        post(() -> {
            PanoPlayerView playerView = getPlayerViewById(shapeId);
            if (playerView != null) {
                playerView.close();

                removeView(playerView);
                PLogger.i(TAG, "closeMedia " + shapeId);
            }
        });
    }

    public void stopMedia(String shapeId) {
        PLogger.i(TAG, "stopMedia " + shapeId);
        post(() -> {
            PanoPlayerView playerView = getPlayerViewById(shapeId);
            if (playerView != null) {
                playerView.stopPlay();

                PLogger.i(TAG, "stopMedia " + shapeId);
            }
        });
    }

    /**
     * Region floats are truncated toward zero: left 10.7 and right 110.2 give leftMargin 10 and
     * width 99. Margins apply only with FrameLayout params; updateSize() runs either way.
     */
    public void updateMediaRgn(String shapeId, float left, float top, float right, float bottom) {
        post(() -> {
            PanoPlayerView playerView = getPlayerViewById(shapeId);
            if (playerView != null) {
                ViewGroup.LayoutParams lp = playerView.getLayoutParams();
                if (lp instanceof LayoutParams) {
                    LayoutParams params = (LayoutParams) lp;
                    params.leftMargin = (int) left;
                    params.topMargin = (int) top;
                    params.width = (int) (right - left);
                    params.height = (int) (bottom - top);

                    playerView.setLayoutParams(params);
                }

                playerView.updateSize();
            }
        });
    }

    public void updateMediaStatus(String shapeId, boolean shouldPlay, float startTS, boolean shouldRepeat) {
        post(() -> {
            PanoPlayerView playerView = getPlayerViewById(shapeId);
            if (playerView != null) {
                playerView.updatePlayerStatus(shouldPlay, startTS, shouldRepeat);
            }
        });
    }

    /**
     * Cursor calls are posted, so label changes run on the UI thread in call order.
     */
    public void addCursor(String userId, String label) {
        post(() -> mLabelView.addCursor(userId, label));
    }

    public void removeCursor(String userId) {
        post(() -> mLabelView.removeCursor(userId));
    }

    public void updateCursor(String userId, float x, float y, int color, int type) {
        post(() -> mLabelView.updateCursor(userId, x, y, color, type));
    }

    ///////////////////////////////////////////////////////////////////////////
    // 私有工具函数
    ///////////////////////////////////////////////////////////////////////////
    private PanoWebView getWebViewById(String pageId) {
        // Null or empty ids match nothing, which turns every page operation into a no-op. The scan
        // returns the first match in child order.
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof PanoWebView) {
                PanoWebView w = (PanoWebView) v;
                if (pageId.equals(w.getPageId())) {
                    return w;
                }
            }
        }

        return null;
    }

    /**
     * Same rules as getWebViewById: an empty id gives null, otherwise the first player in child
     * order with that shape id.
     */
    private PanoPlayerView getPlayerViewById(String shapeId) {
        if (TextUtils.isEmpty(shapeId)) {
            return null;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof PanoPlayerView) {
                PanoPlayerView w = (PanoPlayerView) v;
                if (shapeId.equals(w.getShapeId())) {
                    return w;
                }
            }
        }

        return null;
    }
}
