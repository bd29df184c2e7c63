/*
 * Drives the whiteboard through the engine and its impl: opening on a view, tool, page and
 * document calls, switching boards by id, routing touches to drawing, and mapping native integer
 * codes to API enums. wbCallback turns each event it cares about into a short string in wbEvents,
 * so a test compares one list to check both the mapped values and their order; scale, content and
 * message events are not recorded. makeSurfaceReady stands in for the system creating the view's
 * surface, which the view needs before it reports ready, and takesTouch probes whether the view
 * consumes a touch.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.WBHtmlState;
import com.welvavia.rtc.api.Constants.WBImageState;
import com.welvavia.rtc.api.Constants.WBRoleType;
import com.welvavia.rtc.api.Constants.WBSnapshotMode;
import com.welvavia.rtc.api.Constants.WBToolType;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGestureDetector;

import java.util.ArrayList;
import java.util.List;

/** Whiteboard jobs through the engine, and the native-event mappings they rest on. */
public class WhiteboardUseTest extends EngineTestBase {
    /**
     * JUnit 4 builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> wbEvents = new ArrayList<>();

    private final RtcWhiteboard.Callback wbCallback = new RtcWhiteboard.Callback() {
        @Override
        public void onPageNumberChanged(int current, int number) {
            wbEvents.add("page " + current + "/" + number);
        }

        @Override
        public void onImageStateChanged(String path, WBImageState state) {
            wbEvents.add("image " + state);
        }

        @Override
        public void onHtmlStateChanged(String file, String path, WBHtmlState state) {
            wbEvents.add("html " + state);
        }

        @Override
        public void onViewScaleChanged(float scale) {
        }

        @Override
        public void onRoleTypeChanged(WBRoleType roleType) {
            wbEvents.add("role " + roleType);
        }

        @Override
        public void onContentUpdated() {
        }

        @Override
        public void onSnapshotComplete(QResult result, String detail) {
            wbEvents.add("snapshot " + result + " " + detail);
        }

        @Override
        public void onMessage(long fromUserId, byte[] msg) {
        }
    };

    /**
     * Calls created and then changed at 640 x 480 on every callback registered with the fake
     * holder, as the system would when a surface appears.
     */
    private static void makeSurfaceReady(RtcWbView view) {
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 640, 480);
        }
    }

    private static boolean takesTouch(RtcWbView view) {
        long now = SystemClock.uptimeMillis();
        // A true result means the view consumed a single ACTION_DOWN at (1, 1).
        return view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void whiteboardUse() {
        RtcWhiteboard wb = engine.getWhiteboard();
        // Before any switch, the engine's board has the id default.
        assertEquals("default", wb.getCurrentWhiteboardId());
        assertEquals(QResult.OK, wb.setCallback(wbCallback));
        RtcWbView view = new RtcWbView(RuntimeEnvironment.getApplication());
        // Here the board is opened before the surface exists, and it becomes ready only once the
        // surface callbacks fire.
        assertEquals(QResult.OK, wb.open(view));
        makeSurfaceReady(view);
        assertTrue(view.isViewReady());
        assertSame(view, wb.getAttachedRtcWbView());

        assertEquals(QResult.OK, wb.setRoleType(WBRoleType.Admin));
        // The role change comes back through the callback before setRoleType returns.
        assertEquals(List.of("role Admin"), wbEvents);
        assertEquals(QResult.OK, wb.setToolType(WBToolType.Path));
        assertEquals(QResult.OK, wb.setForegroundColor(0xFFFF0000));
        assertEquals(QResult.OK, wb.gotoPage(1));
        assertEquals(QResult.OK, wb.addPage(false));
        assertEquals(QResult.OK, wb.undo());
        assertEquals(QResult.OK, wb.snapshot(WBSnapshotMode.View,
                RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        assertEquals(QResult.OK, wb.leave());
    }

    @Test
    public void switchingWhiteboards() {
        RtcWhiteboard first = engine.getWhiteboard();
        // An id that has never been switched to has no board yet.
        assertNull(engine.getWhiteboardById("wb-2"));
        assertEquals(QResult.OK, engine.switchWhiteboard("wb-2"));
        RtcWhiteboard second = engine.getWhiteboardById("wb-2");
        // Switching creates the board and makes it the engine's current one.
        assertSame(second, engine.getWhiteboard());
        assertNotSame(first, second);
        assertEquals("wb-2", second.getCurrentWhiteboardId());

        // Switching back finds the boards already made rather than new ones.
        assertEquals(QResult.OK, engine.switchWhiteboard("default"));
        assertSame(first, engine.getWhiteboard());
        assertEquals(QResult.OK, engine.switchWhiteboard("wb-2"));
        assertSame(second, engine.getWhiteboard());
    }

    @Test
    public void nativeEventsBecomeApiValues() {
        RtcWhiteboardImpl wb = (RtcWhiteboardImpl) engine.getWhiteboard();
        // With no callback set, events are dropped.
        wb.onRoleTypeChanged(0);
        wb.setCallback(wbCallback);
        // Traced: role 2 gives Viewer and 7 gives Attendee, image 1 gives LoadComplete and 9 gives
        // LoadFail, html 0 gives LoadStart and -1 gives LoadFail, and snapshot 0, -3 and -999 give
        // OK, InvalidArgs and Failed. Codes such as 7, 9 and -999 still produce a value rather
        // than throwing.
        wb.onRoleTypeChanged(2);
        wb.onRoleTypeChanged(7);
        wb.onImageStateChanged("a.png", 1);
        wb.onImageStateChanged("a.png", 9);
        wb.onHtmlStateChanged("f", "p", 0);
        wb.onHtmlStateChanged("f", "p", -1);
        wb.onSnapshotComplete(0, "/s.png");
        wb.onSnapshotComplete(-3, "x");
        wb.onSnapshotComplete(-999, "y");
        wb.onPageNumberChanged(2, 5);
        // The role 0 event sent before setCallback does not appear in the list.
        assertEquals(List.of("role Viewer", "role Attendee", "image LoadComplete", "image LoadFail",
                "html LoadStart", "html LoadFail", "snapshot OK /s.png", "snapshot InvalidArgs x",
                "snapshot Failed y", "page 2/5"), wbEvents);

        // A fresh board: no files and no open doc.
        assertTrue(wb.enumerateFiles().isEmpty());
        assertEquals("", wb.getCurrentFileId());
    }

    @Test
    public void aFingerStrokeOnAnOpenedBoardReachesTheDrawer() {
        RtcWhiteboard wb = engine.getWhiteboard();
        RtcWbView view = new RtcWbView(RuntimeEnvironment.getApplication());
        makeSurfaceReady(view);
        wb.open(view);
        wb.setToolType(WBToolType.Path);
        long t = SystemClock.uptimeMillis();
        // With the Path tool, a down at (10, 10) and an up at (90, 60) 50 ms later form one
        // stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 90, 60, 0);
        view.dispatchTouchEvent(up);
        GestureDetector detector = ShadowGestureDetector.getLastActiveDetector();
        // The last active gesture detector received the very same up event object, and its
        // listener is a class nested in GestureHandler, so the view forwards strokes to that
        // handler.
        assertSame(up, shadowOf(detector).getOnTouchEventMotionEvent());
        assertSame(GestureHandler.class, shadowOf(detector).getListener().getClass().getEnclosingClass());
    }

    @Test
    public void theBoardReadsBackItsToolScalePagesAndDocuments() {
        RtcWhiteboard wb = engine.getWhiteboard();
        wb.setToolType(WBToolType.Path);
        assertEquals(WBToolType.Path, wb.getToolType());
        wb.setCurrentScaleFactor(1.5f);
        assertEquals(1.5f, wb.getCurrentScaleFactor(), 0);

        // A new board reports page 1 of 1.
        assertEquals(List.of(1, 1), List.of(wb.getCurrentPageNumber(), wb.getTotalNumberOfPages()));
        wb.addPage(false);
        wb.addPage(false);
        wb.gotoPage(2);
        assertEquals(List.of(2, 3), List.of(wb.getCurrentPageNumber(), wb.getTotalNumberOfPages()));
        wb.insertPage(1, false);
        // Inserting page 1 while page 2 is current grows the total to 4 and moves the current page
        // up one, to 3.
        assertEquals(List.of(3, 4), List.of(wb.getCurrentPageNumber(), wb.getTotalNumberOfPages()));
        wb.addPage(true);
        wb.nextPage();
        // After adding a page and stepping forward, the current page is the last one, 5 of 5.
        assertEquals(List.of(5, 5), List.of(wb.getCurrentPageNumber(), wb.getTotalNumberOfPages()));
        assertEquals(QResult.OK, wb.removePage(5));
        wb.prevPage();
        // Removing page 5 and stepping back leaves page 3 of 4.
        assertEquals(List.of(3, 4), List.of(wb.getCurrentPageNumber(), wb.getTotalNumberOfPages()));
        engine.switchWhiteboard("wb-2");
        // The new current board wb-2 refuses removePage(1) with InvalidState, while wb still
        // points at the default board, so the document calls below act on it.
        assertEquals(QResult.InvalidState, engine.getWhiteboard().removePage(1));

        String doc = wb.createDoc("a.pdf");
        String page = wb.addH5File("https://example.org", null);
        // Files are listed in creation order, with the PDF document first and the H5 page second.
        assertEquals(List.of(doc, page), wb.enumerateFiles());
        assertEquals(QResult.OK, wb.switchDoc(page));
        assertEquals(page, wb.getCurrentFileId());
        assertEquals(QResult.OK, wb.deleteDoc(page));
        assertEquals(List.of(doc), wb.enumerateFiles());
        // Deleting the current document also clears the current file id.
        assertEquals("", wb.getCurrentFileId());
        // A deleted id cannot be switched to.
        assertEquals(QResult.NotExist, wb.switchDoc(page));
    }

    @Test
    public void toolNoneLetsTouchesThroughAndCloseLetsTheViewGo() {
        RtcWhiteboard wb = engine.getWhiteboard();
        RtcWbView view = new RtcWbView(RuntimeEnvironment.getApplication());
        makeSurfaceReady(view);
        // Opening on a surface that is already ready opens at once.
        assertEquals(QResult.OK, wb.open(view));
        // With the default tool, the view consumes touches.
        assertTrue(takesTouch(view));
        wb.setToolType(WBToolType.None);
        // The None tool lets touches pass through the view.
        assertFalse(takesTouch(view));
        wb.setToolType(WBToolType.Rect);
        assertTrue(takesTouch(view));

        assertEquals(QResult.OK, wb.close());
        // After close, the board no longer holds the view.
        assertNull(wb.getAttachedRtcWbView());
        // A later tool change no longer reaches the view.
        wb.setToolType(WBToolType.None);
        // The view keeps its last tool, so it still consumes touches.
        assertTrue(takesTouch(view));
    }
}
