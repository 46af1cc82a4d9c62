package com.samsung.android.spr.drawable.engine;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;

/** The rendering engine's interface; SprRendererFactory hands out the implementation. */
public abstract class SprRenderer {
    /**
     * No state lives here, so subclasses need no setup from it. SprRendererFactory builds a single
     * SprRendererImpl and hands that same object out on every call.
     */
    public SprRenderer() {
    }

    /** Draws document into width x height pixels; a nine-patch draws at the uniform scale density. */
    public abstract void draw(Canvas canvas, SprDocument document, boolean is9Patch, float density, int width, int height);

    /** Builds every object's Paints and visibility from paint and the attributes. */
    public abstract void preDraw(SprDocument document, Paint paint, int width, int height);

    /** Re-styles one object from its attributes, keeping its Paints. */
    public abstract void preDraw(SprObjectBase object);
}
