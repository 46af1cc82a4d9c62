/*
 * Stand-in for the shape recognizer's point value (the vendor's native recognizer is not available).
 */
package com.samsung.android.sdk.recognition.spenshape;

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
