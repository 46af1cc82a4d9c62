package com.samsung.android.spr.drawable;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Matrix;

import com.samsung.android.spr.animation.animator.SprAnimationMatrixEvaluator;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeMatrix;

import java.util.ArrayList;

/**
 * Animates a document by interpolating one matrix attribute that the constructor appends to the
 * document's object, so the transform applies to the drawn content.
 */
public class SprMatrixAnimationDrawable extends SprAbsAnimationDrawable {
    public static final int OPTION_USE_END_STATE_TO_START = 1;

    private final SprAttributeMatrix mMatrixAttr;
    private final SprAnimationMatrixEvaluator mEvaluator;
    private Matrix mStartMatrix = new Matrix();

    private SprAnimationMatrix animationMatrix = null;
    private boolean mStartFromEnd = false;

    public SprMatrixAnimationDrawable(SprDrawable svfDrawable) {
        super();

        // The drawable shares the source drawable's document rather than a clone, so the appended
        // matrix attribute also affects the source drawable.
        mAnimationDocument = svfDrawable.getDocument();

        // add an attribute for animation
        mMatrixAttr = new SprAttributeMatrix(new Matrix());
        // Appended once per instance; constructing several instances on one document appends
        // several matrix attributes.
        mAnimationDocument.getObject().appendAttribute(mMatrixAttr);

        mAnimator = new ValueAnimator();
        mAnimator.setDuration(mDuration);

        ((ValueAnimator)mAnimator).setObjectValues(mMatrixAttr, mMatrixAttr);
        mAnimator.addListener(new OnAnimatorListener());
        mAnimator.addPauseListener(new OnAnimatorPauseListener());

        // The evaluator holds the attribute and writes each frame's result into it, which is how
        // the animation reaches the document.
        mEvaluator = new SprAnimationMatrixEvaluator(mMatrixAttr);
        ((ValueAnimator)mAnimator).setEvaluator(mEvaluator);
    }

    /*!
    @brief Constructor to create SprMatrixAnimationDrawable from a resource.
    @param res a resource
    @param resID a resource id of the reformatted vector file(.svf file).
     */
    public SprMatrixAnimationDrawable(Resources res, int resID) {
        this(SprDrawable.createFromResourceStreamForAnimation(res, resID));
    }


    /*!
    @brief Sets the start matrix of matrix animation.
    @param matrix The start matrix of SprMatrixAnimationDrawable.
    This matrix is used when mStartFromEnd is false.
    @see #setOption
     */
    public void setStartMatrix(Matrix matrix) {
        if(matrix != null) {
            // Keeps the caller's Matrix by reference, so later changes the caller makes to it are
            // seen by start() and getStartMatrix().
            mStartMatrix = matrix;
        } else {
            mStartMatrix = new Matrix();
        }

        // The nine values are copied into the attribute's own matrix, so the attribute never
        // aliases the caller's Matrix.
        float[] values = new float[9];
        mStartMatrix.getValues(values);
        mMatrixAttr.matrix.setValues(values);
    }

    /*!
    @brief Get the start matrix of matrix animation.
    @return The matrix of SprMatrixAnimationDrawable.
     */
    public Matrix getStartMatrix() {
        return mStartMatrix;
    }

    /*!
    @brief Defines the type of repetition that will occur when repeatCount is nonzero.
    @param mode Repeat mode to be used which should one of ValueAnimator.
    @see android.animation.ValueAnimator#setRepeatMode(int)
     */
    @Override
    public void setRepeatMode(int mode) {
        super.setRepeatMode(mode);
        if(mAnimator != null) {
            ((ValueAnimator)mAnimator).setRepeatMode(mRepeatMode);
        }
    }

    /*!
    @brief Sets how many times the animation should be repeated.
    @param count The number of times the animation should be repeated.
    @see android.animation.ValueAnimator#setRepeatCount(int)
     */
    @Override
    public void setRepeatCount(int count) {
        super.setRepeatCount(count);
        if(mAnimator != null) {
            ((ValueAnimator)mAnimator).setRepeatCount(mRepeatCount);
        }
    }

    /*!
    @brief Starts this animation
    @see android.animation.ValueAnimator#start
    */
    @Override
    public void start() {
        // apply the start matrix
        if(mStartFromEnd == false) {
            // Resets the attribute to the start matrix on each start; when mStartFromEnd is true
            // this step is skipped and the animation begins from whatever matrix the previous run
            // left.
            float[] values = new float[9];
            mStartMatrix.getValues(values);
            mMatrixAttr.matrix.setValues(values);
        }
        super.start();
    }

    /*!
    @brief Runs the current animation in reverse.
    @see android.animation.ValueAnimator#reverse
    */
    @Override
    public void reverse() {
        if(mAnimator != null) {
            ((ValueAnimator)mAnimator).reverse();
        }

        // Tracks the direction flag for the base class; each call flips it, so two calls restore
        // the original direction.
        mIsReverse = !mIsReverse;
    }


    /*!
    @brief An option for using end state of previous animation as the start state of this call.
    @param optID Option ID to be set.
    @param val Option value to be applied. Use corresponding data type of the value.
    @see #OPTION_USE_END_STATE_TO_START
     */
    @Override
    public void setOption(int optID, Object val) {
        switch(optID) {
            case OPTION_USE_END_STATE_TO_START:
                // Throws ClassCastException for a non-Boolean value and NullPointerException for
                // null, because of the unboxing cast.
                mStartFromEnd = (Boolean)val;
                break;
            default:
                break;
        }
    }

    /*!
    @brief Set animation matrix for animation.
    @param ani Animation matrix to be set.
     */
    public void setAnimationMatrix(SprAnimationMatrix ani){
        // A non-null animation replaces the evaluator's transform list; the list is shared, so
        // later edits to ani take effect without calling this again.
        if(ani != null && mEvaluator != null) {
            animationMatrix = ani;
            mEvaluator.setAnimation(animationMatrix.mTransforms);
        }

        // if animation is null, reset matrix values.
        if(ani == null) {
            // A null animation clears animationMatrix as the evaluator is reset.
            animationMatrix = null;
            mEvaluator.reset();
        }
    }

    /*!
    @brief Get animation matrix for animation.
    @return animation matrix
    */
    public SprAnimationMatrix getAnimationMatrix() {
        return animationMatrix;
    }

    /*!
    @brief Animation matrix object for animation.
    */
    public static class SprAnimationMatrix {
        /**
         * Ordered list of transforms; post* methods append at the end and pre* methods insert at
         * index 0, mirroring Matrix pre/post concatenation order.
         */
        ArrayList<Object> mTransforms = new ArrayList<Object>();

        public void postRotate(float degrees, float px, float py) {
            SprAnimationMatrixEvaluator.Rotation rotation
                               = new SprAnimationMatrixEvaluator(null).new Rotation(degrees, px, py);
            mTransforms.add(rotation);
        }

        public void postScale(float sx, float sy, float px, float py) {
            SprAnimationMatrixEvaluator.Scale scale
                               = new SprAnimationMatrixEvaluator(null).new Scale(sx, sy, px, py);
            mTransforms.add(scale);
        }

        public void postTranslate(float dx, float dy) {
            SprAnimationMatrixEvaluator.Translation translation
                               = new SprAnimationMatrixEvaluator(null).new Translation(dx, dy);
            mTransforms.add(translation);
        }

        public void preRotate(float degrees, float px, float py) {
            SprAnimationMatrixEvaluator.Rotation rotation
                               = new SprAnimationMatrixEvaluator(null).new Rotation(degrees, px, py);
            // Inserting at index 0 makes the most recent pre call first: preRotate then preScale
            // gives [scale, rotate, ...].
            mTransforms.add(0, rotation);
        }

        public void preScale(float sx, float sy, float px, float py) {
            SprAnimationMatrixEvaluator.Scale scale
                               = new SprAnimationMatrixEvaluator(null).new Scale(sx, sy, px, py);
            mTransforms.add(0, scale);
        }

        public void preTranslate(float dx, float dy) {
            SprAnimationMatrixEvaluator.Translation translation
                               = new SprAnimationMatrixEvaluator(null).new Translation(dx, dy);
            mTransforms.add(0, translation);
        }

        public void reset() {
            mTransforms.clear();
        }
    }
}
