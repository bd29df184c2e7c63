// Stand-in for the outside video layer: a video frame (buffer, rotation, timestamp) and its
// buffer types.
package video.pano;

import android.graphics.Matrix;

import java.nio.ByteBuffer;

/**
 * One video frame: a pixel buffer, the clockwise rotation in degrees needed to show it upright,
 * and its capture time.
 */
public class VideoFrame {
    private final Buffer mBuffer;
    private final int mRotation;
    private final long mTimestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        mBuffer = buffer;
        mRotation = rotation;
        mTimestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return mBuffer;
    }

    public int getRotation() {
        return mRotation;
    }

    public long getTimestampNs() {
        return mTimestampNs;
    }

    /**
     * Pixel data of a frame, in whatever form it was captured.
     */
    public interface Buffer {
        int getWidth();

        int getHeight();

        /**
         * The frame as three I420 planes. The result is released by the caller.
         */
        I420Buffer toI420();
    }

    /**
     * Planar YUV 4:2:0: a full-size Y plane and U and V planes of half width and height, rounded
     * up.
     */
    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();

        void release();
    }

    /**
     * A frame held in a GL texture.
     */
    public interface TextureBuffer extends Buffer {
        enum Type {
            OES, // external texture, e.g. from a camera
            RGB  // plain 2D texture
        }

        Type getType();

        int getTextureId();

        Matrix getTransformMatrix();
    }
}
