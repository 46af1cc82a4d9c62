package com.samsung.android.sdk.pen.document.shapeeffect;

/**
 * The width of a line or shape outline, and the arrow heads at a line's ends (type 0 is none).
 */
public class SpenLineStyleEffect {
    /**
     * All fields start at 0: width 0 and no arrows until set.
     */
    private float mWidth;
    private int mBeginArrowType;
    private int mBeginArrowSize;
    private int mEndArrowType;
    private int mEndArrowSize;

    public SpenLineStyleEffect() {
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setBeginArrow(int type, int size) {
        mBeginArrowType = type;
        mBeginArrowSize = size;
    }

    public void setEndArrow(int type, int size) {
        mEndArrowType = type;
        mEndArrowSize = size;
    }
}
