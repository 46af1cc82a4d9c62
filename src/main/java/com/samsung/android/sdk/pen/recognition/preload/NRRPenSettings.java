/*
 * Holds the pen name, size and color given to the constructor. There are no setters, so the values
 * stay fixed for the object's life.
 */
package com.samsung.android.sdk.pen.recognition.preload;

class NRRPenSettings {

    private int mColor;
    private String mPenName;
    private float mPenSize;

    NRRPenSettings(String penName, float penSize, int color) {
        mPenName = penName;
        mPenSize = penSize;
        mColor = color;
    }

    public String getPenName() {
        return mPenName;
    }

    public float getPenSize() {
        return mPenSize;
    }

    public int getColor() {
        return mColor;
    }
}
