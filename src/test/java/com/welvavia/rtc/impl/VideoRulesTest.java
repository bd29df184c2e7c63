/*
 * Checks the rules the video code keeps, both through the engine and by driving capture and render
 * classes directly: how raw native integers become callback enums, when a local render proxy
 * outlives leaving a channel, which view receives gestures, how view scaling and zoom values are
 * stored, how capture filters block each other and follow their stream, and how the app lifecycle
 * restarts capture. Several checks read private fields by reflection, through rendered from
 * VideoJobsTest and held below, so renaming those fields breaks the tests rather than the code.
 * Each test uses the engine field inherited from EngineTestBase.
 */
package com.welvavia.rtc.impl;

import static com.welvavia.rtc.impl.VideoJobsTest.app;
import static com.welvavia.rtc.impl.VideoJobsTest.rendered;
import static com.welvavia.rtc.impl.VideoJobsTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;

import com.welvavia.coco.impl.CocoNativeCapturerObserver;
import com.welvavia.rtc.EngineTestBase;
import com.welvavia.rtc.api.Constants.MediaProcessorType;
import com.welvavia.rtc.api.Constants.MediaSubscribeResult;
import com.welvavia.rtc.api.Constants.PanoOptionType;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.QuadIndex;
import com.welvavia.rtc.api.Constants.TextureType;
import com.welvavia.rtc.api.Constants.VideoCaptureState;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.api.IVideoRender.ScalingType;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcVideoStreamManager;
import com.welvavia.rtc.api.RtcVideoTextureFilterConfig;
import com.welvavia.rtc.api.RtcView;
import com.welvavia.rtc.api.model.BuiltinTransformParams;
import com.welvavia.rtc.api.model.FaceBeautifyParams;
import com.welvavia.rtc.api.model.QuadTransformParams;
import com.welvavia.rtc.video.CocoCaptureFrameObserver;
import com.welvavia.rtc.video.RtcCaptureObserver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import video.pano.RendererCommon;
import video.pano.TextureBufferImpl;
import video.pano.VideoFrame;

/**
 * The rules, mappings and state the video jobs rest on.
 */
public class VideoRulesTest extends EngineTestBase {

    /** The texture type a frame captured for this stream's device leaves the capture filters with. */
    private static VideoFrame.TextureBuffer.Type captureOn(int stream) {
        // The buffer starts as OES with texture id 5 and an identity matrix, and the frame wraps
        // this same buffer, so reading its type afterwards shows whether a filter bound to the
        // stream's device processed the frame; RGB means it did and OES means it passed through
        // untouched.
        TextureBufferImpl buffer = new TextureBufferImpl(4, 2, VideoFrame.TextureBuffer.Type.OES, 5,
                new Matrix());
        // The capturer observer is built for the given stream id, and the frame has rotation 0 and
        // timestamp 0.
        new CocoNativeCapturerObserver(stream).onFrameCaptured(new VideoFrame(buffer, 0, 0));
        return buffer.getType();
    }

    @Test
    public void streamEventsReachTheAppAsEnums() {
        // The cast to the impl exposes the native-facing entry points, which take plain integers
        // instead of enums.
        RtcVideoStreamMgrImpl streams = (RtcVideoStreamMgrImpl) engine.getVideoStreamManager();
        List<String> got = new ArrayList<>();
        // Each callback appends one string, so a single list comparison checks both the enum each
        // code maps to and the order of delivery.
        streams.setCallback(new RtcVideoStreamManager.Callback() {
            @Override
            public void onUserVideoStart(long userId, int streamId, VideoProfileType maxProfile) {
                got.add(userId + "-" + streamId + " " + maxProfile);
            }

            @Override
            public void onUserVideoSubscribe(long userId, int streamId, MediaSubscribeResult reason) {
                got.add(userId + "-" + streamId + " " + reason);
            }

            @Override
            public void onVideoCaptureStateChanged(int streamId, String deviceId, VideoCaptureState state) {
                got.add(streamId + " " + deviceId + " " + state);
            }

            @Override
            public void onVideoStartResult(int streamId, QResult result) {
                got.add(streamId + " " + result);
            }
        });
        // the raw codes native code sends
        streams.onUserVideoStart(9, 1, 1);
        streams.onUserVideoStart(9, 2, 9);
        streams.onUserVideoSubscribe(9, 1, 3);
        streams.onVideoCaptureStateChanged(1, "Camera 1", 2);
        streams.onVideoStartResult(1, -4);
        // Traced from the calls above: profile 1 gives Low and 9 gives HD720P, subscribe code 3
        // gives LimitReached, capture state 2 gives Suspended and start result -4 gives
        // InvalidState. The list is complete right after the calls, so delivery happens on the
        // calling thread.
        assertEquals("[9-1 Low, 9-2 HD720P, 9-1 LimitReached, 1 Camera 1 Suspended, 1 InvalidState]",
                got.toString());
    }

    @Test
    public void leavingKeepsAPreviewRenderButNotAPublishedOne() {
        RtcVideoStreamMgrImpl streams = (RtcVideoStreamMgrImpl) engine.getVideoStreamManager();
        engine.joinChannel("room", "token", 1, new RtcChannelConfig());
        engine.setLocalVideoRender(new RtcView(app()));
        // This proxy at index 0 was made for a render set before any video was started.
        ProxyVideoRender preview = streams.getLocalProxyRender(0);
        engine.leaveChannel();
        // The very same proxy object is still held after leaving.
        assertSame(preview, streams.getLocalProxyRender(0));

        engine.joinChannel("room", "token", 1, new RtcChannelConfig());
        assertEquals(QResult.OK, engine.startVideo(VideoProfileType.Standard, true));
        engine.leaveChannel();
        // Once video has been started in the channel, leaving replaces the index-0 proxy with a
        // different object.
        assertNotSame(preview, streams.getLocalProxyRender(0));
    }

    @Test
    public void onlyTheCurrentScreenViewTakesGestures() throws Exception {
        RtcView first = new RtcView(app());
        RtcView second = new RtcView(app());
        engine.setRemoteScreenRender(9, first);
        assertEquals(QResult.OK, engine.subscribeScreen(9));
        // The second view replaces the first for user 9 after the subscribe.
        engine.setRemoteScreenRender(9, second);
        long now = SystemClock.uptimeMillis();
        tap(first, now);
        tap(first, now + 150);
        // Two taps 150 ms apart on the replaced view leave its renderer's ratio at
        // SCALE_RATIO_NONE, so the replaced view did not act on them.
        assertEquals(RendererCommon.ScalingRatio.SCALE_RATIO_NONE, rendered(first, "mScalingRatio"));
    }

    @Test
    public void rtcViewMapsScalingAndDropsEmptyZoomAndPan() throws Exception {
        RtcView view = new RtcView(app());
        view.setScalingType(ScalingType.SCALE_ASPECT_BALANCED);
        // The API scaling type maps to the RendererCommon type of the same name, read from the
        // renderer's field.
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, rendered(view, "mScalingType"));
        // init applies the type chosen before it again
        view.init(null);
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, rendered(view, "mScalingType"));
        view.setScalingType(ScalingType.SCALE_ASPECT_ADJUST);
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_ADJUST, rendered(view, "mScalingType"));

        // A ratio of 4.0 is stored as its reciprocal, 1 / 4.0 = 0.25.
        view.setScalingRatioWithFocus(4.0f, 1, 2);
        view.setScalingRatioWithFocus(0.0f, 3, 4);
        // The zero-ratio call changed nothing: the ratio is still 0.25 and the focus x is still 1,
        // not 3.
        assertEquals(0.25f, (Float) rendered(view, "mRatio"), 0.0f);
        assertEquals(1, rendered(view, "mFocusX"));

        view.setMovingDistance(0, 0);
        view.setMovingDistance(0, 4);
        assertEquals(0, view.getOffsetX());
        // After the zero move and the (0, 4) move, the offsets read back as 0 and 4.
        assertEquals(4, view.getOffsetY());
    }

    @Test
    public void captureFiltersExcludeEachOther() {
        RtcVideoStreamManager streams = engine.getVideoStreamManager();
        int stream = streams.createVideoStream("Camera 1");
        QuadTransformParams quad = new QuadTransformParams();
        BuiltinTransformParams builtin = new BuiltinTransformParams();
        assertEquals(QResult.OK, streams.setOption(stream, PanoOptionType.VideoQuadTransform, quad));
        // While an enabled quad transform is set, a builtin transform is refused.
        assertEquals(QResult.InvalidArgs,
                streams.setOption(stream, PanoOptionType.PanoOptionBuiltinTransform, builtin));
        quad.enable = false;
        // Setting the quad transform again with enable false frees the slot, so the builtin
        // transform is then accepted.
        assertEquals(QResult.OK, streams.setOption(stream, PanoOptionType.VideoQuadTransform, quad));
        assertEquals(QResult.OK,
                streams.setOption(stream, PanoOptionType.PanoOptionBuiltinTransform, builtin));
        quad.enable = true;
        // The block works both ways: with the builtin transform set, an enabled quad transform is
        // refused.
        assertEquals(QResult.InvalidArgs,
                streams.setOption(stream, PanoOptionType.VideoQuadTransform, quad));

        // an OES texture filter cannot share the capture texture with the internal filters
        MediaProcessorType texture = MediaProcessorType.VideoTexturePreprocessor;
        RtcVideoTextureFilterConfig oes = new RtcVideoTextureFilterConfig();
        oes.textureType = TextureType.TextureOES;
        VideoJobsTest.RecordingFilter filter = new VideoJobsTest.RecordingFilter();
        assertEquals(QResult.InvalidState,
                engine.setDeviceBoundMediaProcessor("Camera 1", texture, filter, oes));
        // one filter serves one device
        RtcVideoTextureFilterConfig plain = new RtcVideoTextureFilterConfig();
        assertEquals(QResult.OK, engine.setDeviceBoundMediaProcessor("Camera 1", texture, filter, plain));
        // Binding the same filter to the same device a second time is accepted.
        assertEquals(QResult.OK, engine.setDeviceBoundMediaProcessor("Camera 1", texture, filter, plain));
        assertEquals(QResult.InvalidArgs,
                engine.setDeviceBoundMediaProcessor("Camera 2", texture, filter, plain));
    }

    @Test
    public void quadAndBuiltinTransformsBuildUpUntilReset() {
        // The observer is built with null, and each call below is made with false as its second
        // argument.
        RtcCaptureObserver observer = new RtcCaptureObserver(null);
        QuadTransformParams quad = new QuadTransformParams();
        quad.index = QuadIndex.TopRight;
        quad.xDeltaAxis = 0.25f;
        quad.yDeltaAxis = 0.5f;
        observer.setQuadTransform(quad, false);
        // The second call, without reset, adds to the first instead of replacing it.
        observer.setQuadTransform(quad, false);
        // corners x, y of top-left, top-right, bottom-left, bottom-right; x moves the other way
        assertArrayEquals(new float[]{1, 0, -0.5f, 1, 1, 1, 0, 1},
                observer.cocoCaptureFrameObserver.getTotalQuadTransformParam(), 1e-6f);
        quad.bReset = true;
        quad.bMirror = true;
        quad.index = QuadIndex.BottomLeft;
        // Reset throws away the running sum before this delta is applied, so only one step counts.
        observer.setQuadTransform(quad, false);
        // mirrored: the bottom-left deltas move the top-left corner
        assertArrayEquals(new float[]{0.75f, -0.5f, 0, 0, 1, 1, 0, 1},
                observer.cocoCaptureFrameObserver.getTotalQuadTransformParam(), 1e-6f);
        quad.enable = false;
        observer.setQuadTransform(quad, false);
        // With enable false, the corners return to the starting quad whatever deltas the params
        // still hold.
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 1, 0, 1},
                observer.cocoCaptureFrameObserver.getTotalQuadTransformParam(), 1e-6f);

        BuiltinTransformParams builtin = new BuiltinTransformParams();
        builtin.xScaling = 2.0f;
        observer.setBuiltinTransform(builtin, false);
        // Builtin scaling compounds by multiplication: 2.0 applied twice gives 4.0.
        observer.setBuiltinTransform(builtin, false);
        assertEquals(4.0f, observer.cocoCaptureFrameObserver.getTotalBuiltinTransformParam()[0], 1e-6f);
        builtin.bReset = true;
        observer.setBuiltinTransform(builtin, false);
        // After a reset, only the last application remains, so the x scaling is back to 2.0.
        assertEquals(2.0f, observer.cocoCaptureFrameObserver.getTotalBuiltinTransformParam()[0], 1e-6f);
    }

    @Test
    public void aStreamsFiltersFollowItToTheNewDevice() {
        RtcVideoStreamManager streams = engine.getVideoStreamManager();
        int stream = streams.createVideoStream("Camera 1");
        assertEquals(QResult.OK,
                streams.setOption(stream, PanoOptionType.FaceBeautify, new FaceBeautifyParams()));
        int other = streams.createVideoStream("Camera 1");
        // The second stream on Camera 1 never set any option, yet its frames come out RGB, because
        // the filter belongs to the device and not the stream.
        assertEquals(VideoFrame.TextureBuffer.Type.RGB, captureOn(other));

        // Moving the stream to Camera 2 carries its beautify setting along.
        assertEquals(QResult.OK, streams.setCaptureDevice(stream, "Camera 2"));
        assertEquals(VideoFrame.TextureBuffer.Type.RGB, captureOn(stream));
        // the device the stream left is no longer beautified
        assertEquals(VideoFrame.TextureBuffer.Type.OES, captureOn(other));
    }

    /** A private field of the capture frame observer. */
    private static Object held(CocoCaptureFrameObserver observer, String name) throws Exception {
        // getDeclaredField looks only at fields declared on CocoCaptureFrameObserver itself, not
        // inherited ones; a missing name throws NoSuchFieldException and fails the test.
        Field field = CocoCaptureFrameObserver.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(observer);
    }

    @Test
    public void beautifyTheUserLeftOffNeitherRunsNorHoldsTheOesTexture() throws Exception {
        CocoCaptureFrameObserver observer = new CocoCaptureFrameObserver(null);
        // A Texture2D external filter is accepted on a fresh observer.
        assertEquals(QResult.OK, observer.setExternalFilter(new VideoJobsTest.RecordingFilter(),
                TextureType.Texture2D, false));
        observer.setBeautifyIntensity(0.8f);
        // Beautify was never enabled, so the requested intensity of 0.8 is not stored and the
        // target level stays 0.
        assertEquals(0.0f, (float) held(observer, "mTargetBeautifyLevel"), 0.0f);
        // Unlike the engine-bound case, where an OES filter got InvalidState, an OES filter is
        // accepted here with beautify left off.
        assertEquals(QResult.OK, observer.setExternalFilter(new VideoJobsTest.RecordingFilter(),
                TextureType.TextureOES, false));
    }

    @Test
    public void releaseDestroysTheTransformFiltersBeforeTheNextFrame() throws Exception {
        CocoCaptureFrameObserver observer = new CocoCaptureFrameObserver(null);
        // Both the internal filter and the builtin transform are switched on, so filtering a frame
        // runs the transform path.
        observer.enableInternalFilter(true);
        observer.setDoBuiltinTransform(true);
        VideoFrame frame = new VideoFrame(new TextureBufferImpl(4, 2,
                VideoFrame.TextureBuffer.Type.OES, 5, new Matrix()), 0, 0);
        observer.onVideoFrameFilter(frame);
        // The first filtered frame creates the transform filter input.
        assertNotNull(held(observer, "mTransFilterInput"));
        observer.release();
        // release clears the input at once instead of waiting for a later frame.
        assertNull(held(observer, "mTransFilterInput"));
        observer.onVideoFrameFilter(frame);
        // The next frame after a release builds the input again, so an observer stays usable after
        // release; the final release cleans up.
        assertNotNull(held(observer, "mTransFilterInput"));
        observer.release();
    }

    @Test
    public void aStreamOnACameraWithoutANumberRestartsOnResume() {
        // setup drives the activity to resumed, so the pause and resume calls below are real
        // lifecycle steps.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        RtcVideoStreamMgrImpl streams = (RtcVideoStreamMgrImpl) engine.getVideoStreamManager();
        // The device name has no numeric camera id; the shadow camera added below is registered as
        // usb-1.
        int stream = streams.createVideoStream("Camera usb-1, Facing external");
        assertEquals(QResult.OK, streams.startVideo(stream, VideoProfileType.Standard));
        activity.pause();
        ShadowCameraManager cameras =
                shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE));
        // the camera is let go while the app is in the background: capture stops until resume
        cameras.addCamera("usb-1", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The stream is marked for restart while the app is paused.
        assertTrue(streams.getStream(stream).restartFlag);
        activity.resume();
        // Resuming restarts capture and clears the mark.
        assertFalse(streams.getStream(stream).restartFlag);
        // Removes the shadow camera registered above.
        cameras.removeCamera("usb-1");
    }
}
