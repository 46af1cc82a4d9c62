package com.samsung.android.sdk.pen;

/**
 * Eraser settings: the eraser's diameter in document units.
 */
public class SpenSettingEraserInfo {
    /**
     * The eraser is 10 units wide until set.
     */
    public float size = 10;
}
