package com.welvavia.rtc.api.model;

import com.welvavia.rtc.api.Constants;

/**
 * Quad transform option ({@code PanoOptionType.VideoQuadTransform}): moves the corner named by
 * index by the given deltas, on top of earlier moves unless bReset is set. It cannot be on
 * together with the built-in transform.
 */
public class QuadTransformParams {
    public boolean enable = true;
    public boolean bReset = false;
    public boolean bMirror = false;
    public Constants.QuadIndex index = Constants.QuadIndex.TopLeft;
    public float xDeltaAxis = 0.0f;
    public float yDeltaAxis = 0.0f;
}
