/*
 * Rectangle object of type 5, bounded by (left, top) and (right, bottom), with corner radii rx and
 * ry.
 */
package com.samsung.android.spr.drawable.document.shape;

/** A rectangle, drawn rounded when rx or ry is not zero. */
public class SprObjectShapeRectangle extends SprObjectBase {
    public float left;
    public float top;
    public float right;
    public float bottom;
    /**
     * Neither constructor sets the radii, so they stay zero until assigned.
     */
    public float rx;
    public float ry;

    public SprObjectShapeRectangle() {
        super(TYPE_RECTANGLE);
    }

    public SprObjectShapeRectangle(float left, float top, float right, float bottom) {
        this();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
