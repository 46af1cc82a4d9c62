package com.samsung.android.spr.drawable.document.attribute;

/** A rectangular clip in the object's coordinates. */
public class SprAttributeClip extends SprAttributeBase {
    public float left;
    public float top;
    public float right;
    public float bottom;

    /**
     * All four edges start at 0 until they are assigned.
     */
    public SprAttributeClip() {
        super(TYPE_CLIP);
    }
}
