/*
 * Tests the controlling side of remote control through RtcRemoteController, a RemoteControlView
 * inside a Robolectric activity, and events injected into RtcRemoteControllerImpl. Whether control
 * is active is read from whether the RtcView consumes a touch. Cursor drawing is read by rendering
 * the MouseView child into a bitmap and checking single pixels. The main looper is idled after
 * layout and after each frame so posted view work runs before the assertions. The tests vary the
 * order of setting the screen render, requesting control and receiving cursors, and one test
 * drives the gesture handler on its own.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RemoteControlView;
import com.welvavia.rtc.api.RtcRemoteController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.pano.I420BufferImpl;
import video.pano.VideoFrame;
import video.pano.rtc.remotecontrol.MouseCursor;
import video.pano.rtc.remotecontrol.RemoteControlGestureHandler;

public class RtcRemoteControllerImplTest extends EngineTestBase {
    /**
     * Callback events, one string each, in the order they arrive.
     */
    private final List<String> got = new ArrayList<>();
    private RemoteControlView view;
    private RtcRemoteController controller;
    private RtcRemoteControllerImpl impl;

    @Before
    public void setUpRemoteControl() {
        // a 300x200 view in an activity; a 300x100 screen frame fills the viewport (0, 50, 300, 100)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new RemoteControlView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 200));
        // Runs the pending layout so the view has its 300x200 size before frames are fed and
        // pixels are read.
        shadowOf(Looper.getMainLooper()).idle();
        controller = engine.getRemoteController();
        impl = (RtcRemoteControllerImpl) controller;
        // Registered before every test, so the immediate response that requestControl triggers is
        // recorded.
        assertEquals(QResult.OK, controller.setCallback(new RtcRemoteController.Callback() {
            @Override
            public void onRemoteControlRequest(long userId, boolean needElevation) {
                got.add("request " + userId + " " + needElevation);
            }

            @Override
            public void onRemoteControlResponse(long userId, QResult result) {
                got.add("response " + userId + " " + result);
            }

            @Override
            public void onRemoteControlCancelled(long userId, QResult reason) {
                got.add("cancelled " + userId + " " + reason);
            }
        }));
    }

    /** A 3x3 cursor with its hotspot in the middle, every byte of its ARGB pixels set to fill. */
    private static MouseCursor cursor(int type, int fill) {
        // With every byte at 0xff each pixel is 0xffffffff, opaque white. With 0x80 each pixel is
        // 0x80808080, which is not white; byte order does not matter because all bytes are equal.
        MouseCursor cursor = new MouseCursor();
        cursor.type = type;
        // Hotspot (1, 1) is the centre of the 3x3 icon, so with the hotspot at point (x, y) the
        // icon covers x-1..x+1 and y-1..y+1.
        cursor.hotspotx = 1;
        cursor.hotspoty = 1;
        cursor.iconData = new MouseCursor.IconData();
        cursor.iconData.width = 3;
        cursor.iconData.height = 3;
        cursor.iconData.targetScale = 1;
        cursor.iconData.sizeScale = 1;
        cursor.iconData.data = new byte[3 * 3 * 4];
        Arrays.fill(cursor.iconData.data, (byte) fill);
        return cursor;
    }

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Meta state 0; the event is recycled after dispatch, so it must not be kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Dispatched to the inner RtcView rather than the RemoteControlView, because the gesture
        // listener under test sits on the RtcView.
        boolean consumed = view.getRtcView().dispatchTouchEvent(event);
        event.recycle();
        return consumed;
    }

    /** Whether the controller's gesture listener takes touches on the RtcView. */
    private boolean takesTouches() {
        // The CANCEL closes the probe gesture so it is not left pending and read as a tap by a
        // later step.
        boolean consumed = touch(MotionEvent.ACTION_DOWN, 10, 60);
        touch(MotionEvent.ACTION_CANCEL, 10, 60);
        return consumed;
    }

    private void feedFrame() {
        // A 300x100 I420 frame in the 300x200 view keeps scale 1 and places the image at y
        // 50..150. Idling lets the work the frame posts to the main looper run.
        view.getRtcView().onFrame(new VideoFrame(I420BufferImpl.allocate(300, 100), 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View mouseView() {
        // Relies on child order: the MouseView is taken as index 1 of the RemoteControlView.
        return view.getChildAt(1);
    }

    /** The colour the MouseView draws at (x, y). */
    private int pixel(int x, int y) {
        // The bitmap matches the view size; pixels the MouseView does not paint stay 0, fully
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        mouseView().draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void remoteControlOfAUserScreen() {
        assertEquals(QResult.OK, engine.setRemoteScreenRender(9, view.getRtcView()));
        // With the render set but no request yet, the RtcView does not take touches.
        assertFalse(takesTouches());
        assertEquals(QResult.OK, controller.requestControl(9, false));
        // requestControl answers at once: the callback already holds an OK response for user 9.
        assertEquals(Arrays.asList("response 9 OK"), got);
        assertTrue(takesTouches());

        // a tap, confirmed once no second tap follows, goes to native as a click; the stand-in
        // keeps no trace of it, so this sees the tap taken and carried through without error
        assertTrue(touch(MotionEvent.ACTION_DOWN, 100, 100));
        assertTrue(touch(MotionEvent.ACTION_UP, 100, 100));
        // Waiting past the double-tap timeout lets the gesture detector decide that no second tap
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));

        impl.onRemoteControlMouseCursor(9, cursor(1, 0xff));
        // A cursor that arrives before any frame stays hidden; the first frame gives the image its
        // place in the view.
        assertEquals(View.GONE, mouseView().getVisibility());
        feedFrame();
        // the cursor shows with its hotspot on the top-left corner of the screen image
        assertEquals(View.VISIBLE, mouseView().getVisibility());
        // With the hotspot at (0, 50) the icon covers x -1..1 and y 49..51, so (0, 50) is white
        // and (2, 50) lies outside the icon and stays 0.
        assertEquals(Color.WHITE, pixel(0, 50));
        assertEquals(0, pixel(2, 50));

        assertEquals(QResult.OK, controller.cancelControl(9));
        assertFalse(takesTouches());
    }

    @Test
    public void controlStartsOnlyOnAnOkFromTheAskedUserAndEndsOnlyForHim() {
        engine.setRemoteScreenRender(9, view.getRtcView());
        // An OK response that no requestControl asked for is still reported but does not start
        // control. The -102 response is reported as UserRejected.
        impl.onRemoteControlResponse(9, 0);
        assertFalse(takesTouches());
        impl.onRemoteControlResponse(9, -102);

        controller.requestControl(9, false);
        assertTrue(takesTouches());
        // A cancel for user 8 is reported but does not end control of user 9; the -200 cancel for
        // user 9 does, and arrives as Failed.
        impl.onRemoteControlCancelled(8, -103);
        assertTrue(takesTouches());
        impl.onRemoteControlCancelled(9, -200);
        assertFalse(takesTouches());

        assertEquals(Arrays.asList("response 9 OK", "response 9 UserRejected", "response 9 OK",
                "cancelled 8 UserExpelled", "cancelled 9 Failed"), got);
    }

    @Test
    public void cursorsThatArriveBeforeTheViewAreShownOnceItIsSet() {
        controller.requestControl(9, false);
        impl.onRemoteControlMouseCursor(9, cursor(1, 0xff));
        // A grey type-2 cursor arrives between two white type-1 ones; the white pixel at (0, 50)
        // shows that a white cursor is drawn once view and frame exist.
        impl.onRemoteControlMouseCursor(9, cursor(2, 0x80));
        impl.onRemoteControlMouseCursor(9, cursor(1, 0xff));

        engine.setRemoteScreenRender(9, view.getRtcView());
        // Setting the render after requestControl still yields a session that takes touches.
        assertTrue(takesTouches());
        feedFrame();
        assertEquals(Color.WHITE, pixel(0, 50));
    }

    @Test
    public void oneFingerMovesShiftTheCursorWithinTheScreenImage() {
        engine.setRemoteScreenRender(9, view.getRtcView());
        controller.requestControl(9, false);
        impl.onRemoteControlMouseCursor(9, cursor(1, 0xff));
        feedFrame();

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // At scale 1 a 50 px drag to the right moves the hotspot 50 image pixels, from (0, 50) to
        // (50, 50), and the old spot clears.
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        assertEquals(Color.WHITE, pixel(50, 50));
        assertNotEquals(Color.WHITE, pixel(0, 50));
        // far below the image: the cursor stops at its bottom edge
        touch(MotionEvent.ACTION_MOVE, 150, 1000);
        // The hotspot clamps to y 150, the bottom edge of the image in view coordinates, so the
        // icon's centre row is white there.
        assertEquals(Color.WHITE, pixel(50, 150));
        touch(MotionEvent.ACTION_UP, 150, 1000);
    }

    @Test
    public void aSecondTapBesideTheFirstIsADoubleClickWhereItLands() {
        List<String> calls = new ArrayList<>();
        // The handler is built alone, with a dynamic Proxy as its Callback that records each
        // method name. For methods starting with onDouble it also records the first argument;
        // returning null suits void callbacks.
        RemoteControlGestureHandler handler = new RemoteControlGestureHandler(view.getContext(),
                (RemoteControlGestureHandler.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {RemoteControlGestureHandler.Callback.class}, (p, m, a) -> {
                            calls.add(m.getName() + (m.getName().startsWith("onDouble") ? " " + a[0] : ""));
                            return null;
                        }));
        long t = SystemClock.uptimeMillis();
        handler.handleEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        handler.handleEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The second down comes 100 ms after the first up and 30 px to the right. The expected
        // onDoubleClicked reports x 130.0, the second tap's position, not the first.
        handler.handleEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 130, 100, 0));
        // A MOVE at the same point as the down does not break the double tap.
        handler.handleEvent(MotionEvent.obtain(t + 150, t + 180, MotionEvent.ACTION_MOVE, 130, 100, 0));
        handler.handleEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 130, 100, 0));
        assertEquals(Arrays.asList("onBegin", "onEnd", "onBegin", "onDoubleClicked 130.0", "onEnd"), calls);
    }

    @Test
    public void aSecondGrantedSessionTakesTouchesAgain() {
        engine.setRemoteScreenRender(9, view.getRtcView());
        controller.requestControl(9, false);
        // After a cancel the RtcView stops taking touches; a new request makes it take them again.
        controller.cancelControl(9);
        assertFalse(takesTouches());
        controller.requestControl(9, false);
        assertTrue(takesTouches());
    }

    @Test
    public void theControlledSideIsAskedAndAnswers() {
        // On the controlled side a request event reaches onRemoteControlRequest with its elevation
        // flag. The answering calls below are checked only for OK returns.
        impl.onRemoteControlRequest(8, true);
        assertEquals(Arrays.asList("request 8 true"), got);
        assertEquals(QResult.OK, controller.acceptControl(8));
        assertEquals(QResult.OK, controller.rejectControl(8));
        assertEquals(QResult.OK, controller.setModifierFlags(8, 1));
        assertEquals(QResult.OK, controller.sendKeyboardEvent(8, 0, 29));
    }
}
