// Stand-in for the outside video layer: a frame held in a GL texture (id, type, size, transform).
package video.pano;

import android.graphics.Matrix;

/**
 * Keeps the texture id, its type, the frame size and the texture transform. The filters may swap
 * in the texture they drew to.
 */
public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int mWidth;
    private final int mHeight;
    private final Matrix mTransformMatrix;
    private Type mType;
    private int mTextureId;

    public TextureBufferImpl(int width, int height, Type type, int textureId, Matrix transformMatrix) {
        mWidth = width;
        mHeight = height;
        mType = type;
        mTextureId = textureId;
        mTransformMatrix = transformMatrix;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    @Override
    public int getTextureId() {
        return mTextureId;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    @Override
    public Matrix getTransformMatrix() {
        return mTransformMatrix;
    }

    /**
     * There is no GL here to read the texture back, so the result is a zero-filled I420 buffer of
     * the same size.
     */
    @Override
    public VideoFrame.I420Buffer toI420() {
        return I420BufferImpl.allocate(mWidth, mHeight);
    }
}
