/*
 * Exercises the annotation API: the manager, which relays native annotation events to an app
 * callback and keeps one PanoAnnotation per id, and annotations drawn on an RtcWbView placed in a
 * real activity layout. Touches go through dispatchTouchEvent and are traced to the
 * GestureDetector that Robolectric last saw active, so a test can tell whether a stroke reached
 * the drawer's gesture handler. Role changes are collected in annoEvents through annoCallback,
 * which must be set on an annotation before its events are recorded. Remote cursors are fed
 * through PanoCoursePageFactory and checked by drawing the label view onto a bitmap canvas.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.WBRoleType;
import com.welvavia.rtc.api.Constants.WBToolType;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.PanoAnnotationManager;
import com.welvavia.rtc.api.PanoLabelView;
import com.welvavia.rtc.api.RtcWbView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGestureDetector;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanoAnnotationTest extends EngineTestBase {
    /**
     * Filled only by annoCallback, so it holds nothing until a test sets that callback on an
     * annotation.
     */
    private final List<Object> annoEvents = new ArrayList<>();

    private final PanoAnnotation.Callback annoCallback = new PanoAnnotation.Callback() {
        @Override
        public void onAnnoRoleChanged(WBRoleType newRole) {
            annoEvents.add(newRole);
        }
    };

    /** An RtcWbView in a FrameLayout shown by an activity, as an app puts it over its video. */
    private static RtcWbView newViewInLayout() {
        // setup() drives the activity to its resumed state, so the layout is attached to a window
        // as it would be on a device.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        RtcWbView view = new RtcWbView(activity);
        layout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(layout);
        return view;
    }

    /** A finger put down, moved and lifted on the view; returns the last event. */
    private static MotionEvent stroke(View view) {
        // All three events share the down time t; the move at t+50 and the lift at t+100 carry the
        // finger from (10,10) to (90,60). The lift event is returned so callers can compare its
        // identity with what a detector last saw.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 90, 60, 0));
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 60, 0);
        view.dispatchTouchEvent(up);
        return up;
    }

    @Test
    public void managerRelaysNativeEventsAndKeepsOneAnnotationPerId() {
        PanoAnnotationManager mgr = engine.getAnnotationMgr();
        List<String> events = new ArrayList<>();
        assertEquals(QResult.OK, mgr.setCallback(new PanoAnnotationManager.Callback() {
            @Override
            public void onVideoAnnotationStart(long userId, int streamId) {
                events.add("video start " + userId + "-" + streamId);
            }

            @Override
            public void onShareAnnotationStop(long userId) {
                events.add("share stop " + userId);
            }
        }));
        // The manager is also the native callback target, so the cast lets the test inject native
        // events.
        PanoAnnoMgrCallbackImpl fromNative = (PanoAnnoMgrCallbackImpl) mgr;
        fromNative.onVideoAnnotationStart(7, 0);
        fromNative.onShareAnnotationStop(7);
        assertEquals(Arrays.asList("video start 7-0", "share stop 7"), events);

        // Video annotations are keyed "userId-streamId", so (7, 0) is "7-0", and repeated lookups
        // return the cached instance.
        PanoAnnotation annotation = mgr.getVideoAnnotation(7, 0);
        assertSame(annotation, mgr.getVideoAnnotation(7, 0));
        assertSame(annotation, engine.getAnnotationById("7-0"));
    }

    @Test
    public void annotationOnWbViewAsANewUserTriesIt() {
        PanoAnnotation annotation = engine.getAnnotationMgr().getVideoAnnotation(7, 0);
        assertEquals(QResult.OK, annotation.setCallback(annoCallback));
        RtcWbView view = newViewInLayout();
        FrameLayout layout = (FrameLayout) view.getParent();
        assertEquals(QResult.OK, annotation.startAnnotation(view));
        // The surface becomes ready after the start, as on a device: onViewReady opens it.
        FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Surface callbacks are fired by hand, followed by a 200x100 translucent size change; only
        // after that is the view ready and transparent.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.TRANSLUCENT, 200, 100);
        assertTrue(view.isViewReady());
        assertTrue(view.isTransparent());
        // The remote cursor label view sits just above the RtcWbView.
        assertSame(layout.getChildAt(1), annotation.getAttachedLabelView());

        // The role change reaches the annotation callback before setRoleType returns.
        assertEquals(QResult.OK, annotation.setRoleType(WBRoleType.Admin));
        assertEquals(Arrays.asList(WBRoleType.Admin), annoEvents);
        assertEquals(QResult.OK, annotation.setToolType(WBToolType.Path));
        assertEquals(WBToolType.Path, annotation.getToolType());
        assertEquals(QResult.OK, annotation.setLineWidth(4));
        assertEquals(QResult.OK, annotation.setColor(0xFFFF0000));
        assertEquals(QResult.OK, annotation.undo());
        assertEquals(QResult.OK, annotation.snapshot(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        // Hiding the annotation makes the view INVISIBLE; setAspectSize is NotSupported for an id
        // without the ext prefix.
        assertEquals(QResult.OK, annotation.setVisible(false));
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(QResult.NotSupported, annotation.setAspectSize(16, 9));

        // Stopping detaches the label view and removes it from the layout, leaving only the
        // RtcWbView.
        assertEquals(QResult.OK, annotation.stopAnnotation());
        assertNull(annotation.getAttachedLabelView());
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void touchOnViewReachesTheDrawersGestureHandler() {
        PanoAnnotation annotation = engine.getAnnotationMgr().getVideoAnnotation(7, 0);
        RtcWbView view = newViewInLayout();
        annotation.startAnnotation(view);
        MotionEvent up = stroke(view);
        // The last active detector must have received exactly this up event, and its listener must
        // be a class nested in GestureHandler.
        GestureDetector detector = ShadowGestureDetector.getLastActiveDetector();
        assertSame(up, shadowOf(detector).getOnTouchEventMotionEvent());
        assertSame(GestureHandler.class, shadowOf(detector).getListener().getClass().getEnclosingClass());
    }

    @Test
    public void remoteCursorFromFactoryReachesTheAnnotationLabelView() {
        PanoAnnotation annotation = engine.getAnnotationMgr().getVideoAnnotation(7, 0);
        annotation.startAnnotation(newViewInLayout());
        // The factory is built on the engine's native handle; the cursor id begins with the
        // annotation id "7-0".
        PanoCoursePageFactory factory = new PanoCoursePageFactory(engine.getNativeHandle(), engine);
        factory.addCursor("7-0-c1", "bob");
        factory.updateCursor("7-0-c1", 30, 40, 0xFF00FF00, 0);
        // The main looper is idled so any posted cursor work runs before the label view is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        // Drawing the label view onto a 200x100 bitmap records one text draw, the cursor's label.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        annotation.getAttachedLabelView().draw(canvas);
        assertEquals(1, shadowOf(canvas).getTextHistoryCount());
        assertEquals("bob", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void uiResponseToolNoneAndStopDecideWhetherTouchesReachTheDrawer() {
        PanoAnnotation annotation = engine.getAnnotationMgr().getVideoAnnotation(7, 0);
        RtcWbView view = newViewInLayout();
        annotation.startAnnotation(view);
        MotionEvent drawn = stroke(view);
        GestureDetector first = ShadowGestureDetector.getLastActiveDetector();

        // With UI response off, a new stroke leaves the first detector's last event unchanged.
        assertEquals(QResult.OK, annotation.enableUIResponse(false));
        stroke(view);
        assertSame(drawn, shadowOf(first).getOnTouchEventMotionEvent());

        // Turned on again, a new gesture handler takes the touches.
        annotation.enableUIResponse(true);
        drawn = stroke(view);
        GestureDetector second = ShadowGestureDetector.getLastActiveDetector();
        assertNotSame(first, second);
        assertSame(drawn, shadowOf(second).getOnTouchEventMotionEvent());

        // Tool None lets touches fall through to the views below; another tool takes them again.
        annotation.setToolType(WBToolType.None);
        // With tool None the view does not consume ACTION_DOWN, so dispatch returns false; with
        // Brush it is consumed again.
        long t = SystemClock.uptimeMillis();
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        annotation.setToolType(WBToolType.Brush);
        drawn = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertTrue(view.dispatchTouchEvent(drawn));

        // After stop, strokes no longer reach the second detector, whose last event is still the
        // Brush ACTION_DOWN.
        annotation.stopAnnotation();
        stroke(view);
        assertSame(drawn, shadowOf(second).getOnTouchEventMotionEvent());
    }

    @Test
    public void nativeCodesMapToEnums() {
        // valueOf maps native 10 to Arrow and the unknown 99 to None.
        assertEquals(WBToolType.Arrow, WBToolType.valueOf(10));
        assertEquals(WBToolType.None, WBToolType.valueOf(99));

        PanoAnnotationImpl annotation = (PanoAnnotationImpl) engine.getAnnotationMgr().getShareAnnotation(7);
        // With no callback set, a native event is dropped.
        annotation.onAnnoRoleChanged(0);
        annotation.setCallback(annoCallback);
        // Native role 2 arrives as Viewer and the unknown 99 as Attendee; the event sent before
        // setCallback is absent from the list.
        annotation.onAnnoRoleChanged(2);
        annotation.onAnnoRoleChanged(99);
        assertEquals(Arrays.asList(WBRoleType.Viewer, WBRoleType.Attendee), annoEvents);
    }

    @Test
    public void extOnlyCallsNeedTheExtIdPrefix() {
        // An id beginning "pano-annotation-ext-" allows aspect size, scaling mode and local
        // render, while a share annotation gets NotSupported for the latter two.
        PanoAnnotation ext = new PanoAnnotationImpl(engine.getNativeHandle(), "pano-annotation-ext-1");
        assertEquals(QResult.OK, ext.setAspectSize(16, 9));
        assertEquals(QResult.OK, ext.setScalingMode(PanoAnnotation.AnnoScalingMode.Fill));
        assertEquals(QResult.OK, ext.enableLocalRender(true));

        PanoAnnotation share = engine.getAnnotationMgr().getShareAnnotation(7);
        assertEquals(QResult.NotSupported, share.setScalingMode(PanoAnnotation.AnnoScalingMode.Fit));
        assertEquals(QResult.NotSupported, share.enableLocalRender(true));
    }

    @Test
    public void shareAndVideoAnnotationsAreKeptApartByTheirIds() {
        PanoAnnotationManager mgr = engine.getAnnotationMgr();
        // Share annotations are keyed by the user id alone ("7"), apart from video ones ("7-0");
        // an id never created gives null.
        PanoAnnotation share = mgr.getShareAnnotation(7);
        assertSame(share, mgr.getShareAnnotation(7));
        assertNotSame(share, mgr.getVideoAnnotation(7, 0));
        assertSame(share, engine.getAnnotationById("7"));
        assertNull(engine.getAnnotationById("7-1"));
    }

    @Test
    public void cursorsWithNoLabelViewAreDropped() {
        // A view with no parent gets no label view, so its cursors, and those of unknown ids, go nowhere.
        PanoAnnotation annotation = engine.getAnnotationMgr().getVideoAnnotation(7, 0);
        annotation.startAnnotation(new RtcWbView(RuntimeEnvironment.getApplication()));
        assertNull(annotation.getAttachedLabelView());
        // The test passes if cursors for "7-0" and for the unknown "8-0" raise nothing once the
        // looper runs.
        PanoCoursePageFactory factory = new PanoCoursePageFactory(engine.getNativeHandle(), engine);
        factory.addCursor("7-0-c1", "bob");
        factory.addCursor("8-0-c1", "eve");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
