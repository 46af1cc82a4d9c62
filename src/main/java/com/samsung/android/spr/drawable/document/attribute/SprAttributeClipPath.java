package com.samsung.android.spr.drawable.document.attribute;

/** A clip by a referenced path or rectangle, looked up with SprDocument.getReference(link). */
public class SprAttributeClipPath extends SprAttributeBase {
    public String link;

    /**
     * Leaves link null until it is assigned.
     */
    public SprAttributeClipPath() {
        super(TYPE_CLIP_PATH);
    }

    public SprAttributeClipPath(String link) {
        this();
        this.link = link;
    }
}
