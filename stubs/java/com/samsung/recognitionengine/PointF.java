/*
 * Stand-in for the recognition engine's point value (the vendor's native engine is not available).
 */
package com.samsung.recognitionengine;

public class PointF {
    private final float mX;
    private final float mY;

    public PointF(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
