/*
 * Stand-in for the shape recognizer's rectangle, given by two corners.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class RectF {
    private final PointF mLeftTop;
    private final PointF mRightBottom;

    RectF(PointF leftTop, PointF rightBottom) {
        mLeftTop = leftTop;
        mRightBottom = rightBottom;
    }

    public PointF getLeftTop() {
        return mLeftTop;
    }

    public PointF getRightBottom() {
        return mRightBottom;
    }
}
