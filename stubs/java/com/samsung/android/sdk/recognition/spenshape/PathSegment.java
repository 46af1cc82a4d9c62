/*
 * Stand-in for the shape recognizer's path segment. Types: 1 move to (x, y), 2 line to (x, y),
 * 4 cubic with controls (x, y), (x1, y1) to (x2, y2), 6 close; this stand-in makes no others.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class PathSegment {
    private final int mType;
    private final float[] mCoords;

    PathSegment(int type, float... coords) {
        mType = type;
        mCoords = java.util.Arrays.copyOf(coords, 6);
    }

    public int getType() {
        return mType;
    }

    public float getX() {
        return mCoords[0];
    }

    public float getY() {
        return mCoords[1];
    }

    public float getX1() {
        return mCoords[2];
    }

    public float getY1() {
        return mCoords[3];
    }

    public float getX2() {
        return mCoords[4];
    }

    public float getY2() {
        return mCoords[5];
    }
}
