// Stand-in for the outside video layer: a frame buffer that holds three I420 planes in memory.
package video.pano;

import java.nio.ByteBuffer;

/**
 * Keeps the three planes, their strides and the frame size as given.
 */
public class I420BufferImpl implements VideoFrame.I420Buffer {
    private final int mWidth;
    private final int mHeight;
    private final ByteBuffer mDataY;
    private final ByteBuffer mDataU;
    private final ByteBuffer mDataV;
    private final int mStrideY;
    private final int mStrideU;
    private final int mStrideV;

    public I420BufferImpl(int width, int height, ByteBuffer dataY, int strideY,
                          ByteBuffer dataU, int strideU, ByteBuffer dataV, int strideV) {
        mWidth = width;
        mHeight = height;
        mDataY = dataY;
        mStrideY = strideY;
        mDataU = dataU;
        mStrideU = strideU;
        mDataV = dataV;
        mStrideV = strideV;
    }

    /**
     * A zero-filled buffer with packed planes: strides width and (width + 1) / 2.
     */
    public static I420BufferImpl allocate(int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        return new I420BufferImpl(width, height,
                ByteBuffer.allocateDirect(width * height), width,
                ByteBuffer.allocateDirect(chromaWidth * chromaHeight), chromaWidth,
                ByteBuffer.allocateDirect(chromaWidth * chromaHeight), chromaWidth);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * The planes are handed out as slices, so a reader moving their position leaves this buffer
     * as it was.
     */
    @Override
    public ByteBuffer getDataY() {
        return mDataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return mDataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return mDataV.slice();
    }

    @Override
    public int getStrideY() {
        return mStrideY;
    }

    @Override
    public int getStrideU() {
        return mStrideU;
    }

    @Override
    public int getStrideV() {
        return mStrideV;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return this;
    }

    /**
     * Nothing to free: the planes are ordinary Java buffers.
     */
    @Override
    public void release() {
    }
}
