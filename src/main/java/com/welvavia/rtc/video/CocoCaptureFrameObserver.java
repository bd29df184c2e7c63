/*
 * Runs GPU processing on texture-backed capture frames and swaps the frame's texture for the
 * result. An internal pass can apply face beautify or brightness and a perspective transform, and
 * an optional external texture filter then runs on its output. All GL work runs on a private
 * HandlerThread, created lazily, whose EGL context shares the context given to the constructor.
 * The frame callback blocks on that thread while it holds mFilterLock. Setters on other threads
 * change flags and recompute perspectiveMat, either from four quad corners or from an accumulated
 * 4x4 transform, and the GL thread copies that matrix into resultMat before it draws.
 */
package com.welvavia.rtc.video;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;

import com.welvavia.coco.api.IVideoFrameFilter;
import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcVideoTextureFilter;
import com.welvavia.rtc.impl.PLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import video.pano.EglBase;
import video.pano.RendererCommon;
import video.pano.TextureBufferImpl;
import video.pano.ThreadUtils;
import video.pano.VideoFrame;
import video.pano.YuvHelper;
import video.pano.android.gpuimage.util.TextureRotationUtil;

/**
 * Three kinds of state are shared across threads: mFilterLock guards the filter setup, this
 * object's monitor guards perspectiveMat and resultMat, and the remaining flags are plain fields
 * that the GL thread reads on the next frame.
 */
public class CocoCaptureFrameObserver implements IVideoFrameFilter {

    // videoframe filter
    public final static float CUBE[] = {  // for external texture in oes
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Spans 0..1 on both axes, the same space as mOrigin, in which perspectiveMat is computed; the
     * transform passes draw with it, while the beautify pass draws with CUBE's -1..1 quad.
     */
    public final static float CUBE_TL[] = {    // for internal rgb texture
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Direct, native-order copies of CUBE, CUBE_TL and the unrotated texture coordinates, filled
     * once in the constructor and handed to every draw call.
     */
    private final FloatBuffer gLCubeBuffer;
    private final FloatBuffer gLCubeBufferTL;
    private final FloatBuffer gLTextureBuffer;


    private static final String TAG = "CocoCaptureFrameObserver";

    /**
     * Created on the first texture frame and quit by release; a non-null mEglHandler is the sign
     * that the GL thread exists.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mEglHandler = null;

    /**
     * Created on the GL thread by the first pass that needs it, as a pixel-buffer context with a
     * dummy surface that shares mEglSharedContext, so it can read the capture textures.
     */
    private EglBase mEglBase = null;
    private EglBase.Context mEglSharedContext;

    /**
     * Draws beautify and brightness from the camera texture into its own RGB texture.
     */
    private GPUImageInput mFaceBeautifyFilter;
    /**
     * Transform pass for when beautify is off: it reads the camera texture through the OES
     * fragment shader.
     */
    private GPUImageExtTransformFilter mTransFilterInput;
    /**
     * Transform pass that runs on the RGB output of mFaceBeautifyFilter.
     */
    private GPUImageExtTransformFilter mInternalTransFilter;

    private final Object mFilterLock = new Object();

    /* internal face beautify filter flags */
    private boolean mNeedRemake = false;
    /**
     * The flag internalFilterProcess checks; it is derived from the user's choice and the external
     * filter by judgeWhetherToEnableInternalFilter.
     */
    private boolean mTargetInternalFilterEnabled = false;
    private boolean mUserInternalFilterEnabled = false;
    /**
     * Level that is actually applied; mUserBeautifyLevel holds the user's clamped level, which is
     * kept even while the filter is off.
     */
    private float mTargetBeautifyLevel = 0.0f;
    private float mUserBeautifyLevel = 0.5f;

    /* external video frame filter parameters */
    private RtcVideoTextureFilter mExternalFilter = null;
    /**
     * A TextureOES external filter cannot be combined with the internal filter; the two setters
     * each refuse the combination.
     */
    private Constants.TextureType mExternalTextureType = Constants.TextureType.Texture2D;
    /**
     * When true, each frame is also copied to packed I420 bytes for the external filter;
     * mYuvBuffer is reused while the frame size stays the same.
     */
    private boolean mCopyYuv = false;
    private ByteBuffer mYuvBuffer = null;


    /**
     * Read on the GL thread for every frame, so a change takes effect from the next frame.
     */
    private boolean mDoFaceBeauty = false; // user settings
    private boolean mDoBuiltinTransform = false;
    private boolean mDoExtBrightness = false;
    private float mBrightness = 0.0f;
    private float mSmoothness = 0.0f;

    /**
     * 4x4 column-major matrices. perspectiveMat is recomputed by the setters and copied into
     * resultMat on the GL thread, each under this object's lock, so no copy sees half a matrix.
     */
    private float resultMat[] = new float[16];
    private float perspectiveMat[] = new float[16];
    /**
     * The built-in transform built up by the 8-argument setBuiltinTransformParameters, and
     * whether perspectiveMat comes from it rather than from the quad corners.
     */
    private float mTotalTransform[] = new float[16];
    private boolean mMatrixTransform = false;

    /**
     * Chooses which offsets the 10-argument setter applies to each corner.
     */
    private boolean mMirror = false;
    /**
     * Default corners: x is 1 on the "left" pair and 0 on the "right" pair. With mOrigin these
     * defaults map (x, y) to (x, 1 - y); see calcMatRectToQuad.
     */
    private float mXTopLeft = 1.0f;
    private float mYTopLeft = 0.0f;
    private float mXTopRight = 0.0f;
    private float mYTopRight = 0.0f;
    private float mXBottomLeft = 1.0f;
    private float mYBottomLeft = 1.0f;
    private float mXBottomRight = 0.0f;
    private float mYBottomRight = 1.0f;
    /**
     * Source rectangle as x, y, width and height: the unit square.
     */
    private float mOrigin[] = new float[]{0.0f, 0.0f, 1.0f, 1.0f};

    /**
     * The given context is used only later, on the GL thread, when mEglBase is created.
     */
    public CocoCaptureFrameObserver(EglBase.Context eglContext) {
        mEglSharedContext = eglContext;

        // 4 bytes per float, in native byte order as GL reads it.
        ByteBuffer bb = ByteBuffer.allocateDirect(CUBE.length * 4);
        bb.order(ByteOrder.nativeOrder());
        gLCubeBuffer = bb.asFloatBuffer();
        gLCubeBuffer.put(CUBE).position(0);

        bb = ByteBuffer.allocateDirect(CUBE_TL.length * 4);
        bb.order(ByteOrder.nativeOrder());
        gLCubeBufferTL = bb.asFloatBuffer();
        gLCubeBufferTL.put(CUBE_TL).position(0);


        bb = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4);
        bb.order(ByteOrder.nativeOrder());
        gLTextureBuffer = bb.asFloatBuffer();
        gLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        // Identity matrices, so a transform enabled before any setter runs leaves the geometry
        // unchanged.
        Matrix.setIdentityM(resultMat,0);
        Matrix.setIdentityM(perspectiveMat,0);
        Matrix.setIdentityM(mTotalTransform, 0);

    }

    @Override
    public boolean onVideoFrameFilter(final VideoFrame videoFrame) {
        final VideoFrame.Buffer buffer = videoFrame.getBuffer();
        if (buffer instanceof TextureBufferImpl) {
            // Held for the whole frame, including the blocking GL-thread calls. setExternalFilter,
            // enableInternalFilter and release therefore wait for the frame to finish, and the
            // filter setup never changes mid-frame.
            synchronized (mFilterLock) {
                // Lazy start: also runs again after release has cleared the handler.
                if (mEglHandler == null) {
                    mHandlerThread = new HandlerThread("VideoFrameFilterThread");
                    mHandlerThread.start();
                    mEglHandler = new Handler(mHandlerThread.getLooper());
                }
                byte[] yuv = null;
                // The copy is made only when the external filter was set with withYuv; in every
                // other case the filter receives null.
                if (mExternalFilter != null && mCopyYuv) {
                    VideoFrame.I420Buffer i420Buffer = buffer.toI420();
                    // Chroma planes are half size, rounded up: a 641x480 frame gives 321x240, so
                    // sizeInBytes = 307680 + 2 * 77040 = 461760.
                    int chromaWidth = (i420Buffer.getWidth() + 1) / 2;
                    int chromaHeight = (i420Buffer.getHeight() + 1) / 2;
                    int sizeInBytes =
                            i420Buffer.getWidth() * i420Buffer.getHeight() + 2 * chromaWidth * chromaHeight;
                    // Reallocated only when the frame size changes; a fresh direct buffer's limit
                    // equals its capacity.
                    if (mYuvBuffer == null || mYuvBuffer.limit() != sizeInBytes) {
                        mYuvBuffer = ByteBuffer.allocateDirect(sizeInBytes);
                    }
                    YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(), i420Buffer.getDataU(), i420Buffer.getStrideU(),
                            i420Buffer.getDataV(), i420Buffer.getStrideV(), mYuvBuffer, i420Buffer.getWidth(), i420Buffer.getHeight());
                    // copied out: a direct buffer's array() is not the packed data on every VM
                    yuv = new byte[sizeInBytes];
                    // Reads through a duplicate so that mYuvBuffer's own position does not move
                    // between frames.
                    mYuvBuffer.duplicate().get(yuv);
                    // The I420 buffer from toI420 is released once its bytes are copied.
                    i420Buffer.release();
                }

                // The internal pass runs first and may replace the texture id, so the external
                // filter sees its RGB output.
                internalFilterProcess((TextureBufferImpl) buffer);
                externalFilterProcess((TextureBufferImpl) buffer, videoFrame.getRotation(), yuv);
            }
        }
        return true;
    }

    public void release() {
        // release gl resources, eglbase and egl handler
        synchronized (mFilterLock) {
            if (mEglHandler != null) {
                // GL objects are destroyed on the GL thread, where the context is current, and
                // then the thread quits. The call waits for this, so the next frame finds none of
                // them.
                ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {
                    if (mFaceBeautifyFilter != null) {
                        mFaceBeautifyFilter.destroy();
                        mFaceBeautifyFilter = null;
                    }
                    if (mTransFilterInput != null) {
                        mTransFilterInput.destroy();
                        mTransFilterInput = null;
                    }
                    if (mInternalTransFilter != null) {
                        mInternalTransFilter.destroy();
                        mInternalTransFilter = null;
                    }

                    // The external filter is dropped too, so one has to be set again before the
                    // next frame to run again.
                    if (mExternalFilter != null) {
                        mExternalFilter.releaseOnGlThread();
                        mExternalFilter = null;
                    }
                    if (mEglBase != null) {
                        mEglBase.release();
                        mEglBase = null;
                    }
                    mHandlerThread.quit();
                });
                // Cleared, so later setters post nothing. The next frame creates a fresh thread
                // and EGL context.
                mEglHandler = null;
            }
        }
    }

    public void setDoFaceBeauty(boolean enable) {
        mDoFaceBeauty = enable;
    }

    /**
     * Turning the transform off restores the default corners and clears the accumulated matrix. In
     * both cases perspectiveMat switches back to corner mode, so turning it on keeps moved corners
     * but ignores any stored matrix until the 8-argument setter runs.
     */
    public void setDoBuiltinTransform(boolean enable) {
        mDoBuiltinTransform = enable;
        if(!mDoBuiltinTransform){
            mXTopLeft = 1.0f;
            mYTopLeft = 0.0f;
            mXTopRight = 0.0f;
            mYTopRight = 0.0f;
            mXBottomLeft = 1.0f;
            mYBottomLeft = 1.0f;
            mXBottomRight = 0.0f;
            mYBottomRight = 1.0f;
            Matrix.setIdentityM(mTotalTransform, 0);
        }
        mMatrixTransform = false;
        calcMatRectToQuad(perspectiveMat,mOrigin,
                mXTopLeft,mYTopLeft,mXBottomLeft,mYBottomLeft,
                mXTopRight,mYTopRight,mXBottomRight,mYBottomRight);
    }

    public void setBeautifyIntensity(float intensity) {
        // Clamped to [0, 1]: 1.7 becomes 1.0 and -0.2 becomes 0.0.
        mUserBeautifyLevel = intensity > 1.0f ? 1.0f : (intensity < 0.0f ? 0.0f : intensity);
        // The level is 0 unless the user enabled the internal filter, as in
        // judgeWhetherToEnableInternalFilter.
        mTargetBeautifyLevel = mUserInternalFilterEnabled ? mUserBeautifyLevel : 0.0f;
        // Posted only when the GL thread exists. A filter created later takes mTargetBeautifyLevel
        // at creation.
        if(mEglHandler != null){
            mEglHandler.post(()->{
                if(mFaceBeautifyFilter != null){
                    mFaceBeautifyFilter.setBeautyLevel(mTargetBeautifyLevel);
                }
            });
        }
    }

    public void setBuiltinTransformParameters(boolean reset, boolean mirror, float xTopLeft, float yTopLeft, float xTopRight,
                                              float yTopRight, float xBottomLeft, float yBottomLeft, float xBottomRight,
                                              float yBottomRight) {

        // Offsets accumulate over calls unless reset first restores the default corners.
        if (reset) {
            mXTopLeft = 1.0f;
            mYTopLeft = 0.0f;
            mXTopRight = 0.0f;
            mYTopRight = 0.0f;
            mXBottomLeft = 1.0f;
            mYBottomLeft = 1.0f;
            mXBottomRight = 0.0f;
            mYBottomRight = 1.0f;
        }
        mMirror = mirror;
        mMatrixTransform = false;
        // Unmirrored: x offsets are subtracted and y offsets added, so from the default top-left
        // (1, 0), xTopLeft = yTopLeft = 0.1 gives (0.9, 0.1).
        if(!mMirror){
            mXTopLeft -= xTopLeft;
            mYTopLeft += yTopLeft;
            mXTopRight -= xTopRight;
            mYTopRight += yTopRight;
            mXBottomLeft -= xBottomLeft;
            mYBottomLeft += yBottomLeft;
            mXBottomRight -= xBottomRight;
            mYBottomRight += yBottomRight;
        }else{
            mXTopLeft -= xBottomLeft;
            mYTopLeft -= yBottomLeft;
            mXTopRight -= xBottomRight;
            mYTopRight -= yBottomRight;
            mXBottomLeft -= xTopLeft;
            mYBottomLeft -= yTopLeft;
            mXBottomRight -= xTopRight;
            mYBottomRight -= yTopRight;
        }
        calcMatRectToQuad(perspectiveMat,mOrigin,
                mXTopLeft,mYTopLeft,mXBottomLeft,mYBottomLeft,
                mXTopRight,mYTopRight,mXBottomRight,mYBottomRight);
    }

    /**
     * Built-in transform: scales the frame, rotates it about x, then y, then z (degrees) and
     * applies the projection, all about the frame centre. The step goes on top of the transform
     * built so far, or on the untransformed frame when reset is true. The result is mapped like
     * the default quad, so an empty transform leaves the frame as it is.
     */
    public void setBuiltinTransformParameters(boolean reset, float xScaling, float yScaling,
                                              float xRotation, float yRotation, float zRotation,
                                              float xProjection, float yProjection) {
        if (reset) {
            Matrix.setIdentityM(mTotalTransform, 0);
        }
        float[] step = new float[16];
        Matrix.setIdentityM(step, 0);
        // w = 1 + xProjection * x + yProjection * y, as in the last row of the quad matrix.
        step[3] = xProjection;
        step[7] = yProjection;
        Matrix.rotateM(step, 0, zRotation, 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(step, 0, yRotation, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(step, 0, xRotation, 1.0f, 0.0f, 0.0f);
        Matrix.scaleM(step, 0, xScaling, yScaling, 1.0f);
        float[] total = new float[16];
        // The new step is multiplied on the left, so it applies after every step stored before it.
        Matrix.multiplyMM(total, 0, step, 0, mTotalTransform, 0);
        // Written through a temporary because android.opengl.Matrix.multiplyMM leaves overlapping
        // result and input undefined.
        System.arraycopy(total, 0, mTotalTransform, 0, 16);
        mMatrixTransform = true;
        calcTransformMat();
    }

    /**
     * perspectiveMat = default quad mapping * T(centre) * total transform * T(-centre), in the
     * 0..1 space of CUBE_TL.
     */
    private synchronized void calcTransformMat() {
        // Synchronized on this, the same monitor the GL thread holds while it copies
        // perspectiveMat, so the copy never sees a half-written matrix.
        float[] base = new float[16];
        // The default corners, which give (x, y) to (x, 1 - y).
        calcMatRectToQuad(base, mOrigin, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f);
        float[] centred = new float[16];
        Matrix.setIdentityM(centred, 0);
        // translateM multiplies on the right, so the transform runs as T(0.5) * total * T(-0.5).
        // For a 90-degree z turn, (1, 0.5) becomes (0.5, 0) relative to the centre, then (0, 0.5)
        // after the turn, then (0.5, 1), and base turns that into (0.5, 0).
        Matrix.translateM(centred, 0, 0.5f, 0.5f, 0.0f);
        float[] transform = new float[16];
        Matrix.multiplyMM(transform, 0, centred, 0, mTotalTransform, 0);
        Matrix.translateM(transform, 0, -0.5f, -0.5f, 0.0f);
        Matrix.multiplyMM(perspectiveMat, 0, base, 0, transform, 0);
    }

    /**
     * A copy of the built-in transform built so far (4x4, column-major).
     */
    public float[] getTotalBuiltinTransformParam() {
        // A copy, so callers cannot change the stored matrix.
        return mTotalTransform.clone();
    }

    /**
     * Replaces the built-in transform built so far, as when it moves to another device. It is
     * applied at once only while the built-in transform drives perspectiveMat.
     */
    public void setTotalBuiltinTransformParam(float[] totalTransform) {
        // Needs at least 16 entries; a shorter array makes arraycopy throw an index exception and
        // leaves the matrix partly written.
        System.arraycopy(totalTransform, 0, mTotalTransform, 0, 16);
        // In corner mode the stored matrix waits until the 8-argument setter runs, and without
        // reset that setter builds on it.
        if (mMatrixTransform) {
            calcTransformMat();
        }
    }

    /**
     * A copy of the quad corners moved so far: x and y of the top-left, top-right, bottom-left
     * and bottom-right corners.
     */
    public float[] getTotalQuadTransformParam() {
        return new float[]{mXTopLeft, mYTopLeft, mXTopRight, mYTopRight,
                mXBottomLeft, mYBottomLeft, mXBottomRight, mYBottomRight};
    }

    /**
     * Replaces the quad corners moved so far, in the order getTotalQuadTransformParam gives them.
     * They are applied at once unless the built-in transform drives perspectiveMat.
     */
    public void setTotalQuadTransformParam(float[] corners) {
        // Needs at least 8 entries in getTotalQuadTransformParam order.
        mXTopLeft = corners[0];
        mYTopLeft = corners[1];
        mXTopRight = corners[2];
        mYTopRight = corners[3];
        mXBottomLeft = corners[4];
        mYBottomLeft = corners[5];
        mXBottomRight = corners[6];
        mYBottomRight = corners[7];
        // In matrix mode the corners are only stored, and take effect when a corner setter or
        // setDoBuiltinTransform recomputes perspectiveMat.
        if (!mMatrixTransform) {
            calcMatRectToQuad(perspectiveMat,mOrigin,
                    mXTopLeft,mYTopLeft,mXBottomLeft,mYBottomLeft,
                    mXTopRight,mYTopRight,mXBottomRight,mYBottomRight);
        }
    }

    /**
     * The brightness adjuster runs on the beautify filter: while it is on, that filter runs even
     * with face beautify off, and then takes the smoothness as its level and the brightness.
     */
    public void setDoExtBrightness(boolean enable) {
        mDoExtBrightness = enable;
    }

    public void setBrightness(float brightness) {
        // Not clamped; passed as given to the beautify filter on frames where face beautify is
        // off.
        mBrightness = brightness;
    }

    public void setSmoothness(float smoothness) {
        // Used as a beautify level, so clamped to [0, 1] like setBeautifyIntensity.
        mSmoothness = smoothness > 1.0f ? 1.0f : (smoothness < 0.0f ? 0.0f : smoothness);
    }

    /**
     * With a Texture2D external filter the internal pass always runs, at level 0 unless the user
     * enabled it; with an OES external filter it never runs; with no external filter it follows
     * the user's choice.
     */
    private void judgeWhetherToEnableInternalFilter() {
        if(mExternalFilter != null){
            if(mExternalTextureType == Constants.TextureType.Texture2D) {
                mTargetInternalFilterEnabled = true;
                mTargetBeautifyLevel = mUserInternalFilterEnabled ? mUserBeautifyLevel : 0.0f;
            } else {
                mTargetInternalFilterEnabled = false;
                mTargetBeautifyLevel = mUserBeautifyLevel;
            }
        }else {
            mTargetInternalFilterEnabled = mUserInternalFilterEnabled;
            mTargetBeautifyLevel = mUserBeautifyLevel;
        }
        // Only an enabled pass gets the level pushed at once; otherwise the level waits for the
        // filter's creation.
        if(mEglHandler != null){
            if(mTargetInternalFilterEnabled){
                mEglHandler.post(()->{
                    if(mFaceBeautifyFilter != null){
                        mFaceBeautifyFilter.setBeautyLevel(mTargetBeautifyLevel);
                    }
                });
            }
        }
    }

    /**
     * Enabling is refused while an OES external filter is set; disabling is always accepted.
     * mNeedRemake makes the next GL pass call makeCurrent again.
     */
    public Constants.QResult enableInternalFilter(boolean enabled) {
        synchronized (mFilterLock) {
            if(enabled && mExternalFilter != null && mExternalTextureType == Constants.TextureType.TextureOES){
                PLogger.e(TAG,"Face beautify open failed. The external video filter is using OES texture");
                return Constants.QResult.InvalidState;
            }else {
                mUserInternalFilterEnabled = enabled;
                judgeWhetherToEnableInternalFilter();
                mNeedRemake = true;
                return Constants.QResult.OK;
            }

        }
    }

    /**
     * Releases the replaced filter at once.
     */
    public Constants.QResult setExternalFilter(RtcVideoTextureFilter filter, Constants.TextureType type, boolean withYuv) {
        return setExternalFilter(filter, type, withYuv, true);
    }

    /**
     * With applyImmediate false the replaced filter is only dropped, not released: it may have
     * moved on to another device's observer, as when a dynamic filter follows a camera switch.
     */
    public Constants.QResult setExternalFilter(RtcVideoTextureFilter filter, Constants.TextureType type, boolean withYuv,
                                               boolean applyImmediate) {
        synchronized (mFilterLock) {
            // An OES filter is refused while the user has the internal filter on; a Texture2D or
            // null filter is always accepted.
            if (filter != null) {
                if(type == Constants.TextureType.TextureOES && mUserInternalFilterEnabled){
                    PLogger.e(TAG,"External video filter set failed. The OES texture is occupied by internal face beautify.");
                    return Constants.QResult.InvalidState;
                }
            }
            // A filter is released on the GL thread, where its GL objects live, and only when it
            // differs from the new one; with no GL thread yet it is only dropped. Setting the same
            // filter again keeps it alive.
            if (applyImmediate && mExternalFilter != null && mExternalFilter != filter) { // old external filter exists.
                if (mEglHandler != null) {
                    ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {
                        mExternalFilter.releaseOnGlThread();
                        mExternalFilter = null;
                    });
                }
            }
            // Passing null removes the external filter, and the next judgement lets the user's
            // choice alone decide the internal pass.
            mExternalFilter = filter;
            mExternalTextureType = type;
            mCopyYuv = withYuv;
            mNeedRemake = true;
            judgeWhetherToEnableInternalFilter();
            return Constants.QResult.OK;
        }
    }


    private void internalFilterProcess(final TextureBufferImpl buffer) {
        if(mTargetInternalFilterEnabled) {
            // Runs on the GL thread and waits for it, so the buffer holds the new texture id
            // before the external pass starts.
            ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {

                if (mEglBase == null) {
                    mEglBase = EglBase.create(mEglSharedContext, EglBase.CONFIG_PIXEL_BUFFER);
                    mEglBase.createDummyPbufferSurface();
                    mEglBase.makeCurrent();
                }

                // Set by the setters after the filter setup changes; makeCurrent binds the context
                // again before any drawing.
                if (mNeedRemake) {
                    mEglBase.makeCurrent();
                    mNeedRemake = false;
                }

                // Multiplying by identity copies perspectiveMat into resultMat under the same
                // monitor its writers hold.
                if(mDoBuiltinTransform){
                    float[] unitM = new float[16];
                    Matrix.setIdentityM(unitM,0);
                    synchronized (CocoCaptureFrameObserver.this) {
                        Matrix.multiplyMM(resultMat, 0, unitM, 0, perspectiveMat, 0);
                    }
                }

                if (mDoFaceBeauty || mDoExtBrightness) {
                    if (mFaceBeautifyFilter == null) {
                        // Both shader sources come from the native methods at the end of the
                        // class.
                        mFaceBeautifyFilter = new GPUImageInput(LoadVertexShader(), LoadFragmentShader());
                        mFaceBeautifyFilter.onInit();
                        mFaceBeautifyFilter.setBeautyLevel(mTargetBeautifyLevel);
                    }
                    // With face beautify off, the brightness adjuster sets the level.
                    if (!mDoFaceBeauty) {
                        mFaceBeautifyFilter.setBeautyLevel(mSmoothness);
                        mFaceBeautifyFilter.setBrightness(mBrightness);
                    }

                    mFaceBeautifyFilter.onInputSizeChanged(buffer.getWidth(), buffer.getHeight());
                    // The frame's own texture transform is passed on as a float array so the
                    // beautify pass samples the camera texture the same way.
                    android.graphics.Matrix copy = new android.graphics.Matrix(buffer.getTransformMatrix());
                    float[] transform = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(copy);
                    mFaceBeautifyFilter.initGPUImageInputFrameBuffer(buffer.getWidth(), buffer.getHeight());
                    mFaceBeautifyFilter.setTextureTransformMatrix(transform);
                    int textureIdOut = mFaceBeautifyFilter.onDrawToTexture(
                            buffer.getTextureId(), gLCubeBuffer, gLTextureBuffer);

                    // The second pass draws the RGB result through resultMat using the 0..1
                    // CUBE_TL vertices, which matches the space perspectiveMat was built in.
                    if(mDoBuiltinTransform){
                        if(mInternalTransFilter == null){
                            mInternalTransFilter = new GPUImageExtTransformFilter(LoadTransformVertexShader(), LoadTransformFragmentShader());
                            mInternalTransFilter.onInit();
                            mInternalTransFilter.setIgnoreAspectRatio(true);
                            mInternalTransFilter.setAnchorTopLeft(true);
                            mInternalTransFilter.initGPUImageInputFrameBuffer(buffer.getWidth(), buffer.getHeight());
                            mInternalTransFilter.onOutputSizeChanged(buffer.getWidth(),buffer.getHeight());
                        }

                        mInternalTransFilter.setTransform3D(resultMat);
                        textureIdOut = mInternalTransFilter.onDrawToFBO(textureIdOut,gLCubeBufferTL,gLTextureBuffer);
                        // The output size is set again after the draw, as the transform-only
                        // branch does.
                        mInternalTransFilter.onOutputSizeChanged(buffer.getWidth(),buffer.getHeight());
                    }

                    // From here on the frame carries an RGB 2D texture owned by the beautify or
                    // transform filter instead of the camera texture.
                    buffer.setTextureId(textureIdOut);
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                }else{
                    // The transform alone reads the camera texture directly; if the transform is
                    // off as well, the frame stays unchanged.
                    if(mDoBuiltinTransform){
                        if(mTransFilterInput == null){
                            mTransFilterInput = new GPUImageExtTransformFilter(LoadTransformVertexShader(), LoadTransformOesFragmentShader());
                            mTransFilterInput.onInit();
                            mTransFilterInput.setIgnoreAspectRatio(true);
                            mTransFilterInput.setAnchorTopLeft(true);
                            mTransFilterInput.initGPUImageInputFrameBuffer(buffer.getWidth(), buffer.getHeight());
                            mTransFilterInput.onOutputSizeChanged(buffer.getWidth(),buffer.getHeight());
                        }

                        mTransFilterInput.setTransform3D(resultMat);
                        int textureId = mTransFilterInput.onDrawToTexture(buffer.getTextureId(),gLCubeBufferTL,gLTextureBuffer);
                        // restore state
                        mTransFilterInput.onOutputSizeChanged(buffer.getWidth(),buffer.getHeight());

                        buffer.setTextureId(textureId);
                        buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                    }
                }
                // Swapping the dummy pbuffer surface ends the GL pass.
                mEglBase.swapBuffers();
            });
        }
    }

    private void externalFilterProcess(final TextureBufferImpl buffer, final int rotation, final byte[] yuv) {
        if (mExternalFilter != null) {
            // Runs on the same GL thread and EGL context as the internal pass, which is created
            // here if only the external filter is in use.
            ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {

                if (mEglBase == null) {
                    mEglBase = EglBase.create(mEglSharedContext, EglBase.CONFIG_PIXEL_BUFFER);
                    mEglBase.createDummyPbufferSurface();
                    mEglBase.makeCurrent();
                }

                if (mNeedRemake) {
                    mEglBase.makeCurrent();
                    mNeedRemake = false;
                }

                // The filter receives the frame's current texture, which is the internal pass
                // output if one ran, plus the frame rotation and the packed I420 bytes or null.
                int textureId = mExternalFilter.onVideoFrame(buffer.getTextureId(), buffer.getWidth(), buffer.getHeight(), rotation, yuv);
                // glFinish blocks until all GL work has completed, so the texture is fully drawn
                // before the frame leaves this thread.
                GLES20.glFinish();

                // A return of -1 or the input id leaves the frame as it was; any other id becomes
                // the frame's RGB texture.
                if (textureId != -1 && textureId != buffer.getTextureId()) {
                    buffer.setTextureId(textureId);
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                }
            });
        }
    }


    /**
     * Computes a closed-form projective matrix from the origin rectangle and the four corners,
     * written column-major into outMatrix. It is synchronized on this, like the GL thread's copy.
     * With the default corners and the unit origin it yields sx = 1, ty = -1, dy = 1, p = 1 and
     * every other term 0, so x' = x, y' = 1 - y and w = 1.
     */
    private synchronized void calcMatRectToQuad(float outMatrix[],float [] origin,float xTopLeft, float yTopLeft, float xBottomLeft, float yBottomLeft,
                                   float xTopRight, float yTopRight, float xBottomRight, float yBottomRight) {
        float x = origin[0];
        float y = origin[1];
        float width = origin[2];
        float height = origin[3];

        // Corner differences reused by the formulas below.
        float xSubBl_Tl = xBottomLeft - xTopLeft;
        float xSubTr_Bl = xTopRight - xBottomLeft;
        float xSubBr_Tr = xBottomRight - xTopRight;
        float xSubTl_Br = xTopLeft - xBottomRight;

        float xSubTr_Tl = xTopRight - xTopLeft;
        float xSubBr_Bl = xBottomRight - xBottomLeft;

        float sx = -height * (yBottomLeft * yTopRight * xSubTl_Br + yBottomLeft * yBottomRight * xSubTr_Tl -
                yTopLeft * yBottomRight * xSubTr_Bl + yTopLeft * yTopRight * xSubBr_Bl);
        float sy = width * (yBottomLeft * yTopRight * xSubTl_Br + yTopRight * yBottomRight * xSubBl_Tl +
                yTopLeft * yBottomRight * xSubTr_Bl + yTopLeft * yBottomLeft * xSubBr_Tr);

        float mx = height * x * (yBottomLeft * yTopRight * xSubTl_Br + yBottomLeft * yBottomRight * xSubTr_Tl -
                yTopLeft * yBottomRight * xSubTr_Bl + yTopLeft * yTopRight * xSubBr_Bl) -
                height * width * yTopLeft * (yBottomRight * xSubTr_Bl - yTopRight * xSubBr_Bl + yBottomLeft * xSubBr_Tr) -
                width * y * (yBottomLeft * yTopRight * xSubTl_Br + yTopRight * yBottomRight * xSubBl_Tl +
                        yTopLeft * yBottomRight * xSubTr_Bl + yTopLeft * yBottomLeft * xSubBr_Tr);

        float tx = height * (-yBottomRight * xSubBl_Tl * xTopRight + yBottomLeft * xTopLeft * xSubBr_Tr - yTopLeft * xBottomLeft * xSubBr_Tr -
                yTopRight * xTopLeft * xBottomRight + yTopRight * xBottomLeft * xBottomRight);

        float ty = width * (yBottomRight * xBottomLeft * xSubTr_Tl - yTopRight * xTopLeft * xSubBr_Bl - yBottomLeft * xSubTr_Tl *
                xBottomRight + yTopLeft * xTopRight * xSubBr_Bl);

        float dy = -(width * (yBottomRight * (y * xBottomLeft * xSubTr_Tl + height * xTopLeft * xSubTr_Bl) - yTopRight *
                (height + y) * xTopLeft * xSubBr_Bl + height * yBottomLeft * xTopLeft * xSubBr_Tr + yBottomLeft * y *
                (xTopLeft - xTopRight) * xBottomRight + yTopLeft * y * xTopRight * (-xBottomLeft + xBottomRight)) -
                height * x * (yBottomRight * xSubBl_Tl * xTopRight - yBottomLeft * xTopLeft * xSubBr_Tr +
                        yTopRight * (xTopLeft - xBottomLeft) * xBottomRight + yTopLeft * xBottomLeft * (-xTopRight + xBottomRight)));

        // px and py form the perspective row: w = (px * x + py * y + p) / p, so w is 1 when both
        // are zero, that is, for an affine quad.
        float px = height * (yTopRight * xSubBl_Tl - yBottomRight * xSubBl_Tl + (-yTopLeft + yBottomLeft) * xSubBr_Tr);

        float py = width * (-yBottomLeft * xSubTr_Tl + yBottomRight * xSubTr_Tl + (yTopLeft - yTopRight) * xSubBr_Bl);

        float p = width * y * (yBottomLeft * xSubTr_Tl - yBottomRight * xSubTr_Tl - yTopLeft * xSubBr_Bl + yTopRight * xSubBr_Bl) +
                height * (x * (-(yTopRight * xSubBl_Tl) + yBottomRight * xSubBl_Tl + yTopLeft * xSubBr_Tr -
                        yBottomLeft * xSubBr_Tr) + width * (-(yTopRight * xBottomLeft) + yBottomRight * xBottomLeft + yBottomLeft *
                        xTopRight - yBottomRight * xTopRight - yBottomLeft * xBottomRight + yTopRight * xBottomRight));

        // Small sanity checks.
        float kEpsilon = 0.0001f;
        // A near-zero divisor is clamped to 0.0001 with its sign kept; an exact 0 is not above 0,
        // so it becomes -0.0001.
        if (Math.abs(p) < kEpsilon) {
            // Use some kind of sign.
            p = kEpsilon * ((p > 0) ? 1 : -1);
        }

        // Column 0 holds how input x feeds output x, y and w; column 1 holds the same for input y.
        outMatrix[0] = sx / p;  // x
        outMatrix[1] = tx / p;  // y
        outMatrix[2] = 0;       // z
        outMatrix[3] = px / p;  // w

        outMatrix[4] = sy / p;  // x
        outMatrix[5] = ty / p;  // y
        outMatrix[6] = 0;       // z
        outMatrix[7] = py / p;

        // z passes through unchanged.
        outMatrix[8] = 0;       // x
        outMatrix[9] = 0;       // y
        outMatrix[10] = 1;        // z
        outMatrix[11] = 0;

        // Column 3 holds the translations, and w's constant term stays 1.
        outMatrix[12] = mx / p; // x
        outMatrix[13] = dy / p; // y
        outMatrix[14] = 0;        // z
        outMatrix[15] = 1;

    }


    /**
     * Shader sources come from native code: this pair serves GPUImageInput, and the three below
     * serve the transform filters, with the OES variant used for camera textures.
     */
    private native String LoadVertexShader(); // FOR INTERNAL FACE BEAUTIFY

    private native String LoadFragmentShader();

    private native String LoadTransformVertexShader();  // FOR BUILT-IN TRANSFORM

    private native String LoadTransformOesFragmentShader();

    private native String LoadTransformFragmentShader();
}
