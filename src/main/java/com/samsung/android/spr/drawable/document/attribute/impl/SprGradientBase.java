package com.samsung.android.spr.drawable.document.attribute.impl;

import android.graphics.Shader;

/**
 * Common part of the gradients a fill or stroke holds. spreadMode: 1 pad, 2 reflect, 3 repeat.
 * updateGradient() rebuilds shader from the current geometry and colours.
 */
public abstract class SprGradientBase implements Cloneable {
    public static final int SPREAD_PAD = 1;
    public static final int SPREAD_REFLECT = 2;
    public static final int SPREAD_REPEAT = 3;

    /**
     * Defaults to pad, which getTileMode maps to CLAMP.
     */
    public int spreadMode = SPREAD_PAD;
    public int[] colors;
    public float[] positions;
    public Shader shader;

    public abstract void updateGradient();

    /**
     * Any spreadMode other than 2 or 3, unknown values included, clamps like pad.
     */
    protected Shader.TileMode getTileMode() {
        switch (spreadMode) {
        case SPREAD_REFLECT:
            return Shader.TileMode.MIRROR;
        case SPREAD_REPEAT:
            return Shader.TileMode.REPEAT;
        default:
            return Shader.TileMode.CLAMP;
        }
    }

    /** Deep: colours and positions are copied and the shader is rebuilt from the copy. */
    @Override
    public SprGradientBase clone() throws CloneNotSupportedException {
        SprGradientBase gradient = (SprGradientBase) super.clone();
        gradient.colors = colors == null ? null : colors.clone();
        gradient.positions = positions == null ? null : positions.clone();
        // With null colors the shader is not rebuilt, so the copy keeps this object's shader.
        if (gradient.colors != null) {
            gradient.updateGradient();
        }
        return gradient;
    }
}
