// Stand-in for the outside GL filter that does face beautify on the capture texture. Makes no GL
// calls; drawing hands the input texture back unchanged.
package com.welvavia.rtc.video;

import java.nio.FloatBuffer;

public class GPUImageInput {
    public GPUImageInput(String vertexShader, String fragmentShader) {
    }

    public void onInit() {
    }

    public void setBeautyLevel(float level) {
    }

    public void setBrightness(float brightness) {
    }

    public void onInputSizeChanged(int width, int height) {
    }

    public void initGPUImageInputFrameBuffer(int width, int height) {
    }

    public void setTextureTransformMatrix(float[] matrix) {
    }

    public int onDrawToTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return textureId;
    }

    public void destroy() {
    }
}
