/*
 * Circle object of type 1, centred at (cx, cy) with radius cr. The no-argument constructor leaves
 * all three at zero.
 */
package com.samsung.android.spr.drawable.document.shape;

public class SprObjectShapeCircle extends SprObjectBase {
    public float cx;
    public float cy;
    public float cr;

    public SprObjectShapeCircle() {
        super(TYPE_CIRCLE);
    }

    public SprObjectShapeCircle(float cx, float cy, float cr) {
        this();
        this.cx = cx;
        this.cy = cy;
        this.cr = cr;
    }
}
