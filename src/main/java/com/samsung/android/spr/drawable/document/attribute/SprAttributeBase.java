package com.samsung.android.spr.drawable.document.attribute;

/**
 * Base of the attributes an object carries. The renderer and the animation code dispatch on
 * mType: 1 clip, 3 clip path, 32 fill, 35 stroke, 37 linecap, 38 linejoin, 40 stroke width,
 * 41 miter limit, 64 matrix. equals and hashCode stay identity based.
 */
public abstract class SprAttributeBase implements Cloneable {
    public static final byte TYPE_CLIP = 1;
    public static final byte TYPE_CLIP_PATH = 3;
    public static final byte TYPE_FILL = 32;
    public static final byte TYPE_STROKE = 35;
    public static final byte TYPE_STROKE_LINECAP = 37;
    public static final byte TYPE_STROKE_LINEJOIN = 38;
    public static final byte TYPE_STROKE_WIDTH = 40;
    public static final byte TYPE_STROKE_MITERLIMIT = 41;
    public static final byte TYPE_MATRIX = 64;

    public byte mType;

    /**
     * Subclasses pass their own TYPE_ constant, and dispatch reads mType, so it must match the
     * class.
     */
    protected SprAttributeBase(byte type) {
        mType = type;
    }

    /**
     * This is a shallow copy. Subclasses that hold mutable objects override it to copy them.
     */
    @Override
    public SprAttributeBase clone() throws CloneNotSupportedException {
        return (SprAttributeBase) super.clone();
    }
}
