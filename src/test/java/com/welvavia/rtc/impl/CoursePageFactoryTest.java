/*
 * Tests how PanoCoursePageFactory, called with an id and arguments as the host would call it,
 * places web pages, media players, PDF views and remote cursors. Each lands on the course page of
 * the board that its id names. Each test shows a PanoCoursePageView in an activity and calls the
 * factory. It then idles the main looper, because the factory's view changes are posted there, and
 * inspects the page's direct children or the label view's draw record. Ids beginning with default
 * reach the board that is current before any switch.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.PanoCoursePageView;
import com.welvavia.rtc.api.PanoLabelView;
import com.welvavia.rtc.api.RtcWbView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import video.pano.rtc.api.PanoPdfView;
import video.pano.rtc.api.PanoPlayerView;
import video.pano.rtc.api.PanoWebView;

/** Course pages driven by the host through PanoCoursePageFactory, and the id routing they rest on. */
public class CoursePageFactoryTest extends EngineTestBase {
    /**
     * Tests register media info for this data source with ShadowMediaPlayer before a player opens
     * it.
     */
    private static final String MEDIA_URL = "https://example.com/a.mp4";
    private final Context context = RuntimeEnvironment.getApplication();

    private PanoCoursePageFactory factory() {
        // A fresh factory on the engine's native handle; each call routes by id to that engine's
        // boards.
        return new PanoCoursePageFactory(engine.getNativeHandle(), engine);
    }

    /** Shows the view in an activity, as an app does; posts to a view wait until it is shown. */
    private static <T extends View> T show(T view) {
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        return view;
    }

    private PanoCoursePageView openCoursePage() {
        PanoCoursePageView page = show(new PanoCoursePageView(context));
        // Opening the page on the current whiteboard is what gives the factory somewhere to put
        // its views.
        assertEquals(QResult.OK, engine.getWhiteboard().open(page));
        return page;
    }

    private static void idle() {
        // Runs everything posted to the main looper so far, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first child of the given type whose id (as read by idOf) is id, or null. */
    private static <T extends View> T child(ViewGroup group, Class<T> type, String id) {
        // Scans direct children only. A null id matches any view of the type, and views whose id
        // idOf cannot read never match a given id.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v) && (id == null || id.equals(idOf(v)))) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static String idOf(View v) {
        if (v instanceof PanoWebView) {
            return ((PanoWebView) v).getPageId();
        }
        if (v instanceof PanoPlayerView) {
            return ((PanoPlayerView) v).getShapeId();
        }
        return v instanceof PanoPdfView ? ((PanoPdfView) v).getShapeId() : null;
    }

    /** Draws the label view and returns the canvas's record of what was drawn. */
    private static ShadowCanvas drawLabels(PanoLabelView labels) {
        // A 200 by 200 bitmap leaves room for the cursor positions used here; the shadow canvas
        // records circles and text instead of pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        labels.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void coursePagesAsTheHostDrivesThem() {
        PanoCoursePageView page = openCoursePage();
        PanoCoursePageFactory factory = factory();
        String url = "https://example.com/course/1.html";
        factory.open("default-1", url);
        idle();
        PanoWebView web = child(page, PanoWebView.class, "default-1");
        assertNotNull(web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page lies beneath the whiteboard.
        assertEquals(0, page.indexOfChild(web));

        int children = page.getChildCount();
        // No board named unknown has a course page, so the open is dropped and the child count
        // stays the same.
        factory.open("unknown-1", url);
        idle();
        assertEquals(children, page.getChildCount());

        factory.close("default-1");
        idle();
        assertNull(child(page, PanoWebView.class, null));
    }

    // A web page, in either PanoWebView, reads no files from file URLs, and a request whose
    // URL has a bad escape goes on without an exception.
    @Test
    public void webPagesReadNoFilesFromFileUrlsAndTakeBadEscapes() {
        PanoWebView web = new PanoWebView(context);
        web.setNativeHandle(engine.getNativeHandle());
        com.welvavia.rtc.api.PanoWebView other = new com.welvavia.rtc.api.PanoWebView(context);
        for (WebView page : new WebView[] {web, other}) {
            assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
            // A null result leaves the request to the WebView; %zz is not valid percent-encoding.
            assertNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "pano_cw://a%zz"));
        }
    }

    @Test
    public void mediaShapes() {
        // Sixty seconds of media with no preparation delay, so one idle is enough for the player
        // to be added.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA_URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PanoCoursePageView page = openCoursePage();
        PanoCoursePageFactory factory = factory();
        factory.openMedia("default-m1", MEDIA_URL);
        idle();
        PanoPlayerView player = child(page, PanoPlayerView.class, "default-m1");
        assertNotNull(player);
        // Players lie above the whiteboard and the labels.
        assertEquals(page.getChildCount() - 1, page.indexOfChild(player));

        // The expected values fit left, top, right and bottom truncated to ints. Left 10.7 gives
        // 10. The width is 110.2 - 10.7 = 99.5, which gives 99. The height is 80 - 20 = 60.
        factory.updateRgn("default-m1", 10.7f, 20f, 110.2f, 80f);
        idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) player.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(99, lp.width);
        assertEquals(60, lp.height);

        factory.closeMedia("default-m1");
        idle();
        assertNull(child(page, PanoPlayerView.class, null));
    }

    @Test
    public void playStatusBeforeThePlayerIsPreparedStartsItOncePrepared() {
        // This media takes 100 ms to prepare, so after the first idle the player is still
        // PREPARING and the play request has to wait.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA_URL), new ShadowMediaPlayer.MediaInfo(60000, 100));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // As on a device, a call in the wrong player state puts the player into its error state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        openCoursePage();
        PanoCoursePageFactory factory = factory();
        factory.openMedia("default-m2", MEDIA_URL);
        // Sent straight after openMedia, before preparation can finish.
        factory.updatePlayerStatus("default-m2", true, 0f, false);
        idle();
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        // Moving the clock 200 ms passes the 100 ms preparation, and the player then starts
        // without another call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void pdfShapes() {
        PanoCoursePageView page = openCoursePage();
        PanoCoursePageFactory factory = factory();
        File dir = context.getCacheDir();
        // PdfRenderer cannot open any document under Robolectric (its ParcelFileDescriptor.detachFd
        // needs libcore's FileDescriptor.getOwnerId$), so this shape names a file that is not
        // there: the view stands without a document.
        factory.openPdf("default-p1", new File(dir, "missing.pdf").getPath());
        idle();
        PanoPdfView pdf = child(page, PanoPdfView.class, "default-p1");
        assertNotNull(pdf);
        // Like a web page, the PDF view sits at index 0, beneath the whiteboard.
        assertEquals(0, page.indexOfChild(pdf));

        factory.hidePdf("default-p1");
        idle();
        assertEquals(View.GONE, pdf.getVisibility());
        factory.showPdf("default-p1");
        // Scrolling and scaling a view that has no document must not throw; only visibility is
        // checked.
        factory.scrollPdfTo("default-p1", 1, 0.5f);
        factory.scalePdfTo("default-p1", 2f, 10f, 10f);
        idle();
        assertEquals(View.VISIBLE, pdf.getVisibility());

        // Nothing is written while no document is open.
        factory.snapshotPdf("default-p1", dir.getPath());
        idle();
        // The check looks in the same directory for whiteboard_snapshot_ plus the shape id with a
        // .jpg extension.
        assertFalse(new File(dir, "whiteboard_snapshot_default-p1.jpg").exists());

        factory.closePdf("default-p1");
        idle();
        assertNull(child(page, PanoPdfView.class, null));
    }

    @Test
    public void remoteCursors() {
        PanoCoursePageView page = openCoursePage();
        PanoLabelView labels = child(page, PanoLabelView.class, null);
        PanoCoursePageFactory factory = factory();
        // The cursor and its name are drawn by the PanoLabelView child of the page, not by the
        // page itself.
        factory.addCursor("default-c1", "Teacher");
        // Colour given without alpha is drawn opaque.
        factory.updateCursor("default-c1", 30f, 40f, 0x00FF00, 0);
        idle();
        ShadowCanvas drawn = drawLabels(labels);
        assertEquals(1, drawn.getCirclePaintHistoryCount());
        assertEquals(30f, drawn.getDrawnCircle(0).centerX, 0f);
        assertEquals(40f, drawn.getDrawnCircle(0).centerY, 0f);
        // 0x00FF00 with alpha byte 00 comes back as 0xFF00FF00.
        assertEquals(0xFF00FF00, drawn.getDrawnCircle(0).paint.getColor());
        assertEquals("Teacher", drawn.getDrawnTextEvent(0).text);

        factory.removeCursor("default-c1");
        idle();
        // After removeCursor, a new draw records no circles.
        assertEquals(0, drawLabels(labels).getCirclePaintHistoryCount());
    }

    @Test
    public void idsRouteToTheBoardBeforeTheirLastDash() {
        PanoCoursePageFactory factory = factory();
        // Switching before each open leaves wb with one page and wb-2 with another; later
        // getWhiteboard calls return wb-2.
        engine.switchWhiteboard("wb");
        PanoCoursePageView wbPage = openCoursePage();
        engine.switchWhiteboard("wb-2");
        PanoCoursePageView wb2Page = openCoursePage();

        // wb-2-7 splits at its last dash into board wb-2, so the page lands on wb2Page and not on
        // the page of wb.
        factory.open("wb-2-7", "https://example.com/7.html");
        // An id without a dash names the board itself.
        factory.open("wb", "https://example.com/0.html");
        idle();
        assertNotNull(child(wb2Page, PanoWebView.class, "wb-2-7"));
        assertNull(child(wbPage, PanoWebView.class, "wb-2-7"));
        assertNotNull(child(wbPage, PanoWebView.class, "wb"));

        // A closed board has no course page any more: its ids are dropped.
        assertEquals(QResult.OK, engine.getWhiteboard().close());
        factory.open("wb-2-8", "https://example.com/8.html");
        idle();
        assertNull(child(wb2Page, PanoWebView.class, "wb-2-8"));
    }

    @Test
    public void opaqueIsSetThroughThePageAndReadFromItsBoardView() {
        PanoCoursePageFactory factory = factory();
        // Before any page is opened there is no board view to read, so this is false; once the
        // page is open, its board view reports opaque.
        assertFalse(factory.getOpaque("default-1"));
        PanoCoursePageView page = openCoursePage();
        assertTrue(factory.getOpaque("default-1"));
        factory.setOpaque("default-1", false);
        idle();
        // setOpaque(false) reaches the board view attached to the page, which then reports itself
        // transparent.
        assertTrue(page.getAttachRtcWbView().isTransparent());
        assertFalse(factory.getOpaque("default-1"));
    }

    @Test
    public void cursorsOfAnAnnotationGoToItsLabelView() {
        FrameLayout parent = show(new FrameLayout(context));
        RtcWbView view = new RtcWbView(context);
        parent.addView(view);
        // The share annotation for user 7 is found under id 7, so ids such as 7-1 route to it.
        PanoAnnotation annotation = engine.getAnnotationMgr().getShareAnnotation(7);
        assertSame(annotation, engine.getAnnotationById("7"));
        annotation.startAnnotation(view);
        // startAnnotation puts a PanoLabelView beside the RtcWbView in its parent, and cursors for
        // this annotation are drawn there.
        PanoLabelView labels = child(parent, PanoLabelView.class, null);

        PanoCoursePageFactory factory = factory();
        factory.addCursor("7-1", "Bob");
        factory.updateCursor("7-1", 5f, 6f, 0xFF0000FF, 0);
        idle();
        ShadowCanvas drawn = drawLabels(labels);
        assertEquals(5f, drawn.getDrawnCircle(0).centerX, 0f);
        assertEquals("Bob", drawn.getDrawnTextEvent(0).text);
    }
}
