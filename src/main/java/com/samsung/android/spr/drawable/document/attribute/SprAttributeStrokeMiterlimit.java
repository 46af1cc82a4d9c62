/*
 * Stroke miter-limit attribute of type 41, with a limit of 4 unless assigned.
 */
package com.samsung.android.spr.drawable.document.attribute;

public class SprAttributeStrokeMiterlimit extends SprAttributeBase {
    public float miterLimit = 4.0f;

    public SprAttributeStrokeMiterlimit() {
        super(TYPE_STROKE_MITERLIMIT);
    }
}
