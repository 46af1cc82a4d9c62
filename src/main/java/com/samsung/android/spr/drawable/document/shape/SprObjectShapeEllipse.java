/*
 * Ellipse object of type 2, given by its bounding box from (left, top) to (right, bottom). The
 * no-argument constructor leaves that box empty at the origin.
 */
package com.samsung.android.spr.drawable.document.shape;

public class SprObjectShapeEllipse extends SprObjectBase {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public SprObjectShapeEllipse() {
        super(TYPE_ELLIPSE);
    }

    public SprObjectShapeEllipse(float left, float top, float right, float bottom) {
        this();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
