/*
 * Line object of type 3 from (x1, y1) to (x2, y2). Like the other plain shapes, it counts as one
 * element with no segments.
 */
package com.samsung.android.spr.drawable.document.shape;

public class SprObjectShapeLine extends SprObjectBase {
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    public SprObjectShapeLine() {
        super(TYPE_LINE);
    }

    public SprObjectShapeLine(float x1, float y1, float x2, float y2) {
        this();
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
