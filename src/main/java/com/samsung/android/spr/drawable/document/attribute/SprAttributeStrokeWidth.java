package com.samsung.android.spr.drawable.document.attribute;

/** strokeWidth is drawn; origStrokeWidth keeps the width as read from the file. */
public class SprAttributeStrokeWidth extends SprAttributeBase {
    public float strokeWidth = 1.0f;
    /**
     * Both start at 1, so they agree until one is changed.
     */
    public float origStrokeWidth = 1.0f;

    public SprAttributeStrokeWidth() {
        super(TYPE_STROKE_WIDTH);
    }
}
