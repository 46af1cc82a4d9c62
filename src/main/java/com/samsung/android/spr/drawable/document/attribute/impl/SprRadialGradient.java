/*
 * Radial gradient centred at (cx, cy) with radius r. Its shader is stale after any of these or the
 * colours change, until updateGradient rebuilds it.
 */
package com.samsung.android.spr.drawable.document.attribute.impl;

import android.graphics.RadialGradient;

public class SprRadialGradient extends SprGradientBase {
    public float cx;
    public float cy;
    public float r;

    @Override
    public void updateGradient() {
        // RadialGradient refuses a radius that is not positive.
        shader = new RadialGradient(cx, cy, r > 0 ? r : Float.MIN_VALUE, colors, positions, getTileMode());
    }
}
