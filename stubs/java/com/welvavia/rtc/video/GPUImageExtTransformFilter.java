// Stand-in for the outside GL filter that maps the capture texture through a 3D transform. Makes
// no GL calls; drawing hands the input texture back unchanged.
package com.welvavia.rtc.video;

import java.nio.FloatBuffer;

public class GPUImageExtTransformFilter {
    public GPUImageExtTransformFilter(String vertexShader, String fragmentShader) {
    }

    public void onInit() {
    }

    public void setIgnoreAspectRatio(boolean ignoreAspectRatio) {
    }

    public void setAnchorTopLeft(boolean anchorTopLeft) {
    }

    public void initGPUImageInputFrameBuffer(int width, int height) {
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    public void setTransform3D(float[] transform) {
    }

    public int onDrawToTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return textureId;
    }

    public int onDrawToFBO(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return textureId;
    }

    public void destroy() {
    }
}
