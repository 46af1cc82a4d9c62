package com.samsung.android.spr.drawable;

import android.animation.TimeInterpolator;
import android.content.res.Resources;

import com.samsung.android.spr.animation.animator.SprScaleAnimator;

/**
 * Scales a document between start and end ratios; the animator gets a clone as the untouched
 * source and writes frames into the shared document.
 */
public class SprScaleAnimationDrawable extends SprAbsAnimationDrawable {
    public static final int OPTION_USE_END_STATE_TO_START = 1;

    private boolean mStartFromEnd = false;

    public SprScaleAnimationDrawable(SprDrawable svfDrawable) {
        super();
        mAnimationDocument = svfDrawable.getDocument();

        // Copied from the document at construction; later document changes do not update it.
        mNinePatch = mAnimationDocument.isNinePatch();

        try {
            // If clone fails mAnimator stays null and every null-checked setter below becomes a
            // no-op.
            mAnimator = new SprScaleAnimator(svfDrawable.getDocument().clone(), mAnimationDocument, mDuration);
            ((SprScaleAnimator)mAnimator).setRepeatCount(mRepeatCount);
            ((SprScaleAnimator)mAnimator).setRepeatMode(mRepeatMode);
            //register an animator listener
            mAnimator.addListener(new OnAnimatorListener());
            mAnimator.addPauseListener(new OnAnimatorPauseListener());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /*!
    @brief Constructor to create SprScaleAnimationDrawable from a resource.
    @param res a resource
    @param resourceId a resource id of the reformatted vector file(.svf file).
     */
    public SprScaleAnimationDrawable(Resources res, int resourceId) {
        this(SprDrawable.createFromResourceStreamForAnimation(res, resourceId));
    }


    /*!
    @brief Sets the start ratio of scale animation.
    @param sx the horizontal scaling factor in scale animation.
    @param sy the vertical scaling factor in scale animation.
    @see #setOption
    */
    public void setStartRatio(float sx, float sy) {
        // Only takes effect when mStartFromEnd is false at start; otherwise the animator is told
        // to use its previous value.
        if(mAnimator != null) {
            ((SprScaleAnimator)mAnimator).setStartScale(sx, sy);
        }
    }

    /*!
    @brief Sets the end ratio of scale animation.
    @param sx the horizontal scaling factor in scale animation.
    @param sy the vertical scaling factor in scale animation.
    */
    public void setEndRatio(float sx, float sy) {
        if(mAnimator != null) {
            ((SprScaleAnimator)mAnimator).setScale(sx, sy);
        }
    }

    /*!
    @brief Sets the pivot for scaling.
    @param px the x-coordinate of the pivot point for pivoted scale animation.
    @param py the y-coordinate of the pivot point for pivoted scale animation.
    */
    public void setPivot(float px, float py) {
        if(mAnimator != null) {
            ((SprScaleAnimator)mAnimator).setPivot(px, py);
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
            ((SprScaleAnimator)mAnimator).setRepeatMode(mRepeatMode);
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
            ((SprScaleAnimator)mAnimator).setRepeatCount(mRepeatCount);
        }
    }


    /*!
    @brief Sets the type of Interpolator by which the animation interpolates.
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
            ((SprScaleAnimator)mAnimator).reverse();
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
            ((SprScaleAnimator)mAnimator).setUsePrevValue(mStartFromEnd);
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
