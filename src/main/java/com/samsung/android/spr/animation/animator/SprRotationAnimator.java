/*
 * Rotates an animation document by animating a float angle from a start degree to the start plus a
 * rotate degree, using a linear interpolator. The rotate evaluator turns each angle into geometry
 * for the animation document through a rotation transformer it shares with this class. The
 * animator registers itself as its own listener and passes events on to at most one outside
 * listener. In relative mode it moves the start angle forward by the rotate amount, modulo 360, on
 * every start and repeat.
 */
package com.samsung.android.spr.animation.animator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.samsung.android.spr.animation.translator.SprRotationTransformer;
import com.samsung.android.spr.drawable.document.SprDocument;

public class SprRotationAnimator extends ValueAnimator implements Animator.AnimatorListener {
	private final SprDocument mSrcDocument;
	private final SprRotationTransformer m2DConverter;
	private double mDegree, mRotateDegree;
	private Animator.AnimatorListener mListener;
	private SprDocument mAnimationDocument = null;
	private final SprAnimationPath2DRotateEvaluator mEvaluator;
	private boolean mUsePrevDegree;
	
	public SprRotationAnimator(SprDocument srcDocument, SprDocument animationDoc, double startDegree, double rotateDegree, long duration, boolean isRelative) {
		mDegree = startDegree;
		mRotateDegree = rotateDegree;
		mSrcDocument = srcDocument;
		
		mAnimationDocument = animationDoc;
		mUsePrevDegree = isRelative;
		setInterpolator(new LinearInterpolator());
		setDuration(duration);
		m2DConverter = new SprRotationTransformer(mSrcDocument, mAnimationDocument);
		mEvaluator = new SprAnimationPath2DRotateEvaluator(mSrcDocument, mAnimationDocument, m2DConverter);
		
		setFloatValues((float)mDegree, (float)(mDegree+mRotateDegree));
		setEvaluator(mEvaluator);
		// Registered from the start, so repeats advance the angle with or without an outside
		// listener.
		super.addListener(this);
	}

	@Override
	public void start() {
		// In relative mode even the first start moves the angle forward. For example, with a start
		// of 30 and a rotation of 90, the run goes from 120 to 210, and each repeat then moves it
		// on by another 90.
		if(mUsePrevDegree) {
			mDegree += mRotateDegree;
			// Java's % keeps the sign, so a negative angle stays in the range from -360 to 0.
			mDegree %= 360;			
		}
		
		float startDegree = (float)mDegree;
		float endDegree = (float)(startDegree+mRotateDegree);
		
		setFloatValues(startDegree, endDegree);
		mEvaluator.setValues(startDegree, endDegree);
		
		super.start();
	}	
	
	/**
	 * Updates only the evaluator's range; the animator's own float values are reset on the next
	 * start().
	 */
	public void setDegree(double startDegree, double rotateDegree) {
		mDegree = startDegree;
		mRotateDegree = rotateDegree;
		mEvaluator.setValues((float)startDegree, (float)(startDegree+rotateDegree));
	}
	
	/**
	 * Also rotates the transformer to the new angle at once, before any animation runs.
	 */
	public void setStartDegree(double degree) {
		mDegree = degree;
		m2DConverter.rotate(degree);
		mEvaluator.setStartDegree(degree);
		mEvaluator.setValues((float)mDegree, (float)(mDegree+mRotateDegree));
	}	
	
	public void setRotateDegree(double degree) {
		mRotateDegree = degree;
		mEvaluator.setValues((float)mDegree, (float)(mDegree+mRotateDegree));
	}
	
	public void setUsePrevValue(boolean use) {
		mUsePrevDegree = use;
	}
	
	public void setPivot(float px, float py) {
		if(mEvaluator != null) {
			mEvaluator.setPivot(px, py);
		}
	}
	
	@Override
	public void addListener(Animator.AnimatorListener listener) {
		mListener  = listener;
		// Only one outside listener is kept; this class is registered once and forwards events, so
		// a second call replaces the first listener.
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
		// On a repeat only the evaluator's range moves forward; the animator's float values keep
		// the range set by start().
		if(mUsePrevDegree) {
			mDegree += mRotateDegree;
			mDegree %= 360;			
		}
		
		float startDegree = (float)mDegree;
		float endDegree = (float)(startDegree+mRotateDegree);
		
		mEvaluator.setValues(startDegree, endDegree);		
		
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
