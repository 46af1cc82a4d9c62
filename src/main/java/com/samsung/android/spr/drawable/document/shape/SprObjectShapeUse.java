package com.samsung.android.spr.drawable.document.shape;

/** Draws the object that SprDocument.getReference(link) returns, styled by this object. */
public class SprObjectShapeUse extends SprObjectBase {
    public String link;

    /**
     * Leaves link null until assigned. clone() shares the link string, which is immutable.
     */
    public SprObjectShapeUse() {
        super(TYPE_USE);
    }

    public SprObjectShapeUse(String link) {
        this();
        this.link = link;
    }
}
