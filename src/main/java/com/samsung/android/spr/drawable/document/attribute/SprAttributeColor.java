package com.samsung.android.spr.drawable.document.attribute;

import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;

/**
 * Common part of fill and stroke. colorType: 0 none, 1 rgb (color is ARGB), 2 theme (color is an
 * index into SprColorTable.colorThemeTable), 3 linear gradient, 4 radial gradient.
 */
public abstract class SprAttributeColor extends SprAttributeBase {
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_ARGB = 1;
    public static final byte TYPE_THEME = 2;
    public static final byte TYPE_LINEAR_GRADIENT = 3;
    public static final byte TYPE_RADIAL_GRADIENT = 4;

    public byte colorType;
    public int color;
    public SprGradientBase gradient;

    /**
     * Fill passes either a colour with a null gradient, or colour 0 with a gradient.
     */
    protected SprAttributeColor(byte type, byte colorType, int color, SprGradientBase gradient) {
        super(type);
        this.colorType = colorType;
        this.color = color;
        this.gradient = gradient;
    }

    /** Deep: the gradient and its colours are copied, since the colour evaluator writes them. */
    @Override
    public SprAttributeColor clone() throws CloneNotSupportedException {
        // super.clone() copies colorType and color but would share the gradient reference.
        SprAttributeColor attribute = (SprAttributeColor) super.clone();
        if (gradient != null) {
            attribute.gradient = gradient.clone();
        }
        return attribute;
    }
}
