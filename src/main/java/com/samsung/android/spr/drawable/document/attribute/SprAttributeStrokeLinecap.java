/*
 * Stroke line-cap attribute of type 37, which is butt (1) until another value is assigned.
 */
package com.samsung.android.spr.drawable.document.attribute;

/** linecap: 1 butt, 2 round, 3 square. */
public class SprAttributeStrokeLinecap extends SprAttributeBase {
    public byte linecap = 1;

    public SprAttributeStrokeLinecap() {
        super(TYPE_STROKE_LINECAP);
    }
}
