/*
 * Animates a matrix attribute by replaying a list of transforms scaled by the fraction. At
 * fraction 0 it snapshots the matrix's nine values. Each later frame restores that snapshot before
 * post-applying each Rotation, Scale and Translation in list order, so effects do not build up
 * between frames. The animation must start at fraction 0 for the snapshot to hold the base matrix.
 * evaluate changes the matrix in place and returns null.
 */
package com.samsung.android.spr.animation.animator;

import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;

import java.util.ArrayList;

public class SprAnimationMatrixEvaluator extends SprAnimationAbsEvaluator {

    ArrayList<Object> mTransforms;
    /**
     * Base matrix values captured at fraction 0, in the layout used by Matrix.getValues and
     * setValues.
     */
    float[] mStartValues = new float[9];

    public SprAnimationMatrixEvaluator(SprAttributeMatrix matrix) {
        super(matrix, null);
    }

    /**
     * A null list is ignored and the previous transforms are kept; a non-null list is held by
     * reference.
     */
    public void setAnimation(ArrayList<Object> transform) {
        if (transform != null) {
            mTransforms = transform;
        }
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        SprAttributeMatrix matrix = (SprAttributeMatrix) mObject;

        if (fraction == 0) {
            matrix.matrix.getValues(mStartValues);
        } else {
            matrix.matrix.setValues(mStartValues);
        }

        if (mTransforms != null) {
            for (Object transform : mTransforms) {
                if (transform instanceof Rotation) {
                    Rotation rotation = (Rotation) transform;
                    // The angle grows linearly: 90 degrees at fraction 0.5 rotates by 45 about px,
                    // py.
                    matrix.matrix.postRotate(rotation.degrees * fraction, rotation.px, rotation.py);
                } else if (transform instanceof Scale) {
                    Scale scale = (Scale) transform;
                    // Scale goes from 1 toward the target: sx 3 at fraction 0.5 gives 1 + 2 * 0.5
                    // = 2.
                    matrix.matrix.postScale(coordinateXEvaluate(fraction, 1.0f, scale.sx), coordinateYEvaluate(fraction, 1.0f, scale.sy), scale.px, scale.py);
                } else if (transform instanceof Translation) {
                    Translation translation = (Translation) transform;
                    matrix.matrix.postTranslate(translation.dx * fraction, translation.dy * fraction);
                }
            }
        }
        return null;
    }

    /**
     * Empties the list given to setAnimation, which must have been called first.
     */
    public void reset() {
        mTransforms.clear();
    }

    /**
     * The transform classes are inner, not static, classes, so they are created through an
     * evaluator instance; the one-argument constructors pivot at 0, 0.
     */
    public class Rotation {
        public float degrees;
        public float px;
        public float py;

        public Rotation(float degrees) {
            this.degrees = degrees;
        }

        public Rotation(float degrees, float px, float py) {
            this.degrees = degrees;
            this.px = px;
            this.py = py;
        }
    }

    public class Scale {
        public float px;
        public float py;
        float sx;
        float sy;

        public Scale(float x, float y) {
            sx = x;
            sy = y;
        }

        public Scale(float scaleX, float scaleY, float px, float py) {
            this.sx = scaleX;
            this.sy = scaleY;
            this.px = px;
            this.py = py;
        }
    }

    public class Translation {
        float dx;
        float dy;

        public Translation(float x, float y) {
            dx = x;
            dy = y;
        }
    }
}
