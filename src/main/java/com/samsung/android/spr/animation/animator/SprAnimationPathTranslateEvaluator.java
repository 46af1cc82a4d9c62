/*
 * Animates a document-level translation by blending a start offset and an end offset linearly and
 * passing each frame's offset to a transformer built from a source and a destination document.
 * evaluate ignores its start and end arguments, reads the offsets set through setStartTranslate
 * and setTranslate, and always returns true.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.animation.translator.SprTranslateTransformer;
import com.samsung.android.spr.drawable.document.SprDocument;

public class SprAnimationPathTranslateEvaluator extends SprAnimationAbsEvaluator {

    /**
     * Both offsets default to zero, so nothing moves until setTranslate is called.
     */
    private final TranslateFactor mStartTranslate = new TranslateFactor(0.0f, 0.0f);
    private final TranslateFactor mEndTranslate = new TranslateFactor();
    private final SprTranslateTransformer m2DConverter;

    /**
     * Both arguments must be SprDocument instances or the casts throw; dst also becomes the base
     * evaluator's object.
     */
    public SprAnimationPathTranslateEvaluator(Object src, Object dst) {
        super(dst, null);
        m2DConverter = new SprTranslateTransformer((SprDocument) src, (SprDocument) dst);
    }

    /**
     * Also applies the start offset to the transformer right away, before any frame is evaluated.
     */
    public void setStartTranslate(float x, float y) {

        if (null == m2DConverter) {
            return;
        }

        mStartTranslate.set(x, y);
        m2DConverter.translate(x, y);
    }

    public void setTranslate(float x, float y) {
        mEndTranslate.set(x, y);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        // Start 0, end 10 and fraction 0.5 give 5; the y axis is blended the same way.
        float moveX = mStartTranslate.dx + ((mEndTranslate.dx - mStartTranslate.dx) * fraction);
        float moveY = mStartTranslate.dy + ((mEndTranslate.dy - mStartTranslate.dy) * fraction);

        m2DConverter.translate(moveX, moveY);

        return true;
    }

    public static class TranslateFactor {
        public float dx;
        public float dy;

        public TranslateFactor() {
        }

        public TranslateFactor(float x, float y) {
            dx = x;
            dy = y;
        }

        public TranslateFactor(TranslateFactor p) {
            dx = p.dx;
            dy = p.dy;
        }

        public final void set(float x, float y) {
            dx = x;
            dy = y;
        }

        public final void set(TranslateFactor p) {
            dx = p.dx;
            dy = p.dy;
        }
    }
}
