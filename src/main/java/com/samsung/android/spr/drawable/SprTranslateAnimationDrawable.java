package com.samsung.android.spr.drawable;

import android.animation.TimeInterpolator;
import android.content.res.Resources;

import com.samsung.android.spr.animation.animator.SprTranslateAnimator;

/**
 * Translates a document between a start and end offset; the animator gets a clone as the untouched
 * source and writes frames into the shared document.
 */
public class SprTranslateAnimationDrawable extends SprAbsAnimationDrawable {
    public static final int OPTION_USE_END_STATE_TO_START = 1;

    private boolean mStartFromEnd = false;

    public SprTranslateAnimationDrawable(SprDrawable svfDrawable) {
        super();
        mAnimationDocument = svfDrawable.getDocument();

        // Copied from the document at construction; later document changes do not update it.
        mNinePatch = mAnimationDocument.isNinePatch();

        try {
            // Starts with a 0,0 end offset, so the animation moves nothing until setEndTranslate
            // is called; if clone fails mAnimator stays null.
            mAnimator = new SprTranslateAnimator(svfDrawable.getDocument().clone(), mAnimationDocument, 0.0F, 0.0F, mDuration);
            ((SprTranslateAnimator)mAnimator).setRepeatCount(mRepeatCount);
            ((SprTranslateAnimator)mAnimator).setRepeatMode(mRepeatMode);

            //register an animator listener
            mAnimator.addListener(new OnAnimatorListener());
            mAnimator.addPauseListener(new OnAnimatorPauseListener());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /*!
    @brief Constructor to create SprTranslateAnimationDrawable from a resource.
    @param res a resource
    @param resourceId a resource id of the reformatted vector file(.svf file).
     */
    public SprTranslateAnimationDrawable(Resources res, int resourceId) {
        this(SprDrawable.createFromResourceStreamForAnimation(res, resourceId));
    }


    /*!
    @brief Sets the end translation value of translate animation.
    @param x component end translation value in translate animation.
    @param y component end translation value in translate animation.
    */
    public void setEndTranslate(float x, float y) {
        if(mAnimator != null) {
            ((SprTranslateAnimator)mAnimator).setTranslate(x, y);
        }
    }


    /*!
    @brief Sets the start translation value of translate animation.
    @param x component start translation value in translate animation.
    @param y component start translation value in translate animation.
    @see SprAbsAnimationDrawable#setOption
     */
    public void setStartTranslate(float x, float y) {
        // Only takes effect when mStartFromEnd is false at start; otherwise the animator uses the
        // offset left by the previous run.
        if(mAnimator != null) {
            ((SprTranslateAnimator)mAnimator).setStartTranslate(x, y);
        }
    }


    /*!
    @brief Defines the type of repetition that will occur when repeatCount is nonzero.
    @param mode Repeat mode to be used which should one of ValueAnimator.
    @see android.animation.ValueAnimator#setRepeatMode(int)
     */
    @Override
    public void setRepeatMode(int mode) {
        // The base class stores the mode first, and the animator is then given the stored
        // mRepeatMode rather than the argument.
        super.setRepeatMode(mode);

        if(mAnimator != null) {
            ((SprTranslateAnimator)mAnimator).setRepeatMode(mRepeatMode);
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
            ((SprTranslateAnimator)mAnimator).setRepeatCount(mRepeatCount);
        }
    }


    /*!
    @brief Sets the type of Interpolator by which the animation interpolates
    @param interpolator Interpolate time of animation
    @see android.animation.Animator#setInterpolator(TimeInterpolator)
     */
    @Override
    public void setInterpolator(TimeInterpolator interpolator){
        // Stored in the base class and also pushed to the animator so a change affects the
        // existing animator.
        super.setInterpolator(interpolator);

        if(mAnimator != null) {
            mAnimator.setInterpolator(interpolator);
        }
    }

    /*!
    @brief Runs the current animation in reverse.
    @see android.animation.ValueAnimator#reverse
    */
    @Override
    public void reverse() {
        if(mAnimator != null) {
            ((SprTranslateAnimator)mAnimator).reverse();
        }

        mIsReverse = !mIsReverse;
    }

    /*!
    @brief Starts this animation
    @see android.animation.ValueAnimator#start
    */
    @Override
    public void start() {
        // The option is applied only at start, so changing it during a run affects the next start,
        // not the current one.
        if(mAnimator != null) {
            ((SprTranslateAnimator)mAnimator).setUsePrevValue(mStartFromEnd);
        }

        super.start();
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
}
