/*
 * Animates a translation of an SprDocument. The animator's only object value is a mutable
 * TranslateFactor, and the evaluator built from the source and animation documents gets the same
 * dx/dy, so each frame comes from that evaluator. The setters update the evaluator directly, and
 * start() syncs both again and can chain on from the last offset. Listener events pass through
 * this object to one stored listener.
 */
package com.samsung.android.spr.animation.animator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.samsung.android.spr.drawable.document.SprDocument;

public class SprTranslateAnimator extends ValueAnimator implements Animator.AnimatorListener {
	private final SprAnimationPathTranslateEvaluator mEvaluator;
	private final SprAnimationPathTranslateEvaluator.TranslateFactor mTranslate;
	private final SprDocument mSrcDocument;
	private SprDocument mAnimationDocument = null;
	private AnimatorListener mListener;
	/**
	 * When true, each start() begins from the current offset and doubles the target; it is false
	 * until setUsePrevValue is called.
	 */
	private boolean mUsePrevValue;
	
	public SprTranslateAnimator(SprDocument src, SprDocument animation, float dx, float dy, long duration) {
		mSrcDocument = src;
		mAnimationDocument = animation;
		mTranslate = new SprAnimationPathTranslateEvaluator.TranslateFactor(dx, dy);
				
		// The evaluator holds both documents and the start and target offsets, so the frame output
		// depends on it rather than on mTranslate alone.
		mEvaluator = new SprAnimationPathTranslateEvaluator(mSrcDocument, mAnimationDocument);
		mEvaluator.setTranslate(mTranslate.dx, mTranslate.dy);

		setInterpolator(new LinearInterpolator());
		setDuration(duration);
		setObjectValues(mTranslate);
		setEvaluator(mEvaluator);
	}

	public void start() {
		// Chains runs: with dx=10 the evaluator starts at 10 and the target becomes 20, and a
		// further start() goes from 20 to 40.
		if(mUsePrevValue == true) {
			mEvaluator.setStartTranslate(mTranslate.dx, mTranslate.dy);
			mTranslate.dx = mTranslate.dx + mTranslate.dx;
			mTranslate.dy = mTranslate.dy + mTranslate.dy;
        }
		// Reset so the animator's value reflects any setTranslate call or doubling made since
		// construction.
		setObjectValues(mTranslate);
        if (mEvaluator != null) {
        	mEvaluator.setTranslate(mTranslate.dx, mTranslate.dy);
        }
		super.start();
	}
	
	public void setStartTranslate(float dx, float dy) {
		if (mEvaluator != null) {
			mEvaluator.setStartTranslate(dx, dy);
        }
	}
	
	public void setTranslate(float dx, float dy) {
        if (mEvaluator != null) {
        	mTranslate.dx = dx;
        	mTranslate.dy = dy;
        	mEvaluator.setTranslate(dx, dy);
        }
	}

	public void setUsePrevValue(boolean use) {
		mUsePrevValue = use;
	}
	
	/**
	 * Only the latest listener is kept, and it receives start, end, cancel and repeat.
	 */
	public void addListener(AnimatorListener listener) {
		mListener = listener;
		// Removing first keeps this object registered only once, so repeated addListener calls
		// don't forward each event twice.
		super.removeListener(this);
		super.addListener(this);
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		if (mListener != null) {
			mListener.onAnimationCancel(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (mListener != null) {
			mListener.onAnimationEnd(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		if (mListener != null) {
			mListener.onAnimationRepeat(animation);
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if (mListener != null) {
			mListener.onAnimationStart(animation);
		}
	}
}
