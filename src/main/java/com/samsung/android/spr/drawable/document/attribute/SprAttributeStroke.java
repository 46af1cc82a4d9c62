package com.samsung.android.spr.drawable.document.attribute;

import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;

public class SprAttributeStroke extends SprAttributeColor {
    public SprAttributeStroke() {
        this(TYPE_ARGB, 0xFF000000);
    }

    public SprAttributeStroke(byte colorType, int color) {
        super(TYPE_STROKE, colorType, color, null);
    }

    public SprAttributeStroke(byte colorType, SprGradientBase gradient) {
        super(TYPE_STROKE, colorType, 0, gradient);
    }
}
