package com.samsung.android.sdk.pen.document.shapeeffect;

/**
 * The color a line or shape outline is drawn in.
 */
public class SpenLineColorEffect {
    /**
     * Starts at 0, which as ARGB is fully transparent.
     */
    private int mSolidColor;

    public SpenLineColorEffect() {
    }

    public void setSolidColor(int color) {
        mSolidColor = color;
    }

    public int getSolidColor() {
        return mSolidColor;
    }
}
