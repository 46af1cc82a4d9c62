package com.samsung.android.spr.drawable;

import android.animation.TimeInterpolator;
import android.content.res.Resources;

import com.samsung.android.spr.animation.animator.SprRotationAnimator;

/**
 * Rotates a document between a start and end degree; the animator gets a clone as the untouched
 * source and writes frames into the shared document.
 */
public class SprRotateAnimationDrawable extends SprAbsAnimationDrawable {
    public static final int OPTION_USE_END_STATE_TO_START = 1;

    private boolean mStartFromEnd = false;

    public SprRotateAnimationDrawable(SprDrawable svfDrawable) {
        super();
        mAnimationDocument = svfDrawable.getDocument();

        // Copied from the document at construction; later document changes do not update it.
        mNinePatch = mAnimationDocument.isNinePatch();

        try {
            // Default run is a full turn, 0 to 360 degrees, non-pivoted; if clone fails mAnimator
            // stays null and the null-checked methods do nothing.
            mAnimator = new SprRotationAnimator(svfDrawable.getDocument().clone(), mAnimationDocument, 0.0, 360.0, mDuration, false);
            ((SprRotationAnimator)mAnimator).setRepeatCount(mRepeatCount);
            ((SprRotationAnimator)mAnimator).setRepeatMode(mRepeatMode);

            //register an animator listener
            mAnimator.addListener(new OnAnimatorListener());
            mAnimator.addPauseListener(new OnAnimatorPauseListener());
        } catch (CloneNotSupportedException e) {
            // Construction continues after the failure, leaving an instance without an animator.
            e.printStackTrace();
        }
    }

    /*!
    @brief Constructor to create SprRotateAnimationDrawable from a resource.
    @param res a resource
    @param resourceId a resource id of the reformatted vector file(.svf file).
     */
    public SprRotateAnimationDrawable(Resources res, int resourceId) {
        this(SprDrawable.createFromResourceStreamForAnimation(res, resourceId));
    }

    /*!
    @brief Sets the start degree of rotation animation.
    @param startDegree start degree in rotation animation
    @see #setOption
     */
    public void setStartDegree(double startDegree) {
        ((SprRotationAnimator)mAnimator).setStartDegree(startDegree);
    }

    /*!
    @brief Sets the degree value for rotation animation.
    @param rotateDegree rotation degree in rotation animation
    */
    public void setRotateDegree(double rotateDegree) {
        ((SprRotationAnimator)mAnimator).setRotateDegree(rotateDegree);
    }

    /*!
    @brief Sets the pivot coordinates for pivoted rotation animation.
    @param px the x-coordinate of the pivot point for pivoted rotation animation.
    @param py the y-coordinate of the pivot point for pivoted rotation animation.
    */
    public void setPivot(float px, float py) {
        if(mAnimator != null) {
            ((SprRotationAnimator)mAnimator).setPivot(px, py);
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
            ((SprRotationAnimator)mAnimator).setRepeatMode(mRepeatMode);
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
            ((SprRotationAnimator)mAnimator).setRepeatCount(mRepeatCount);
        }
    }


    /*!
    @brief Sets the type of Interpolator by which the animation interpolates
    @param interpolator Interpolate time of animation
    @see android.animation.Animator#setInterpolator(TimeInterpolator)
     */
    @Override
    public void setInterpolator(TimeInterpolator interpolator){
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
            ((SprRotationAnimator)mAnimator).reverse();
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
            ((SprRotationAnimator)mAnimator).setUsePrevValue(mStartFromEnd);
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
