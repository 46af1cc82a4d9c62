/*
 * Stroke line-join attribute of type 38, which is miter (1) until another value is assigned.
 */
package com.samsung.android.spr.drawable.document.attribute;

/** linejoin: 1 miter, 2 round, 3 bevel. */
public class SprAttributeStrokeLinejoin extends SprAttributeBase {
    public byte linejoin = 1;

    public SprAttributeStrokeLinejoin() {
        super(TYPE_STROKE_LINEJOIN);
    }
}
