/*
 * Turns pages by horizontal drag: touch input gives an offset from the down position, and
 * calculateRect splits the view into two screenshots built from the previous, current and next
 * page layer bitmaps, each with a source rect in page coordinates and a destination rect on
 * screen. drawAnimation paints both, with a shadow along the right one. On release getDirection
 * decides between turning and snapping back, and a ValueAnimator replays x positions through
 * calculateRect until onFinish. setCanvasInfo must precede setPageDoc, which derives the scale
 * from the canvas width, and setPageDoc must precede drawing.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.interpolator.QuintOut80;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

class SpenPageDragHandler {
	public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
	public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
	public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

	private static final String TAG = "SpenPageTurn";
	private static final float PAGE_TURN_TAP_THRESHOLD = 50;
	private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50;
	private static final int PAGE_TURN_ANIMATION_DURATION = 200;
	private static final int PAGE_ADD_ANIMATION_DURATION = 300;

	/**
	 * One half of the split view: the layer bitmaps to draw plus the page-space source rect and
	 * screen-space destination rect they share.
	 */
	private static class Screenshot {
		public ArrayList<Bitmap> layer;
		public Rect src;
		public Rect dst;

		public Screenshot() {
			src = new Rect();
			dst = new Rect();
		}

		/**
		 * Recycles the bitmaps of whichever layer list is currently assigned, which is one of the
		 * lists passed to setPageDoc.
		 */
		public void clean() {
			if(layer != null) {
				for(Bitmap bmp : layer) {
					if(bmp != null) {
						bmp.recycle();
					}
					this.src.setEmpty();
					this.dst.setEmpty();
					layer = null;
				}
			}
		}
	}

	private final Screenshot mLeftScreen;
	private final Screenshot mRightScreen;
	private SpenPageDoc mPageDoc;
	private SpenPageDoc mPrevPageDoc;
	private SpenPageDoc mNextPageDoc;
	private ArrayList<Bitmap> mCanvasLayer;
	private ArrayList<Bitmap> mPrevCanvasLayer;
	private ArrayList<Bitmap> mNextCanvasLayer;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mStartX;
	private int mStartY;
	private int mCanvasWidth;
	private int mCanvasHeight;
	private int mPanY;
	private float mDownX;
	/**
	 * Current drag offset from mDownX; positive means the finger moved right, towards the previous
	 * page.
	 */
	private float mDx = 0;
	private float mPrevX;
	/**
	 * Total absolute horizontal travel of the gesture, used only to tell a tap from a drag.
	 */
	private float mMoveSumX = 0;
	private int mPageWidth;
	private int mPageHeight;
	private float mRatio;
	private boolean mNeedAnimation;
	private Listener mListener = null;
	private boolean mWorking = false;
	private boolean mTap = false;
	private boolean mAnimating = false;
	/**
	 * Set for turns started by startAnimator(int); while set, touch input and setWorking(false, …)
	 * are ignored so the animation cannot be interrupted.
	 */
	private boolean mNoCancelAnimating = false;
	private ValueAnimator mAnimator = null;
	private Drawable mDrawableShadow;
	private Paint mBackPaint;

	public interface Listener {
		/**
		 * Called when the page started move.
		 */
		void onDrag();

		/**
		 * Called when the page update move.
		 */
		void onUpdate();

		/**
		 * Called when the page release move.
		 *
		 * @param direction
		 *          specifies page front or back move
		 */
		void onRelease(int direction);

		/**
		 * Called when the page finished move.
		 *
		 * @param direction
		 *
		 * specifies page front or back move
		 */
		void onFinish(int direction);
	}

	SpenPageDragHandler(Listener listener) {
		mListener = listener;
		mLeftScreen = new Screenshot();
		mRightScreen = new Screenshot();
	}

	public void setScreenResolution(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public void setCanvasInfo(int startX, int startY, int width, int height) {
		Log.d(TAG, "page drag: setCanvasInfo: x = " + startX + ", y = " + startY
				+ ", w = " + width + ", h = " + height);
		mStartX = startX;
		mStartY = startY;
		mCanvasWidth = width;
		mCanvasHeight = height;
	}

	public void setPanY(float y) {
		mPanY = (int) y;
	}

	public void setPageDoc(SpenPageDoc prevPageDoc, SpenPageDoc curPageDoc,
			SpenPageDoc nextPageDoc, ArrayList<Bitmap> prevCanvasLayer,
			ArrayList<Bitmap> canvasLayer, ArrayList<Bitmap> nextCanvasLayer) {
		mPrevPageDoc = prevPageDoc;
		mPageDoc = curPageDoc;
		mNextPageDoc = nextPageDoc;
		mPrevCanvasLayer = prevCanvasLayer;
		mCanvasLayer = canvasLayer;
		mNextCanvasLayer = nextCanvasLayer;

		mPageWidth = mPageDoc.getWidth();
		mPageHeight = mPageDoc.getHeight();
		// Page-to-canvas scale; e.g. canvas 1080 and page 1440 give 0.75, so a 2000-high page
		// becomes 1500 and replaces a 1400 canvas height, while a difference of 1 or less is left
		// alone as rounding.
		mRatio = (float) mCanvasWidth / mPageWidth;
		int height = (int) (mPageHeight * mRatio);
		if (height - mCanvasHeight > 1) {
			mCanvasHeight = height;
		}
		Log.d(TAG, "page drag: pageWidth = " + mPageWidth + ", pageHeight = "
				+ mPageHeight + ", ratio = " + mRatio);
	}

	public void setPaint(Paint paint) {
		mBackPaint = paint;
	}

	public void setDrawableShadow(Drawable d) {
		mDrawableShadow = d;
	}

	public boolean isWorking() {
		return mWorking;
	}

	public boolean isTap() {
		return mTap;
	}

	public boolean isNoCancelAnimating() {
		return mNoCancelAnimating;
	}

	/**
	 * Stopping cancels a running animator; cancel makes onAnimationCancel clear mAnimating first,
	 * so onAnimationEnd skips onFinish. With needUpdate the listener gets release and finish at
	 * once for the current offset.
	 */
	public void setWorking(boolean working, boolean needUpdate) {
		if (!working) {
			if (mNoCancelAnimating) {
				return;
			}
			if (mAnimating) {
				mAnimator.cancel();
			}
		}

		mWorking = working;
		if (needUpdate) {
			if(mListener != null) {
				int direction = getDirection(mDx);
				mListener.onRelease(direction);
				mListener.onFinish(direction);
			}
		}
		mDx = 0;
		mTap = false;
	}

	public void close() {
		if(mLeftScreen != null) {
			mLeftScreen.clean();
		}
		if(mRightScreen != null) {
			mRightScreen.clean();
		}
		mListener = null;
	}

	public void drawAnimation(Canvas canvas) {
		if (mPageDoc == null) {
			return;
		}

		if (mLeftScreen.layer == null || mRightScreen.layer == null) {
			Log.e(TAG, "page drag: screen is null. left = " + mLeftScreen.layer
					+ ", right = " + mRightScreen.layer);
			return;
		}

		// Fills the screen first when the canvas does not exactly cover it, so the uncovered
		// margins are painted with the background paint.
		if (mStartX != 0 || mStartY != 0 || mCanvasWidth != mScreenWidth || mCanvasHeight != mScreenHeight) {
			canvas.drawRect(new RectF(0, 0, mScreenWidth, mScreenHeight), mBackPaint);
		}

		for(Bitmap bmp : mLeftScreen.layer) {
			canvas.drawBitmap(bmp, mLeftScreen.src, mLeftScreen.dst, null);
		}

		for(Bitmap bmp : mRightScreen.layer) {
			canvas.drawBitmap(bmp, mRightScreen.src, mRightScreen.dst, null);
		}

		mDrawableShadow.setBounds(mRightScreen.dst);
		mDrawableShadow.draw(canvas);
	}

	public void onTouch(MotionEvent event, float panY) {
		mPanY = (int) panY;
		mNeedAnimation = false;

		if(mNoCancelAnimating) {
			mDx = 0;
			mTap = false;
			return;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (mAnimating) {
					// Grabbing a running animation keeps the current offset: mDownX is moved so
					// that x − mDownX still equals mDx, and mWorking stays true.
					mDownX = event.getX() - mDx;
					mAnimator.cancel();
				} else {
					mWorking = true;
					mMoveSumX = 0;
					mPrevX = mDownX = event.getX();
					mDx = 0;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mWorking) {
					float x = event.getX();
					mMoveSumX += Math.abs(x - mPrevX);
					mDx = x - mDownX;

					// Movement under 50 px in total counts as a tap and changes nothing on screen;
					// past that, every move reports onDrag and rebuilds the rects.
					if (mMoveSumX < PAGE_TURN_TAP_THRESHOLD
							&& mMoveSumX > -PAGE_TURN_TAP_THRESHOLD) {
						mTap = true;
						mPrevX = x;
					} else {
						mTap = false;
						if (mListener != null) {
							mListener.onDrag();
						}
						calculateRect(event.getX());
						mPrevX = x;
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger ends the drag immediately, reporting the direction of the
				// current offset without animating.
				setWorking(false, true);
				break;

			case MotionEvent.ACTION_UP:
				if (mWorking) {
					float x = event.getX();
					float dx = x - mDownX;
					// getDirection also sets mNeedAnimation, which the next line reads.
					int direction = getDirection(dx);
					if (mNeedAnimation) {
						mListener.onRelease(direction);
						startAnimator(direction, x, PAGE_TURN_ANIMATION_DURATION);
					} else {
						// A zero offset from mDownX lays out the current page over the full canvas
						// again.
						calculateRect(mDownX);
						mWorking = false;

						if (!mTap) {
							mListener.onRelease(direction);
							mListener.onFinish(direction);
						}
						mDx = 0;
					}
					mTap = false;
				}
				break;
		}
	}

	/**
	 * Turns a page programmatically: mDownX is placed at the edge the page slides from, so the
	 * animation starts at offset 0 and runs to a full canvas width.
	 */
	public void startAnimator(int direction) {
		switch(direction) {
			case PAGE_TRANSITION_EFFECT_LEFT:
				mDownX = 0;
				break;
			case PAGE_TRANSITION_EFFECT_RIGHT:
				mDownX = mStartX + mCanvasWidth;
				break;
			default:
				return;
		}

		mWorking = true;
		mNoCancelAnimating = true;
		if(mListener != null) {
			mListener.onRelease(direction);
		}
		startAnimator(direction, mDownX, PAGE_ADD_ANIMATION_DURATION);
	}

	private void calculateRect(float x) {
		float dx;

		dx = x - mDownX;
		// Clamped so a destination rect never extends more than one canvas width.
		if(dx < -mCanvasWidth) {
			dx = -mCanvasWidth;
		} else if(dx > mCanvasWidth) {
			dx = mCanvasWidth;
		}

		if (dx > 0) {
			mLeftScreen.layer = mPrevCanvasLayer;
			mRightScreen.layer = mCanvasLayer;
		} else if (dx < 0) {
			mLeftScreen.layer = mCanvasLayer;
			mRightScreen.layer = mNextCanvasLayer;
		} else {
			// At zero offset the pair is chosen by mDownX, matching the left-edge start that
			// startAnimator(int) sets for a previous-page turn.
			if (mDownX == 0) {
				mLeftScreen.layer = mPrevCanvasLayer;
				mRightScreen.layer = mCanvasLayer;
			} else {
				mLeftScreen.layer = mCanvasLayer;
				mRightScreen.layer = mNextCanvasLayer;
			}
		}

		// offset in page coordinates, used for the source rectangles
		float relativeDx = dx / mRatio;
		if (dx > 0) {
			if (mPrevPageDoc != null) {
				// E.g. ratio 0.75 and dx 150 give relativeDx 200: previous page x 1240–1440 is
				// drawn into the first 150 screen pixels and current page x 0–1240 into the rest,
				// for a 1440-wide page on a 1080 canvas.
				mLeftScreen.src.set(
						mPageWidth - (int) relativeDx,
						mPanY,
						mPageWidth,
						mPageHeight + mPanY);
				mLeftScreen.dst.set(
						mStartX,
						mStartY,
						(int) (mStartX + dx),
						mStartY + mCanvasHeight);

				mRightScreen.src.set(
						0,
						mPanY,
						mPageWidth - (int) relativeDx,
						mPageHeight + mPanY);
				mRightScreen.dst.set(
						(int) (mStartX + dx),
						mStartY,
						mStartX + mCanvasWidth,
						mStartY + mCanvasHeight);
			} else {
				// With no previous page the reference moves with the finger, so the current page
				// stays full-screen and the offset is measured afresh from here.
				mDownX = x;
				mLeftScreen.src.setEmpty();
				mLeftScreen.dst.setEmpty();
				mRightScreen.src.set(
						0,
						mPanY,
						mPageWidth,
						mPageHeight + mPanY);
				mRightScreen.dst.set(
						mStartX,
						mStartY,
						mStartX + mCanvasWidth,
						mStartY + mCanvasHeight);
			}
		} else if (dx < 0) {
			if (mNextPageDoc != null) {
				mLeftScreen.src.set(
						-(int) relativeDx,
						mPanY,
						mPageWidth,
						mPageHeight + mPanY);
				mLeftScreen.dst.set(
						mStartX,
						mStartY,
						mStartX + mCanvasWidth + (int) dx,
						mStartY + mCanvasHeight);

				mRightScreen.src.set(
						0,
						mPanY,
						-(int) relativeDx,
						mPageHeight + mPanY);
				mRightScreen.dst.set(
						mStartX + mCanvasWidth + (int) dx,
						mStartY,
						mStartX + mCanvasWidth,
						mStartY + mCanvasHeight);
			} else {
				// With no next page the reference follows the finger in the same way, keeping the
				// current page in place.
				mDownX = x;
				mLeftScreen.src.set(
						0,
						mPanY,
						mPageWidth,
						mPageHeight + mPanY);
				mLeftScreen.dst.set(
						mStartX,
						mStartY,
						mStartX + mCanvasWidth,
						mStartY + mCanvasHeight);
				mRightScreen.src.setEmpty();
				mRightScreen.dst.setEmpty();
			}
		} else {
			if (mDownX == 0) {
				mLeftScreen.src.setEmpty();
				mLeftScreen.dst.setEmpty();
				mRightScreen.src.set(
						0,
						mPanY,
						mPageWidth,
						mPageHeight + mPanY);
				mRightScreen.dst.set(
						mStartX,
						mStartY,
						mStartX + mCanvasWidth,
						mStartY + mCanvasHeight);
			} else {
				mLeftScreen.src.set(
						0,
						mPanY,
						mPageWidth,
						mPageHeight + mPanY);
				mLeftScreen.dst.set(
						mStartX,
						mStartY,
						mStartX + mCanvasWidth,
						mStartY + mCanvasHeight);
				mRightScreen.src.setEmpty();
				mRightScreen.dst.setEmpty();
			}
		}
	}

	private void startAnimator(final int direction, float startX, int duration) {
		float endX;
		float dx = startX - mDownX;

		switch (direction) {
			case PAGE_TRANSITION_EFFECT_LEFT:
				// Final offsets are +canvas width for LEFT, −canvas width for RIGHT and 0 for
				// NONE, which snaps back to mDownX.
				endX = mCanvasWidth + mDownX;
				break;
			case PAGE_TRANSITION_EFFECT_RIGHT:
				endX = mDownX - mCanvasWidth;
				break;
			case PAGE_TRANSITION_EFFECT_NONE:
				endX = startX - dx;
				break;
			default:
				endX = 0.0f;
				break;
		}
		mAnimator = ValueAnimator.ofFloat(startX, endX);

		mAnimator.setInterpolator(new QuintOut80());
		mAnimator.setDuration(duration);

		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float x = (Float) animation.getAnimatedValue();
				calculateRect(x);

				// Kept in step with the animated position so a touch that grabs the animation
				// resumes from here.
				mDx = x - mDownX;

				if (mListener != null) {
					mListener.onUpdate();
				}
			}
		});
		mAnimator.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				mAnimating = true;
			}

			public void onAnimationRepeat(Animator animation) {
			}

			public void onAnimationEnd(Animator animation) {
				// False after a cancel, so only a natural end clears working state and reports
				// onFinish; the no-cancel flag is cleared on every end.
				if (mAnimating) {
					mWorking = false;
					mAnimating = false;

					if (mListener != null) {
						mListener.onFinish(direction);
					}
					mDx = 0;
				}
				mNoCancelAnimating = false;
			}

			public void onAnimationCancel(Animator animation) {
				mAnimating = false;
			}
		});
		mAnimator.start();
	}

	/**
	 * Full-width drags turn without animating; past an eighth of the width a turn animates if the
	 * neighbour exists; otherwise the page snaps back, animated only beyond 50 px. For width 1080
	 * (eighth 135): dx 200 with a previous page → LEFT animated, dx 100 → NONE animated, dx 30 →
	 * NONE at once.
	 */
	private int getDirection(float dx) {
		int direction;

		if (dx >= mCanvasWidth) {
			direction = PAGE_TRANSITION_EFFECT_LEFT;
			mNeedAnimation = false;
		} else if (dx <= -mCanvasWidth) {
			direction = PAGE_TRANSITION_EFFECT_RIGHT;
			mNeedAnimation = false;
		} else if (dx == 0) {
			direction = PAGE_TRANSITION_EFFECT_NONE;
			mNeedAnimation = false;
		} else {
			if (dx > mCanvasWidth / 8) {
				if (mPrevPageDoc != null) {
					direction = PAGE_TRANSITION_EFFECT_LEFT;
					mNeedAnimation = true;
				} else {
					direction = PAGE_TRANSITION_EFFECT_NONE;
					mNeedAnimation = false;
				}
			} else if (dx < -mCanvasWidth / 8) {
				if (mNextPageDoc != null) {
					direction = PAGE_TRANSITION_EFFECT_RIGHT;
					mNeedAnimation = true;
				} else {
					direction = PAGE_TRANSITION_EFFECT_NONE;
					mNeedAnimation = false;
				}
			} else {
				direction = PAGE_TRANSITION_EFFECT_NONE;
				if (dx > PAGE_TURN_ANIMATION_THRESHOLD
						|| dx < -PAGE_TURN_ANIMATION_THRESHOLD) {
					mNeedAnimation = true;
				} else {
					mNeedAnimation = false;
				}
			}
		}

		return direction;
	}
}
