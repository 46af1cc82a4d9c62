/*
 * Fill attribute of type 32: either an ARGB or theme colour without a gradient, or a gradient with
 * colour 0. By default it is opaque ARGB black.
 */
package com.samsung.android.spr.drawable.document.attribute;

import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;

public class SprAttributeFill extends SprAttributeColor {
    public SprAttributeFill() {
        this(TYPE_ARGB, 0xFF000000);
    }

    public SprAttributeFill(byte colorType, int color) {
        super(TYPE_FILL, colorType, color, null);
    }

    public SprAttributeFill(byte colorType, SprGradientBase gradient) {
        super(TYPE_FILL, colorType, 0, gradient);
    }
}
