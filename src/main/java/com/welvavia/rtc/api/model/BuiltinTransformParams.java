package com.welvavia.rtc.api.model;

/**
 * Built-in transform option ({@code PanoOptionType.PanoOptionBuiltinTransform}). Each call applies
 * its scaling, rotations (degrees) and projection on top of the transform built so far, unless
 * bReset starts again from the untransformed video. It cannot be on together with the quad
 * transform.
 */
public class BuiltinTransformParams {
    public boolean enable = true;
    public boolean bReset = false;
    public float xScaling = 1.0f;
    public float yScaling = 1.0f;
    public float xRotation = 0.0f;
    public float yRotation = 0.0f;
    public float zRotation = 0.0f;
    public float xProjection = 0.0f;
    public float yProjection = 0.0f;
}
