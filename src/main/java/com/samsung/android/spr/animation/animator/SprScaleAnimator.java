/*
 * Scales an animation document by giving a single ScaleFactor object to a scale evaluator that
 * holds the start and target factors. The same ScaleFactor instance is kept as the target, so
 * setScale and start() both change it in place before handing it on. Listener forwarding works as
 * in the rotation animator: one outside listener, reached through this animator's own
 * registration.
 */
package com.samsung.android.spr.animation.animator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.samsung.android.spr.drawable.document.SprDocument;

public class SprScaleAnimator extends ValueAnimator implements Animator.AnimatorListener {
	private final SprDocument mSrcDocument;
	private final SprAnimationPathScaleEvaluator.ScaleFactor mScale;
	private Animator.AnimatorListener mListener;
	private SprDocument mAnimationDocument = null;
	private final SprAnimationPathScaleEvaluator mEvaluator;
	private boolean mUsePrevValue;
	
	public SprScaleAnimator(SprDocument srcDocument, SprDocument animationDoc, long duration) {
		mSrcDocument = srcDocument;		
		mAnimationDocument = animationDoc;
		
		mScale = new SprAnimationPathScaleEvaluator.ScaleFactor(1f, 1f);
		mEvaluator = new SprAnimationPathScaleEvaluator(mSrcDocument, mAnimationDocument);
		mEvaluator.setScale(mScale.sx, mScale.sy);
		
		setInterpolator(new LinearInterpolator());
		setDuration(duration);		
		setObjectValues(mScale);
		setEvaluator(mEvaluator);
	}

	@Override
	public void start() {
		// In use-previous mode, each start makes the current target the start scale and then
		// doubles both target factors. For example, a target of 1 becomes 2, and the next start
		// goes from 2 to 4.
		if(mUsePrevValue) {
			mEvaluator.setStartScale(mScale.sx, mScale.sy);
			mScale.sx += mScale.sx;
			mScale.sy += mScale.sy;
		}
		setObjectValues(mScale);
		
		if(mEvaluator != null) {
			mEvaluator.setScale(mScale.sx, mScale.sy);
		}
		
		super.start();
	}	
	
	/**
	 * Changes both the shared ScaleFactor and the evaluator's target; the new target is also
	 * passed as the value on the next start().
	 */
	public void setScale(float sx, float sy) {
		if(mEvaluator != null) {
			mScale.sx = sx;
			mScale.sy = sy;
			mEvaluator.setScale(sx, sy);
		}
	}	

	public void setStartScale(float sx, float sy) {
		if(mEvaluator != null) {
			mEvaluator.setStartScale(sx, sy);
		}
	}
	
	public void setPivot(float px, float py) {
		if(mEvaluator != null) {
			mEvaluator.setPivot(px, py);
		}
	}
	
	public void setUsePrevValue(boolean use) {
		mUsePrevValue = use;
	}	

	@Override
	public void addListener(Animator.AnimatorListener listener) {
		mListener  = listener;
		// Unlike the rotation animator, this class is not registered in the constructor, so events
		// reach nothing until addListener has been called once.
		super.removeListener(this);
		super.addListener(this);
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		if(mListener != null) {
			mListener.onAnimationCancel(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if(mListener != null) {
			mListener.onAnimationEnd(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		if(mListener != null) {
			mListener.onAnimationRepeat(animation);
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if(mListener != null) {
			mListener.onAnimationStart(animation);
		}
	}
}
