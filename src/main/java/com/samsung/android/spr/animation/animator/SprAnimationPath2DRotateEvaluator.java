/*
 * Rotates through a SprRotationTransformer. evaluate interpolates linearly from mStart to mEnd as
 * set by setValues, passes the angle to the converter's rotate, and returns the angle as a boxed
 * Float; e.g. 0 to 180 at fraction 0.25 gives 45. setStartDegree and setPivot forward only when a
 * converter exists, while evaluate needs one.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.animation.translator.SprRotationTransformer;

public class SprAnimationPath2DRotateEvaluator extends SprAnimationAbsEvaluator {
    final static String TAG = "SPRAnimationPath2DRotateEvaluator";

    private final SprRotationTransformer m2DConverter;
    private float mStart;
    private float mEnd;

    public SprAnimationPath2DRotateEvaluator(Object srcObject, Object animObject, SprRotationTransformer converter) {
        super(animObject, null);
        this.m2DConverter = converter;
    }

    public void setValues(float start, float end) {
        mStart = start;
        mEnd = end;
    }

    public void setStartDegree(double degree) {
        if(m2DConverter != null) {
            m2DConverter.rotate(degree);
        }
    }

    public void setPivot(float px, float py) {
        if(m2DConverter != null) {
            m2DConverter.setPivot(px, py);
        }
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float degree = mStart + ((mEnd - mStart) * fraction);
        m2DConverter.rotate(degree);
        return degree;
    }
}
