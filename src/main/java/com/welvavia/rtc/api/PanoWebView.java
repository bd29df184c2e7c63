/*
 * Hosts a web page inside the native engine's course-page flow. Each URL the page requests is
 * decoded and reported to PanoCoursePageFactory under the page id, but only once a native handle
 * is set. Page script can change the view height through the "android" bridge. scaleAtPoint and
 * move transform the view and record the scale and offset. adjustSize records the parent size and
 * fits the view to the content aspect ratio. snapshot then crops with those recorded values,
 * writes a JPEG and reports the path, so adjustSize must run before a viewArea snapshot, since the
 * parent size starts at 0.
 */
package com.welvavia.rtc.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welvavia.rtc.impl.PanoCoursePageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.welvavia.rtc.impl.PLogger;

public class PanoWebView extends WebView {
    private static final String TAG = "PanoWebView";

    /**
     * Zero until setNativeHandle; URL reports are skipped while it is zero, but snapshot passes it
     * on either way.
     */
    private long mNativeHandle;
    private String mPageId;
    /**
     * Set by setContentSize; a zero in either dimension makes adjustSize fill the parent instead
     * of keeping an aspect ratio.
     */
    private int mContentWidth = 0;
    private int mContentHeight = 0;
    /**
     * Parent size captured by adjustSize and read only by snapshot's viewArea branch.
     */
    private int mParentWidth = 0;
    private int mParentHeight = 0;
    /**
     * Mirror of the transform last set by scaleAtPoint or move, used by snapshot to map the parent
     * viewport back onto unscaled view pixels.
     */
    private float mScale = 1.0f;
    private float mTranslateX = 0.0f;
    private float mTranslateY = 0.0f;

    public PanoWebView(Context context) {
        this(context, null);
    }

    public PanoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings webSettings = this.getSettings();
        webSettings.setSupportZoom(false); //不允许缩放

        // Text zoom is a percentage; resetting it to 100 keeps page text at its authored size
        // whatever the current setting is.
        int textZoom = webSettings.getTextZoom();
        if (textZoom != 100) {
            webSettings.setTextZoom(100);
        }
        //设置是否允许访问文件数据
        webSettings.setAllowFileAccessFromFileURLs(false);

        //支持javascript
        webSettings.setJavaScriptEnabled(true);

        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //关掉缩放控制
        webSettings.setBuiltInZoomControls(false);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true); //和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        //禁用密码保存提醒
        webSettings.setSavePassword(false);

        //允许访问文件
        webSettings.setAllowFileAccess(true);

        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(false);

        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new PanoWebViewClient());

        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        // Exposes this view to page script as window.android; only methods marked
        // @JavascriptInterface, here resize, are callable from the page.
        this.addJavascriptInterface(this, "android");
    }

    public void setPageId(String pageId) {
        this.mPageId = pageId;
    }

    public String getPageId() {
        return mPageId;
    }

    @JavascriptInterface
    public void resize(float height) {
        // Bridge methods run off the UI thread, so the layout change is posted to it; adding 0.5
        // before truncating rounds, e.g. 300.6 becomes 301.
        this.post(() -> {
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.height = (int) (height + 0.5f);
            this.setLayoutParams(layoutParams);
        });
    }

    public void setNativeHandle(long nativeHandle) {
        this.mNativeHandle = nativeHandle;
    }

    public void close() {
        // Cache and history are cleared before destroy because the WebView must not be used after
        // it is destroyed.
        this.clearCache(true);
        this.clearHistory();
        this.destroy();
    }

    private class PanoWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // URLDecoder turns escapes such as "a%20b" into "a b"; a malformed escape throws
                // IllegalArgumentException, which is logged, and loading goes on.
                String urlDecode = new String(url.getBytes(), "UTF-8");
                urlDecode = URLDecoder.decode(urlDecode, "UTF-8");
                if (mNativeHandle != 0) {
                    PanoCoursePageFactory.onUrlChange(mNativeHandle, mPageId, urlDecode);
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                PLogger.e(TAG, "decode url(" + url + ") err : " + e.getMessage());
            }

            // The hook only observes: it returns the default response, so the request loads as
            // usual.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The default implementation of this overload forwards the URL string to the overload
            // above, so these requests still reach the notification there.
            return super.shouldInterceptRequest(view, request);
        }
    }

    public void scaleAtPoint(float scale, float pivotX, float pivotY) {
        // The pivot is pinned to the top-left corner, so the view grows right and down; then it is
        // shifted by the pivot. With scale 2 and pivot (100, 50), the view is drawn twice as large
        // and moved 100 left and 50 up.
        this.setPivotX(0);
        this. setPivotY(0);
        this.setScaleX(scale);
        this.setScaleY(scale);
        this.setTranslationX(-pivotX);
        this.setTranslationY(-pivotY);

        mScale = scale;
        mTranslateX = -pivotX;
        mTranslateY = -pivotY;
    }

    public void move(float tx, float ty) {
        // Replaces the translation and keeps the current scale.
        this.setTranslationX(tx);
        this.setTranslationY(ty);

        mTranslateX = tx;
        mTranslateY = ty;
    }

    public void snapshot(String filePath, boolean viewArea, int contentW, int contentH) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view at its own unscaled size; the scale and translation set on the
        // view are not applied here.
        this.draw(canvas);

        int x = 0;
        int y = 0;
        int width = viewWidth;
        int height = viewHeight;
        Bitmap ssBitmap;
        if (!viewArea) {
            // Compares aspect ratios by cross-multiplying. With a 1000x1000 view and 4:3 content,
            // 4000 > 3000, so height = 750 and y = 125, a centred 1000x750 crop.
            if (contentW * viewHeight > contentH * viewWidth) {
                //(4, 3) > (3, 2), 以宽为基准
                height = viewWidth * contentH / contentW;
                y = (viewHeight - height) / 2;
            } else {
                width = viewHeight * contentW / contentH;
                x = (viewWidth - width) / 2;
            }

            ssBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        } else {
            // Half the gap between parent and view, since adjustSize centres the view in its
            // parent.
            float dltW = (mParentWidth - viewWidth) / 2.f;
            float dltH = (mParentHeight - viewHeight) / 2.f;

            // If the scaled view is narrower than the parent, the whole width is visible from x =
            // 0. With parent 1000, view 1000, scale 2 and translateX -500, x = 250 and width =
            // 500, so source columns 250 to 750 are used.
            x = (mParentWidth > viewWidth * mScale) ? 0 : (int)(-mTranslateX / mScale - dltW / mScale);
            y = (mParentHeight > viewHeight * mScale) ? 0 : (int)(-mTranslateY / mScale - dltH / mScale);
            width = Math.min((int) (mParentWidth / mScale), viewWidth);
            height = Math.min((int) (mParentHeight / mScale), viewHeight);

            // Output is parent-sized on white, so any area the scaled view leaves uncovered stays
            // white.
            ssBitmap = Bitmap.createBitmap(mParentWidth, mParentHeight, Bitmap.Config.ARGB_8888);
            Canvas ssCanvas = new Canvas(ssBitmap);
            Paint p = new Paint();
            ssCanvas.drawColor(Color.rgb(255, 255, 255));

            Rect rectSrc = new Rect(x, y, x + width, y + height);
            RectF rectF = new RectF();
            // Destination is the scaled view centred and clipped to the parent. For a 500-wide
            // view at scale 1 in a 1000-wide parent, it spans 250 to 750.
            rectF.left = Math.max((mParentWidth - viewWidth * mScale) / 2.f, 0.f);
            rectF.top = Math.max((mParentHeight - viewHeight * mScale) / 2.f, 0.f);
            rectF.right = Math.min(mParentWidth - (mParentWidth - viewWidth * mScale) / 2.f, mParentWidth);
            rectF.bottom = Math.min(mParentHeight - (mParentHeight - viewHeight * mScale) / 2.f, mParentHeight);
            ssCanvas.drawBitmap(bitmap, rectSrc, rectF, p);
        }

        File file = new File(filePath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 85. An IOException from opening or writing the file reports an empty
            // path instead of filePath.
            ssBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            PanoCoursePageFactory.onSnapshotComplete(mNativeHandle, mPageId, filePath);
        } catch (IOException e) {
            PLogger.i(TAG, "snapshot " + e.getMessage() + "," + e.getLocalizedMessage());
            // An empty path tells the host that no snapshot was written.
            PanoCoursePageFactory.onSnapshotComplete(mNativeHandle, mPageId, "");
        }
    }

    public void setContentSize(int width, int height) {
        // Only stored here; the new size takes effect at the next adjustSize.
        mContentWidth = width;
        mContentHeight = height;
    }

    public void adjustSize() {
        // Reads the parent's current size, so the parent must already be laid out. The view is
        // changed only when its params are FrameLayout params.
        ViewGroup parent = (ViewGroup)this.getParent();
        int viewWidth = parent.getWidth();
        int viewHeight = parent.getHeight();
        mParentWidth = viewWidth;
        mParentHeight = viewHeight;

        PLogger.i(TAG,"adjustSize " + mParentWidth + "," + mParentHeight);

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams fL = (FrameLayout.LayoutParams)layoutParams;
            if (mContentWidth == 0 || mContentHeight == 0) {
                fL.width = viewWidth;
                fL.height = viewHeight;
                this.setLayoutParams(fL);
            } else {
                // With a 1920x1080 parent and 4:3 content, 5760 > 4320, so the height becomes 1080
                // and the width 1080*4/3 = 1440, centred.
                if (viewWidth  * mContentHeight > viewHeight * mContentWidth) {
                    fL.height = viewHeight;
                    fL.width = viewHeight * mContentWidth / mContentHeight;
                } else {
                    fL.width = viewWidth;
                    fL.height = viewWidth * mContentHeight / mContentWidth;
                }
                fL.gravity = Gravity.CENTER;
                this.setLayoutParams(fL);
            }
        }
    }
}
