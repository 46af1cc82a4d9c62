/*
 * Linear gradient running from (x1, y1) to (x2, y2). The shader only follows changes to these or
 * to the colours after updateGradient is called.
 */
package com.samsung.android.spr.drawable.document.attribute.impl;

import android.graphics.LinearGradient;

public class SprLinearGradient extends SprGradientBase {
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    @Override
    public void updateGradient() {
        shader = new LinearGradient(x1, y1, x2, y2, colors, positions, getTileMode());
    }
}
