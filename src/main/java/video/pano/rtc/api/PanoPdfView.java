package video.pano.rtc.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.welvavia.rtc.impl.PLogger;
import com.welvavia.rtc.impl.PanoCoursePageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Shows a PDF shape of a course page with the platform PdfRenderer. The pages are laid one below
 * the other, each as wide as the view. The host scrolls to a page and a position inside it, and
 * scales and moves the content the way PanoWebView.scaleAtPoint does for web pages. Call on the UI
 * thread; only the download of a remote file runs on its own thread.
 */
public class PanoPdfView extends View {
    private static final String TAG = "PanoPdfView";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Bitmaps of the pages drawn last, rendered at mBitmapWidth.
     */
    private final Map<Integer, Bitmap> mPageBitmaps = new HashMap<>();
    private int mBitmapWidth = 0;

    private String mShapeId;
    private long mNativeHandle;
    private boolean mClosed = false;
    private File mDownloadedFile;
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mRenderer;
    /**
     * Height divided by width, per page.
     */
    private float[] mPageAspects = new float[0];

    private int mPage = 0;
    private float mRatio = 0f;
    private float mScale = 1f;
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    public PanoPdfView(Context context) {
        super(context);
    }

    public void setShapeId(String shapeId) {
        mShapeId = shapeId;
    }

    public String getShapeId() {
        return mShapeId;
    }

    public void setNativeHandle(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    /**
     * An http or https url is first downloaded into the cache directory on a background thread;
     * anything else is a local path or a file:// url. The document shows once it is open.
     */
    public void setPdfUrl(String url) {
        PLogger.i(TAG, "setPdfUrl " + url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            download(url);
        } else if (url.startsWith("file://")) {
            openFile(new File(Uri.parse(url).getPath()));
        } else {
            openFile(new File(url));
        }
    }

    /**
     * Shows the given page (from 0) with the top of the view at ratio (0 to 1) of its height.
     */
    public void scrollTo(int page, float ratio) {
        mPage = page;
        mRatio = ratio;
        invalidate();
    }

    /**
     * Scales the content by scale about its top-left corner, then moves it left by fx and up by fy
     * view pixels.
     */
    public void scaleTo(float scale, float fx, float fy) {
        mScale = scale;
        mOffsetX = fx;
        mOffsetY = fy;
        invalidate();
    }

    /**
     * Writes the page shown at the top of the view, whole, as a JPEG to path, then tells the host
     * through PanoCoursePageFactory.onSnapshotComplete, with an empty path if the file could not be
     * written. Nothing is written before the document is open.
     */
    public void snapshot(String path) {
        if (mRenderer == null || mPageAspects.length == 0) {
            PLogger.w(TAG, "snapshot before the document is open " + mShapeId);
            return;
        }
        int page = currentPage();
        Bitmap bitmap = null;
        try (PdfRenderer.Page pdfPage = mRenderer.openPage(page)) {
            int width = getWidth() > 0 ? getWidth() : pdfPage.getWidth();
            bitmap = Bitmap.createBitmap(width, Math.max(1, Math.round(width * mPageAspects[page])),
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            PanoCoursePageFactory.onSnapshotComplete(mNativeHandle, mShapeId, path);
        } catch (IOException e) {
            PLogger.e(TAG, "snapshot " + path + " " + e.getMessage());
            PanoCoursePageFactory.onSnapshotComplete(mNativeHandle, mShapeId, "");
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Closes the document, drops a pending download and deletes the downloaded file.
     */
    public void close() {
        PLogger.i(TAG, "close " + mShapeId);
        mClosed = true;
        closeRenderer();
        if (mDownloadedFile != null) {
            mDownloadedFile.delete();
            mDownloadedFile = null;
        }
    }

    private void download(final String url) {
        final File cacheDir = getContext().getCacheDir();
        new Thread(() -> {
            File file = null;
            HttpURLConnection connection = null;
            try {
                file = File.createTempFile("pano_pdf_", ".pdf", cacheDir);
                connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                final File downloaded = file;
                mMainHandler.post(() -> {
                    if (mClosed) {
                        downloaded.delete();
                        return;
                    }
                    mDownloadedFile = downloaded;
                    openFile(downloaded);
                });
            } catch (IOException e) {
                PLogger.e(TAG, "download " + url + " " + e.getMessage());
                if (file != null) {
                    file.delete();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "PanoPdfDownload").start();
    }

    private void openFile(File file) {
        closeRenderer();
        try {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
            int count = mRenderer.getPageCount();
            mPageAspects = new float[count];
            for (int i = 0; i < count; i++) {
                try (PdfRenderer.Page page = mRenderer.openPage(i)) {
                    mPageAspects[i] = (float) page.getHeight() / page.getWidth();
                }
            }
            PLogger.i(TAG, "open " + file + ", pages " + count);
        } catch (IOException | SecurityException e) {
            PLogger.e(TAG, "open " + file + " " + e.getMessage());
            closeRenderer();
        }
        invalidate();
    }

    private void closeRenderer() {
        recycleBitmaps(new HashSet<>());
        mPageAspects = new float[0];
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                PLogger.e(TAG, "close " + e.getMessage());
            }
            mFileDescriptor = null;
        }
    }

    private int currentPage() {
        return Math.max(0, Math.min(mPage, mPageAspects.length - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (mRenderer == null || mPageAspects.length == 0 || width == 0) {
            return;
        }
        int page = currentPage();
        float ratio = Math.max(0f, Math.min(mRatio, 1f));
        float scrollTop = 0;
        for (int i = 0; i < page; i++) {
            scrollTop += width * mPageAspects[i];
        }
        scrollTop += ratio * width * mPageAspects[page];

        canvas.save();
        canvas.translate(-mOffsetX, -mOffsetY);
        canvas.scale(mScale, mScale);
        canvas.translate(0, -scrollTop);
        Set<Integer> drawn = new HashSet<>();
        float top = 0;
        for (int i = 0; i < mPageAspects.length; i++) {
            float height = width * mPageAspects[i];
            float viewTop = (top - scrollTop) * mScale - mOffsetY;
            float viewBottom = (top + height - scrollTop) * mScale - mOffsetY;
            if (viewBottom > 0 && viewTop < getHeight()) {
                canvas.drawBitmap(getPageBitmap(i, width), 0, top, mPaint);
                drawn.add(i);
            }
            top += height;
        }
        canvas.restore();
        // Only the pages on screen keep their bitmaps.
        recycleBitmaps(drawn);
    }

    private Bitmap getPageBitmap(int index, int width) {
        if (width != mBitmapWidth) {
            recycleBitmaps(new HashSet<>());
            mBitmapWidth = width;
        }
        Bitmap bitmap = mPageBitmaps.get(index);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, Math.max(1, Math.round(width * mPageAspects[index])),
                    Bitmap.Config.ARGB_8888);
            // PDF pages have no background of their own.
            bitmap.eraseColor(Color.WHITE);
            try (PdfRenderer.Page page = mRenderer.openPage(index)) {
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
            mPageBitmaps.put(index, bitmap);
        }
        return bitmap;
    }

    private void recycleBitmaps(Set<Integer> keep) {
        Iterator<Map.Entry<Integer, Bitmap>> it = mPageBitmaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Bitmap> entry = it.next();
            if (!keep.contains(entry.getKey())) {
                entry.getValue().recycle();
                it.remove();
            }
        }
    }
}
