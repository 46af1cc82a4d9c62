/*
 * Stroke attribute of type 35 holding a colour and no gradient. By default the colour type is none
 * and the colour is 0.
 */
package com.samsung.android.spr.drawable.document.attribute;

public class SprAttributeStroke extends SprAttributeColor {
    public SprAttributeStroke() {
        this(TYPE_NONE, 0);
    }

    public SprAttributeStroke(byte colorType, int color) {
        super(TYPE_STROKE, colorType, color, null);
    }
}
