/*
 * Animates a document-level scale by blending a start factor and an end factor linearly and
 * handing each frame's result to a transformer built from a source and a destination document. The
 * start and end values passed to evaluate are ignored, because the factors come from setStartScale
 * and setScale. The return value is always true.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.animation.translator.SprScaleTransformer;
import com.samsung.android.spr.drawable.document.SprDocument;

public class SprAnimationPathScaleEvaluator extends SprAnimationAbsEvaluator {

    /**
     * The start defaults to no scaling, while the end stays 0 on both axes until setScale is
     * called.
     */
    private final ScaleFactor mStartScale = new ScaleFactor(1.0f, 1.0f);
    private final ScaleFactor mEndScale = new ScaleFactor();
    private final SprScaleTransformer m2DConverter;

    /**
     * Both arguments must be SprDocument instances or the casts throw; dst also becomes the base
     * evaluator's object.
     */
    public SprAnimationPathScaleEvaluator(Object src, Object dst) {
        super(dst, null);
        m2DConverter = new SprScaleTransformer((SprDocument) src, (SprDocument) dst);
    }

    /**
     * Also applies the start factor to the transformer right away, before any frame is evaluated.
     */
    public void setStartScale(float x, float y) {

        if (null == m2DConverter) {
            return;
        }

        mStartScale.set(x, y);
        m2DConverter.scale(x, y);
    }

    public void setScale(float x, float y) {
        mEndScale.set(x, y);
    }

    public void setPivot(float x, float y) {
        if (null == m2DConverter) {
            return;
        }

        m2DConverter.setPivot(x, y);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        // Linear blend per axis: start 1, end 2 and fraction 0.25 give 1.25.
        float scaleX = mStartScale.sx + ((mEndScale.sx - mStartScale.sx) * fraction);
        float scaleY = mStartScale.sy + ((mEndScale.sy - mStartScale.sy) * fraction);

        m2DConverter.scale(scaleX, scaleY);

        return true;
    }

    public static class ScaleFactor {
        public float sx;
        public float sy;

        public ScaleFactor() {
        }

        public ScaleFactor(float x, float y) {
            sx = x;
            sy = y;
        }

        public ScaleFactor(ScaleFactor p) {
            sx = p.sx;
            sy = p.sy;
        }

        public final void set(float x, float y) {
            sx = x;
            sy = y;
        }

        public final void set(ScaleFactor p) {
            sx = p.sx;
            sy = p.sy;
        }
    }
}
