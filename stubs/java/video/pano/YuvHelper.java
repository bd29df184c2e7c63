// Stand-in for the outside video layer: YUV plane copies.
package video.pano;

import java.nio.ByteBuffer;

public class YuvHelper {
    private YuvHelper() {
    }

    /**
     * Copies three I420 planes into dst, packed: Y rows of width bytes, then U rows, then V rows
     * of (width + 1) / 2 bytes each. dst needs width * height + 2 * chromaWidth * chromaHeight
     * bytes from index 0; the positions of all buffers are left as they were.
     */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int size = width * height + 2 * chromaWidth * chromaHeight;
        if (dst.capacity() < size) {
            throw new IllegalArgumentException("dst holds " + dst.capacity() + " bytes, needs " + size);
        }
        ByteBuffer out = dst.duplicate();
        out.clear();
        copyPlane(srcY, srcStrideY, out, width, height);
        copyPlane(srcU, srcStrideU, out, chromaWidth, chromaHeight);
        copyPlane(srcV, srcStrideV, out, chromaWidth, chromaHeight);
    }

    private static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer out, int width, int height) {
        ByteBuffer row = src.duplicate();
        for (int y = 0; y < height; y++) {
            int start = src.position() + y * srcStride;
            row.limit(start + width).position(start);
            out.put(row);
        }
    }
}
