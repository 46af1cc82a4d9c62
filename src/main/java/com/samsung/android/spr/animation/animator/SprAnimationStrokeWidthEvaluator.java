/*
 * Blends stroke width between two attribute objects and writes the result into one shared
 * attribute, which every call changes and returns.
 */
package com.samsung.android.spr.animation.animator;

import android.animation.TypeEvaluator;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;

public class SprAnimationStrokeWidthEvaluator implements TypeEvaluator<Object> {
    static final String TAG = "SPRAnimationFillEvaluator";
    SprAttributeStrokeWidth mRet;

    public SprAnimationStrokeWidthEvaluator(SprAttributeStrokeWidth strokeWidth) {
        mRet = strokeWidth;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // A fraction outside 0 to 1, such as one from an overshooting interpolator, leaves the
        // last width as it was.
        if (fraction > 1f || fraction < 0f)
            return mRet;
        SprAttributeStrokeWidth start = (SprAttributeStrokeWidth) startValue;
        SprAttributeStrokeWidth end = (SprAttributeStrokeWidth) endValue;
        // Start 2, end 6 and fraction 0.25 give 3.
        mRet.strokeWidth = start.strokeWidth
                + (end.strokeWidth - start.strokeWidth) * fraction;
        return mRet;
    }
}
