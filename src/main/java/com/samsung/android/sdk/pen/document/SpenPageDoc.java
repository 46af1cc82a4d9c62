package com.samsung.android.sdk.pen.document;

/**
 * A page of a note, sized in page units.
 */
public class SpenPageDoc {
    private final int mWidth;
    private final int mHeight;

    /**
     * Sizes are kept as given, with no range check.
     */
    public SpenPageDoc(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
