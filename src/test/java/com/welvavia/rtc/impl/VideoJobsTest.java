/*
 * Tests each video feature through RtcEngine and its managers, using views, cameras and
 * AudioManager-style services that Robolectric provides. The capture path is driven by
 * constructing CocoNativeCapturerObserver and ScreenCapturer directly with the engine's handle.
 * RtcView state is checked through its getters and also by reading private SurfaceViewRenderer
 * fields with reflection. An instance initializer replaces the engine callback so snapshot
 * completions are recorded in events.
 */
package com.welvavia.rtc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welvavia.coco.impl.CocoNativeCapturerObserver;
import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.MediaProcessorType;
import com.welvavia.rtc.api.Constants.PanoOptionType;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.QuadIndex;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.api.IVideoRender.ScalingRatio;
import com.welvavia.rtc.api.IVideoRender.ScalingType;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcScreenConfig;
import com.welvavia.rtc.api.RtcSnapshotVideoOption;
import com.welvavia.rtc.api.RtcVideoDeviceManager;
import com.welvavia.rtc.api.RtcVideoStreamManager;
import com.welvavia.rtc.api.RtcVideoTextureFilter;
import com.welvavia.rtc.api.RtcVideoTextureFilterConfig;
import com.welvavia.rtc.api.RtcView;
import com.welvavia.rtc.api.model.FaceBeautifyParams;
import com.welvavia.rtc.api.model.QuadTransformParams;
import com.welvavia.rtc.api.model.RtcDeviceInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import video.pano.I420BufferImpl;
import video.pano.RendererCommon;
import video.pano.SurfaceViewRenderer;
import video.pano.TextureBufferImpl;
import video.pano.VideoFrame;
import video.pano.rtc.impl.screen.ScreenCapturer;

/**
 * One test per video job, through the engine as an app (or, for capture, the native host) uses it.
 */
public class VideoJobsTest extends EngineTestBase {
    {
        // An instance initializer runs when the test object is built, before any @Before method.
        callback = new RtcEngineCallback() {
            @Override
            public void onVideoSnapshotCompleted(boolean succeed, long userId, String filename) {
                events.add("snapshot " + succeed + " " + userId + " " + filename);
            }
        };
    }

    /** An external texture filter that records what it sees and answers with texture 77. */
    static class RecordingFilter implements RtcVideoTextureFilter {
        /**
         * One entry per frame: texture id, size and rotation, plus the YUV byte count when bytes
         * are passed.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public int onVideoFrame(int textureId, int width, int height, int rotation, byte[] yuv) {
            seen.add(textureId + " " + width + "x" + height + " r" + rotation
                    + (yuv == null ? "" : " yuv" + yuv.length));
            // The returned id is written back into the frame's buffer, as
            // aDeviceFilterSeesTheFramesCapturedOnThatDevice checks with 77.
            return 77;
        }

        @Override
        public void releaseOnGlThread() {
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A private setting of the renderer stand-in, as the view last passed it on. */
    static Object rendered(RtcView view, String name) throws Exception {
        // The field is looked up on SurfaceViewRenderer, so it works for an RtcView only as that
        // type or a subclass; setAccessible allows reading private fields.
        Field field = SurfaceViewRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    static void tap(RtcView view, long down) {
        // One tap at (20, 20), with the up 50 ms after the down; two taps 150 ms apart make a
        // double tap.
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0);
        view.onTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20, 20, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void localVideoAsANewUserTriesIt() {
        RtcVideoStreamMgrImpl streams = (RtcVideoStreamMgrImpl) engine.getVideoStreamManager();
        RtcView view = new RtcView(app());
        // init(null) and a 640x640 layout give the view a size so the viewport can be computed.
        view.init(null);
        view.layout(0, 0, 640, 640);
        assertEquals(QResult.OK, engine.joinChannel("room", "token", 1, new RtcChannelConfig()));
        assertEquals(QResult.OK, engine.setLocalVideoRender(view));
        ProxyVideoRender proxy = streams.getLocalProxyRender(0);
        assertEquals(QResult.OK, engine.startVideo(VideoProfileType.HD720P, true));
        assertTrue(streams.getStream(0).started);
        assertEquals(VideoProfileType.HD720P, streams.getStream(0).profile);
        // a frame native code renders into the proxy reaches the view
        proxy.onFrame(new VideoFrame(I420BufferImpl.allocate(1280, 720), 0, 0));
        // A 1280x720 frame in the 640-wide view scales by 0.5, so the viewport height is 720 × 0.5
        // = 360.
        assertEquals(360, view.getViewPortHeight());
        assertEquals(QResult.OK, engine.muteVideo());
        assertTrue(streams.getStream(0).muted);
        assertEquals(QResult.OK, engine.switchCamera());
        assertEquals(QResult.OK, engine.stopVideo());
        // stopVideo detaches the view from the stream-0 proxy and clears started.
        assertNull(proxy.getTarget());
        assertFalse(streams.getStream(0).started);

        engine.setLocalVideoRender(view);
        // After stopVideo the render is set again and the proxy fetched again before the preview
        // starts.
        proxy = streams.getLocalProxyRender(0);
        assertEquals(QResult.OK, engine.startPreview(VideoProfileType.Standard, true));
        // startPreview attaches the view to the proxy and stopPreview detaches it.
        assertSame(view, proxy.getTarget());
        assertEquals(QResult.OK, engine.stopPreview());
        assertNull(proxy.getTarget());
    }

    @Test
    public void remoteVideoAndScreen() throws Exception {
        RtcView video = new RtcView(app());
        RtcView screen = new RtcView(app());
        // subscribeScreen before any screen render is set for the user returns InvalidState.
        assertEquals(QResult.InvalidState, engine.subscribeScreen(9));
        assertEquals(QResult.OK, engine.setRemoteVideoRender(9, video));
        assertEquals(QResult.OK, engine.subscribeVideo(9, VideoProfileType.Standard));
        RtcVideoStreamMgrImpl streams = (RtcVideoStreamMgrImpl) engine.getVideoStreamManager();
        assertSame(video, streams.getRemoteProxyRender(9, 0).getTarget());
        assertEquals(QResult.OK, engine.setRemoteScreenRender(9, screen));
        assertEquals(QResult.OK, engine.subscribeScreen(9));
        // Subscribing the screen switches the view to SCALE_ASPECT_ADJUST.
        assertEquals(ScalingType.SCALE_ASPECT_ADJUST, screen.getScalingType());

        long now = SystemClock.uptimeMillis();
        tap(screen, now);
        // The first double tap switches the ratio to ORIGINAL. The next pair starts 850 ms after
        // the last tap so it does not pair with it, and switches back to FIT.
        tap(screen, now + 150);
        assertEquals(RendererCommon.ScalingRatio.SCALE_RATIO_ORIGINAL, rendered(screen, "mScalingRatio"));
        tap(screen, now + 1000);
        tap(screen, now + 1150);
        assertEquals(RendererCommon.ScalingRatio.SCALE_RATIO_FIT, rendered(screen, "mScalingRatio"));

        assertEquals(QResult.OK, engine.unsubscribeScreen(9));
        assertEquals(QResult.OK, engine.unsubscribeVideo(9));
    }

    @Test
    public void rtcViewControls() throws Exception {
        RtcView view = new RtcView(app());
        view.setScalingType(ScalingType.SCALE_ASPECT_FILL);
        view.setScalingRatio(ScalingRatio.SCALE_RATIO_ORIGINAL);
        view.setMirror(true);
        // A ratio of 2.0 is stored in the renderer as 0.5, its inverse, with the focus point kept
        // as given.
        view.setScalingRatioWithFocus(2.0f, 10, 20);
        view.setMovingDistance(5, -3);
        // Moving distances add up: 5 + 1 = 6 on x and -3 + 1 = -2 on y.
        view.setMovingDistance(1, 1);

        assertEquals(ScalingType.SCALE_ASPECT_FILL, view.getScalingType());
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FILL, rendered(view, "mScalingType"));
        assertEquals(RendererCommon.ScalingRatio.SCALE_RATIO_ORIGINAL, rendered(view, "mScalingRatio"));
        assertTrue(view.getMirror());
        assertEquals(true, rendered(view, "mMirror"));
        assertEquals(0.5f, (Float) rendered(view, "mRatio"), 0.0f);
        assertEquals(10, rendered(view, "mFocusX"));
        assertEquals(20, rendered(view, "mFocusY"));
        assertEquals(6, view.getOffsetX());
        assertEquals(-2, view.getOffsetY());
    }

    @Test
    public void videoStreams() {
        RtcVideoStreamManager streams = engine.getVideoStreamManager();
        List<String> results = new ArrayList<>();
        assertEquals(QResult.OK, streams.setCallback(new RtcVideoStreamManager.Callback() {
            @Override
            public void onVideoStartResult(int streamId, QResult result) {
                results.add(streamId + " " + result);
            }
        }));
        // Ids of created streams start at 1; this file uses stream 0 as the engine's own stream.
        int id = streams.createVideoStream("Camera 1, Facing front");
        assertTrue(id >= 1);
        assertEquals("Camera 1, Facing front", streams.getCaptureDevice(id));
        assertEquals(QResult.OK, streams.setLocalVideoRender(id, new RtcView(app())));
        assertEquals(QResult.OK, streams.startVideo(id, VideoProfileType.Standard));
        // startVideo reports onVideoStartResult before it returns, so the list is already filled.
        assertEquals("[" + id + " OK]", results.toString());
        assertEquals(QResult.OK, streams.muteVideo(id));

        FaceBeautifyParams beauty = new FaceBeautifyParams();
        assertEquals(QResult.OK, streams.setOption(id, PanoOptionType.FaceBeautify, beauty));
        // An unknown stream id gives NotExist, and so does a destroyed one below; a parameter
        // object of the wrong type gives InvalidArgs.
        assertEquals(QResult.NotExist, streams.setOption(id + 100, PanoOptionType.FaceBeautify, beauty));
        assertEquals(QResult.InvalidArgs,
                streams.setOption(id, PanoOptionType.FaceBeautify, new QuadTransformParams()));

        assertEquals(QResult.OK, streams.stopVideo(id));
        assertEquals(QResult.OK, streams.destroyVideoStream(id));
        assertEquals(QResult.NotExist, streams.setOption(id, PanoOptionType.FaceBeautify, beauty));
    }

    @Test
    public void videoDevices() {
        // Camera "1" gets one autofocus region and no exposure settings, so focus reports
        // supported while exposure reports unsupported and its point call returns NotSupported.
        CameraCharacteristics focusOnly = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(focusOnly).set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE))
                .addCamera("1", focusOnly);
        RtcVideoDeviceManager devices = engine.getVideoDeviceManager();

        assertEquals(QResult.OK, devices.setDeviceOrientation("Camera 1, Facing front", 90));
        // An id naming a camera that is not registered gives InvalidArgs.
        assertEquals(QResult.InvalidArgs, devices.setDeviceOrientation("Camera 7, Facing back", 90));
        assertEquals(QResult.OK, devices.setMirrorCorrection(true));

        RtcVideoDeviceManager.CameraController camera =
                devices.getCameraController("Camera 1, Facing front");
        // The same device id returns the same controller instance.
        assertSame(camera, devices.getCameraController("Camera 1, Facing front"));
        assertTrue(camera.isCameraFocusSupported());
        assertEquals(QResult.OK, camera.setCameraFocusPointInPreview(0.5f, 0.5f));
        assertFalse(camera.isCameraExposureSupported());
        assertEquals(QResult.NotSupported, camera.setCameraExposurePointInPreview(0.5f, 0.5f));
        // An empty device id throws instead of returning an error code.
        assertThrows(IllegalArgumentException.class, () -> devices.getCameraController(""));
    }

    @Test
    public void captureDeviceListHoldsTheHostCameras() {
        // Camera 0 faces back and camera 1 faces front. The ids read "Camera <index>, Facing
        // <direction>" in index order.
        int[] facing = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int i = 0; i < 2; i++) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing[i]);
            shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("" + i, camera);
        }
        RtcVideoDeviceManager devices = engine.getVideoDeviceManager();
        RtcDeviceInfo[] list = devices.getCaptureDeviceList();

        assertEquals(2, list.length);
        assertEquals("Camera 0, Facing back", list[0].deviceId);
        assertEquals("Camera 1, Facing front", list[1].deviceId);
        for (RtcDeviceInfo device : list) {
            assertEquals(QResult.OK, devices.setDeviceOrientation(device.deviceId, 90));
        }
    }

    @Test
    public void captureFiltersThroughTheEngine() {
        assertEquals(QResult.OK, engine.setFaceBeautify(true));
        // A second enable while face beautify is already on returns Failed.
        assertEquals(QResult.Failed, engine.setFaceBeautify(true));

        QuadTransformParams quad = new QuadTransformParams();
        quad.index = QuadIndex.TopRight;
        quad.xDeltaAxis = 0.1f;
        assertEquals(QResult.OK, engine.setOption(PanoOptionType.VideoQuadTransform, quad));

        RecordingFilter filter = new RecordingFilter();
        RtcVideoTextureFilterConfig config = new RtcVideoTextureFilterConfig();
        MediaProcessorType texture = MediaProcessorType.VideoTexturePreprocessor;
        assertEquals(QResult.OK, engine.setMediaProcessor(texture, filter, config));
        // A filter or config of the wrong type returns Failed.
        assertEquals(QResult.Failed, engine.setMediaProcessor(texture, "filter", config));
        assertEquals(QResult.Failed, engine.setMediaProcessor(texture, filter, "config"));
        // frames captured for the engine's own stream 0 reach it
        new CocoNativeCapturerObserver(0).onFrameCaptured(new VideoFrame(new TextureBufferImpl(
                4, 2, VideoFrame.TextureBuffer.Type.OES, 5, new Matrix()), 0, 0));
        // With the default config no YUV bytes are passed, so the entry ends after the rotation
        // r0.
        assertEquals("[5 4x2 r0]", filter.seen.toString());

        assertEquals(QResult.OK, engine.setDeviceBoundOption("Camera 1, Facing front",
                PanoOptionType.FaceBeautify, new FaceBeautifyParams()));
        assertEquals(QResult.OK, engine.setDeviceBoundMediaProcessor("Camera 1, Facing front",
                texture, new RecordingFilter(), config));
    }

    @Test
    public void aDeviceFilterSeesTheFramesCapturedOnThatDevice() {
        int stream = engine.getVideoStreamManager().createVideoStream("Camera 1, Facing front");
        // native code creates the capturer observer for the source that captures this stream
        CocoNativeCapturerObserver capturer = new CocoNativeCapturerObserver(stream);
        RecordingFilter filter = new RecordingFilter();
        RtcVideoTextureFilterConfig config = new RtcVideoTextureFilterConfig();
        // withYuv asks for YUV bytes: a 4x2 I420 frame takes 4 × 2 × 3 / 2 = 12 bytes, matching
        // yuv12 below.
        config.withYuv = true;
        assertEquals(QResult.OK, engine.setDeviceBoundMediaProcessor("Camera 1, Facing front",
                MediaProcessorType.VideoTexturePreprocessor, filter, config));

        TextureBufferImpl buffer = new TextureBufferImpl(4, 2, VideoFrame.TextureBuffer.Type.OES, 5,
                new Matrix());
        capturer.onFrameCaptured(new VideoFrame(buffer, 90, 0));

        assertEquals("[5 4x2 r90 yuv12]", filter.seen.toString());
        // The buffer is changed in place to the filter's returned texture 77 and type RGB.
        assertEquals(77, buffer.getTextureId());
        assertEquals(VideoFrame.TextureBuffer.Type.RGB, buffer.getType());
    }

    @Test
    public void screenSharing() {
        // Engine-level screen calls return OK.
        assertEquals(QResult.OK, engine.startScreen());
        RtcScreenConfig config = new RtcScreenConfig();
        config.captureFps = 5;
        assertEquals(QResult.OK, engine.updateScreenConfig(config));
        assertEquals(QResult.OK, engine.stopScreen());

        // the host's side: native code drives the capturer it created
        ScreenCapturer.screenCaptureIntent = new Intent();
        ScreenCapturer capturer = new ScreenCapturer(engine.getNativeHandle());
        // stop before any start returns -9; a second start without a stop returns -4.
        assertEquals(-9, capturer.stop());
        assertEquals(0, capturer.setMaxCaptureSize(1280, 720));
        assertEquals(0, capturer.setCaptureFps(15));
        assertEquals(0, capturer.start());
        assertEquals(-4, capturer.start());
        assertEquals(0, capturer.pause());
        assertEquals(0, capturer.resume());
        assertEquals(0, capturer.stop());
    }

    @Test
    public void videoSnapshot() {
        String dir = app().getCacheDir().getPath();
        assertEquals(QResult.OK, engine.snapshotVideo(dir, 9, new RtcSnapshotVideoOption()));
        ((RtcEngineImpl) engine).onVideoSnapshotCompleted(true, 9, dir + "/9.jpg");
        // The completion is injected into RtcEngineImpl, and the callback records the file name
        // exactly as passed.
        assertEquals("[snapshot true 9 " + dir + "/9.jpg]", events.toString());
    }
}
