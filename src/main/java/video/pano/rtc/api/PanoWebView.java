package video.pano.rtc.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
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

    private String mPageId;
    private long mNativeHandle;

    /**
     * Content size from setContentSize; if either value is 0, adjustSize fills the parent instead
     * of keeping an aspect ratio.
     */
    private int mContentWidth = 0;
    private int mContentHeight = 0;

    /**
     * Parent size recorded by adjustSize and read only by the viewArea snapshot, so adjustSize
     * must run before such a snapshot.
     */
    private int mParentWidth = 0;
    private int mParentHeight = 0;

    /**
     * Copy of the scale and translation last applied by scaleAtPoint or move, kept so snapshot can
     * map the parent area back to view pixels.
     */
    private float mScale = 1f;
    private float mTranslateX = 0;
    private float mTranslateY = 0;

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
        webSettings.setSupportZoom(false);
        int textZoom = webSettings.getTextZoom();
        //some devices report a textZoom other than 100
        if (textZoom != 100) {
            webSettings.setTextZoom(100);
        }
        // Pages may be loaded from files (setAllowFileAccess below), but script in a file page
        // cannot read other file urls.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // The page is laid out at the width its viewport asks for and zoomed out to fit the view.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(false);

        // web contents can be inspected only in a debuggable app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }

        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new PanoWebViewClient());

        //remove the default java bridges
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");

        // Page script reaches this view as window.android; only methods marked
        // @JavascriptInterface, here resize, are callable from it.
        this.addJavascriptInterface(this, "android");
        PLogger.i(TAG, "init " + this);
    }

    /**
     * Strips the first parenthesized part of the default user agent, so "A/1 (X; Y) B/2" becomes
     * "A/1  B/2"; passing false leaves the user agent unchanged.
     */
    public void enablePCUAForExternalHtml(boolean enable) {
        if (enable) {
            WebSettings webSettings = this.getSettings();
            String ua = webSettings.getUserAgentString();
            PLogger.i(TAG, "enablePCUAForExternalHtml default:" + ua);
            // drop the parenthesized platform part of the user agent
            int start = ua.indexOf('(');
            int end = ua.indexOf(')');
            if (start != -1 && end != -1) {
                String newUA =  ua.substring(0, start) + ua.substring(end + 1);
                PLogger.i(TAG, "enablePCUAForExternalHtml newUA:" + newUA);
                webSettings.setUserAgentString(newUA);
            } else {
                PLogger.w(TAG, "enablePCUAForExternalHtml set failed");
            }
        }
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public String getPageId() {
        return mPageId;

    }

    /**
     * JavascriptInterface calls arrive on a WebView thread rather than the UI thread, so the
     * layout change is posted to the UI thread. The height is rounded half up, 120.4 to 120 and
     * 120.5 to 121, and the view must already have layout params.
     */
    @JavascriptInterface
    public void resize(final float height) {
        this.post(() -> {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = (int)(height + 0.5f);
            setLayoutParams(layoutParams);
        });
    }

    public void setNativeHandle(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    /**
     * Clears the cache, disk files included, and the history before destroy; the view must not be
     * used afterwards.
     */
    public void close() {
        this.clearCache(true);
        this.clearHistory();
        this.destroy();
        PLogger.i(TAG, "close " + this);
    }

    /**
     * Only observes traffic: each callback defers to the default behavior and logs.
     */
    private class PanoWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                String urlDecode = new String(url.getBytes(), "UTF-8");
                // Percent-decoding lets an encoded link such as pano_cw%3A%2F%2F match too; '+'
                // also turns into a space in what is passed on.
                urlDecode = URLDecoder.decode(urlDecode, "UTF-8");
                PLogger.i(TAG, "urlDecode: " + urlDecode);
                if (mNativeHandle != 0) {
                    if (urlDecode.indexOf("pano_cw://") != -1) {
                        PanoCoursePageFactory.onUrlChange(mNativeHandle, mPageId, urlDecode);
                    }
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                PLogger.e(TAG, "decode url(" + url + ") err : " + e.getMessage());
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            PLogger.i(TAG, "onPageStarted... " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            PLogger.i(TAG, "onPageFinished " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            PLogger.i(TAG, "onReceivedError1 "
                    + "errorCode : " + errorCode
                    +  " description : " + description
                    +  " failingUrl : " + failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            PLogger.i(TAG, "onReceivedError2 "
                    + "getErrorCode :  " + error.getErrorCode()
                    + " getDescription: " + error.getDescription()
                    + " getUrl : " + request.getUrl()
            );
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            PLogger.i(TAG, "onReceivedHttpError description ... " + errorResponse.getStatusCode());
        }
    }

    /**
     * Scales about the view's top-left corner, then shifts left by x and up by y. With scale 2 and
     * x 100, content column 150 lands 2*150-100 = 200 pixels right of the view's layout position.
     * The negated shifts are stored.
     */
    public void scaleAtPoint(float scale, float x, float y) {
        this.setPivotX(0);
        this.setPivotY(0);
        this.setScaleX(scale);
        this.setScaleY(scale);
        this.setTranslationX(-x);
        this.setTranslationY(-y);

        mScale = scale;
        mTranslateX = -x;
        mTranslateY = -y;
    }

    /**
     * Sets the translation as given, not negated as scaleAtPoint does, and keeps the current
     * scale.
     */
    public void move(float x, float y) {
        this.setTranslationX(x);
        this.setTranslationY(y);

        mTranslateX = x;
        mTranslateY = y;
    }

    /**
     * Draws the whole unscaled view into a bitmap, since draw ignores the view's own scale and
     * translation.
     */
    public void snapshot(String filePath, boolean viewArea, int pptWidth, int pptHeight) {
        int width = this.getWidth();
        int height = this.getHeight();
        Bitmap orgBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(orgBmp);
        this.draw(canvas);

        Bitmap ssBitmap;
        // Crops the centered rectangle with the slide's aspect ratio. A 1000x800 view and a 16x9
        // slide compare 12800 with 9000, so cropHeight is 1000*9/16 = 562 by integer division and
        // startY is (800-562)/2 = 119.
        if (!viewArea) {
            //take different crop scheme for landscape and portrait ppts.
            int cropHeight = height;
            int cropWidth = width;
            int startX = 0;
            int startY = 0;
            if (pptWidth * height > pptHeight * width) {
                cropHeight = width * pptHeight / pptWidth;
                startY = (height - cropHeight) / 2;
            } else {
                cropWidth = height * pptWidth / pptHeight;
                startX = (width - cropWidth) / 2;
            }
            ssBitmap = Bitmap.createBitmap(orgBmp, startX, startY, cropWidth, cropHeight);
        } else {
            // Half the gap between the parent and the unscaled view, which adjustSize centers in
            // the parent.
            float diffW = (mParentWidth - width)/2.0f;
            float diffH = (mParentHeight - height)/2.0f;

            int cropWidth = 0;
            int cropHeight = 0;
            int startX = 0;
            int startY = 0;

            // If the scaled view fits inside the parent along an axis, that axis is taken whole
            // from 0. Otherwise the start is the content pixel under the parent's edge,
            // (-translation - gap) / scale.
            startX = mParentWidth > width * mScale ? 0 : (int)(-mTranslateX/mScale - diffW/mScale);
            startY = mParentHeight > height * mScale ? 0 : (int)(-mTranslateY/mScale - diffH/mScale);

            // The parent shows at most parent/scale content pixels, capped at the view size. A
            // parent 1000 wide, a view 1000 wide, scale 2 and translation -500 give src 250 to
            // 750, drawn over the full 1000.
            cropWidth = Math.min((int)(mParentWidth/mScale), width);
            cropHeight = Math.min((int)(mParentHeight/mScale), height);

            ssBitmap = Bitmap.createBitmap(mParentWidth, mParentHeight, Bitmap.Config.ARGB_8888);
            Canvas ssCanvas = new Canvas(ssBitmap);
            Paint p = new Paint();
            ssCanvas.drawColor(Color.rgb(255, 255, 255));
            Rect src = new Rect(startX, startY, startX + cropWidth,  startY + cropHeight);
            RectF dst = new RectF();
            // dst keeps the scaled view centered with white margins when it is smaller than the
            // parent, and fills the parent when it is larger.
            diffW = (mParentWidth - width * mScale)/2.0f;
            diffH = (mParentHeight - height * mScale)/2.0f;
            dst.left = Math.max(diffW,0);
            dst.top = Math.max(diffH, 0);
            dst.right = Math.min(mParentWidth - diffW, mParentWidth);
            dst.bottom = Math.min(mParentHeight - diffH, mParentHeight);
            ssCanvas.drawBitmap(orgBmp, src, dst, p);
        }

        File file = new File(filePath);
        // JPEG at quality 85; on success the host gets the written path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            ssBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            PanoCoursePageFactory.onSnapshotComplete(mNativeHandle, mPageId, filePath);
        } catch (IOException ex) {
            PLogger.i(TAG, "snapshot " + ex.getMessage() + "," +ex.getLocalizedMessage());
            // An empty path tells the host that no snapshot was written.
            PanoCoursePageFactory.onSnapshotComplete(mNativeHandle, mPageId, "");
        }

    }

    /**
     * Only stores the size; it takes effect at the next adjustSize.
     */
    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
        PLogger.i(TAG, "setContentSize " + width + "," + height + "," + this);
    }

    /**
     * Reads the parent's current size, so the parent must be laid out. Layout params other than
     * FrameLayout's leave the view's size alone but still record the parent size.
     */
    public void adjustSize() {
        ViewGroup parent = (ViewGroup)getParent();
        int width = parent.getWidth();
        int height = parent.getHeight();

        mParentWidth = width;
        mParentHeight = height;

        PLogger.i(TAG, "adjustSize Thread :" + Thread.currentThread()
                + " before " + mParentWidth + "," + mParentHeight + this);

        ViewGroup.LayoutParams p = getLayoutParams();
        if (p instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) p;

            // Without a content size the view fills the parent and its gravity is left as it was.
            if (mContentWidth == 0 || mContentHeight == 0) {
                lp.width = width;
                lp.height = height;
                setLayoutParams(lp);
                PLogger.i(TAG, "adjustSize content " + lp.width + "," + lp.height + "," + this);
                return;
            }

            // Fits the content inside the parent: a 1000x800 parent and 1600x900 content compare
            // 900000 with 1280000, take the else branch and give 1000x562.
            if (width * mContentHeight > height * mContentWidth) {
                //adjust width to keep the content aspect ratio
                lp.height = height;
                lp.width = height * mContentWidth / mContentHeight;
            } else {
                lp.width = width;
                lp.height = width * mContentHeight / mContentWidth;
            }

            // Centering on both axes is what the viewArea snapshot assumes when it halves the
            // parent-view gap.
            lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            setLayoutParams(lp);

            PLogger.i(TAG, "adjustSize after " + lp.width + "," + lp.height + "," + this);
        }
    }

}
