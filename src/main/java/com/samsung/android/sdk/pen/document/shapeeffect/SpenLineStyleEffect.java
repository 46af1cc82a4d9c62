package com.samsung.android.sdk.pen.document.shapeeffect;

/**
 * The width of a line or shape outline, and the arrow heads at a line's ends (type 0 is none).
 * Nothing in this build reads them back, so the setters keep nothing.
 */
public class SpenLineStyleEffect {
    public SpenLineStyleEffect() {
    }

    public void setWidth(float width) {
    }

    public void setBeginArrow(int type, int size) {
    }

    public void setEndArrow(int type, int size) {
    }
}
