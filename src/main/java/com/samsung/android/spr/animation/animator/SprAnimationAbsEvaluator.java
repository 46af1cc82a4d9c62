/*
 * Base for the animation TypeEvaluators. It holds the object being animated and an optional parent
 * shape, for which preDraw asks the renderer factory to redraw. Subclasses use its linear helpers
 * to interpolate packed ARGB colours channel by channel and x/y coordinates.
 */
package com.samsung.android.spr.animation.animator;

import android.animation.TypeEvaluator;

import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

public abstract class SprAnimationAbsEvaluator implements TypeEvaluator<Object> {

    protected Object mObject;
    protected SprObjectBase mParent;

    public SprAnimationAbsEvaluator(Object object, SprObjectBase parent) {
        mObject = object;
        mParent = parent;
    }

    /**
     * Skipped when there is no parent, as for evaluators built with null.
     */
    protected void preDraw() {
        if (mParent != null) {
            SprRendererFactory.getInstance().preDraw(mParent);
        }
    }

    /**
     * Splits both colours into 8-bit A, R, G and B, interpolates each channel separately and
     * truncates toward zero; e.g. fraction 0.5 from alpha 0x00 to 0xFF gives 0 + (int)127.5 = 127.
     */
    protected int colorEvaluate(float fraction, int startColor, int endColor) {
        int startA = (startColor >> 24) & 0xff;
        int startR = (startColor >> 16) & 0xff;
        int startG = (startColor >> 8) & 0xff;
        int startB = startColor & 0xff;
        int endA = (endColor >> 24) & 0xff;
        int endR = (endColor >> 16) & 0xff;
        int endG = (endColor >> 8) & 0xff;
        int endB = endColor & 0xff;
        return ((startA + (int) (fraction * (endA - startA))) << 24)
                | ((startR + (int) (fraction * (endR - startR))) << 16)
                | ((startG + (int) (fraction * (endG - startG))) << 8)
                | ((startB + (int) (fraction * (endB - startB))));
    }

    /**
     * Both coordinate helpers compute the same linear interpolation; e.g. fraction 0.25 from 10 to
     * 30 gives 15.
     */
    protected float coordinateXEvaluate(float fraction, float startValue, float endValue) {
        return startValue + ((endValue - startValue) * fraction);
    }

    protected float coordinateYEvaluate(float fraction, float startValue, float endValue) {
        return startValue + ((endValue - startValue) * fraction);
    }

}
