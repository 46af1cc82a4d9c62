/*
 * Morphs a working document through a list of key documents by building one AnimatorSet of
 * ValueAnimators the first time start() runs. start() walks the working object tree alongside the
 * matching objects of each key document, going into groups child by child by index. Each path gets
 * animators for its fill, stroke and stroke-width attributes, plus one animator for its points
 * whose evaluator is chosen by mEvaluator. Every animator takes its duration, interpolator, repeat
 * settings and start delay from fields, so these must be set before the first start(). After that,
 * setDuration and addListener are the only setters that reach the existing set. Rotation
 * evaluators first rotate clones of the key documents about the point at half the working
 * document's width and height.
 */
package com.samsung.android.spr.animation.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.samsung.android.spr.animation.translator.SprMatrixTransformer;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeBase;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeStrokeWidth;
import com.samsung.android.spr.drawable.document.shape.SprObjectBase;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeGroup;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapePath;

import java.util.ArrayList;

public class SprMorphingAnimator extends Animator {
	public static final int EVALUATOR_NONE = 0;
	/**
	 * The evaluator values are multiples of 256 and are compared with >=, so their order matters.
	 * Every value from 256 up morphs only between the first and last key objects. Values from 1280
	 * up, the rotations, also pre-rotate the documents in start().
	 */
	public static final int EVALUATOR_FLIP_VERTICAL_CW = EVALUATOR_NONE+256;
	public static final int EVALUATOR_FLIP_VERTICAL_CCW = EVALUATOR_NONE+512;
	public static final int EVALUATOR_FLIP_HORIZONTAL_CW = EVALUATOR_NONE+768;
	public static final int EVALUATOR_FLIP_HORIZONTAL_CCW = EVALUATOR_NONE+1024;
	public static final int EVALUATOR_ROTATE_CW_90 = EVALUATOR_NONE+1280;
	public static final int EVALUATOR_ROTATE_CW_180 = EVALUATOR_NONE+1536;
	public static final int EVALUATOR_ROTATE_CCW_90 = EVALUATOR_NONE+1792;
	public static final int EVALUATOR_ROTATE_CCW_180 = EVALUATOR_NONE+2048;
	
	public static final int RESTART = ValueAnimator.RESTART;
	public static final int REVERSE = ValueAnimator.REVERSE;
	public static final int INFINITE = ValueAnimator.INFINITE;
	
	public static final int OBJECTEFFECT_NONE = 0;
	public static final int OBJECTEFFECT_SEQUENCE = 1;
	
	/**
	 * Half the duration is divided among a group's children as the gap between their start times.
	 * For example, a duration of 1000 over 4 children gives a gap of 500 / 4 = 125.
	 */
	private static final float OBJECT_START_MAX_GAP = 0.5f;
	
	private TimeInterpolator mInterpolator;
	private int mEvaluator = EVALUATOR_NONE;
	
	private boolean mSequential = false;
	private long mStartDelay;
	private long mDuration;
	private int mRepeatCount;
	private int mRepeatMode;
	
	/**
	 * These fields are shared across the recursion. The gap is rewritten by the most recently
	 * entered group. The sequence counter is reset in start() and counts paths across the whole
	 * tree.
	 */
	private long mObjectGap;
	private int mObjectSequence;	
	
	private Animator.AnimatorListener mAnimatorListener;		
	private ArrayList<SprDocument> mDocs;
	private final SprDocument mWorkDoc;	
	/**
	 * Holds one keyframe time per key document, in document order. When null, the key values are
	 * spaced evenly.
	 */
	private float[] mFrameFraction;
	private AnimatorSet mAnimatorSet;
	private AnimatorSet.Builder mBuilder;
	
	public static final int PATHEFFECT_NONE = 0;
	public static final int PATHEFFECT_LINEAR = 1;
	public static final int PATHEFFECT_BOUNCE = 2;
	public static final int PATHEFFECT_ACCELERATE = 3;	
	public static final int PATHEFFECT_DECELERATE = 4;
	public static final int PATHEFFECT_ACCELERATEDECELERATE = 5;
	public static final int PATHEFFECT_ANTICIPATE = 6;
	public static final int PATHEFFECT_OVERSHOOT = 7;
	public static final int PATHEFFECT_ANTICIPATEOVERSHOOT = 8;
	public static final int PATHEFFECT_BEND = 10;
	public static final int PATHEFFECT_WIGGLE = 11;
	public static final int PATHEFFECT_BOOM = 12;	
	
	/**
	 * docs may be null here; the four-argument constructor relies on that and fills the list
	 * afterwards.
	 */
	public SprMorphingAnimator(SprDocument workDoc, ArrayList<SprDocument> docs, long duration) {
		mRepeatCount = 0;
		mRepeatMode = RESTART;
		mWorkDoc = workDoc;
		mDuration = duration;
		
		setEvaluator(EVALUATOR_NONE);
		setDocuments(docs);
	}
	
	public SprMorphingAnimator(SprDocument workDoc, SprDocument startDoc, SprDocument endDoc, long duration) {
		// Passes null for the list and then replaces it with a two-element list of the start and
		// end documents.
		this(workDoc, null, duration);

		mDocs = new ArrayList<SprDocument>();
		mDocs.add(startDoc);
		mDocs.add(endDoc);
	}
	
	public void setDocuments(ArrayList<SprDocument> docs) {
		mDocs = docs;
	}
	
	public void setFrameFraction(float... values) {
		mFrameFraction = values;
	}

	/**
	 * Expects every entry of objects to have the same structure as workObj. Group children are
	 * paired by index and cast without checks, and objects must stay in key document order. Types
	 * other than group and path get no animator.
	 */
	private void createObjectAnimator(SprObjectBase workObj, ArrayList<SprObjectBase> objects) {
		switch(workObj.mType) {
		case SprObjectBase.TYPE_GROUP: {
			SprObjectShapeGroup groupObject = (SprObjectShapeGroup)workObj;
			
			// The duration is multiplied by a float, so the division is done in floating point and
			// then truncated to a long.
			mObjectGap = (long)((mDuration * OBJECT_START_MAX_GAP) / groupObject.getObjectCount());
			
			int n = groupObject.getObjectCount();
			for(int i=0; i<n; i++) {
				// Collects the i-th child of each key group, keeping document order, so the
				// recursion sees one list per child position.
				ArrayList<SprObjectBase> subObjects = new ArrayList<SprObjectBase>();
				for(SprObjectBase object:objects) {
					subObjects.add(((SprObjectShapeGroup)object).getObject(i));
				}
				createObjectAnimator(groupObject.getObject(i), subObjects);				
			}
			break;
		}
		case SprObjectBase.TYPE_PATH: {
			createAttributeAnimator(workObj, objects);
			
			SprObjectShapePath workPath = (SprObjectShapePath)workObj;
			ValueAnimator pointAni = new ValueAnimator();
			// Passes all key paths as values; setObjectValues decides whether all of them,
			// keyframes, or only the first and last are used.
			setObjectValues(pointAni, objects.toArray());
						
			if(mEvaluator == EVALUATOR_FLIP_VERTICAL_CW) {
				pointAni.setEvaluator(new SprAnimationPathFlipEvaluator(workPath, mWorkDoc.mLeft, mWorkDoc.mTop, 
						mWorkDoc.mRight, mWorkDoc.mBottom, SprAnimationPathFlipEvaluator.TYPE_VERTICAL_CW));
			}
			else if(mEvaluator == EVALUATOR_FLIP_VERTICAL_CCW) {
				pointAni.setEvaluator(new SprAnimationPathFlipEvaluator(workPath, mWorkDoc.mLeft, mWorkDoc.mTop, 
					mWorkDoc.mRight, mWorkDoc.mBottom, SprAnimationPathFlipEvaluator.TYPE_VERTICAL_CCW));
			}
			else if(mEvaluator == EVALUATOR_FLIP_HORIZONTAL_CW) {
				pointAni.setEvaluator(new SprAnimationPathFlipEvaluator(workPath, mWorkDoc.mLeft, mWorkDoc.mTop, 
					mWorkDoc.mRight, mWorkDoc.mBottom, SprAnimationPathFlipEvaluator.TYPE_HORIZONTAL_CW));
			}
			else if(mEvaluator == EVALUATOR_FLIP_HORIZONTAL_CCW) {
				pointAni.setEvaluator(new SprAnimationPathFlipEvaluator(workPath, mWorkDoc.mLeft, mWorkDoc.mTop, 
					mWorkDoc.mRight, mWorkDoc.mBottom, SprAnimationPathFlipEvaluator.TYPE_HORIZONTAL_CCW));
			}
			else if(mEvaluator == EVALUATOR_ROTATE_CW_90) {
				// All four rotations pivot at half the working document's width and height. This
				// matches the pivot used by rotateObjects.
				pointAni.setEvaluator(new SprAnimationPathRotateEvaluator(workPath, (mWorkDoc.mRight-mWorkDoc.mLeft)/2.0f, (mWorkDoc.mBottom-mWorkDoc.mTop)/2.0f, SprAnimationPathRotateEvaluator.CW_90));
			}
			else if(mEvaluator == EVALUATOR_ROTATE_CW_180) {
				pointAni.setEvaluator(new SprAnimationPathRotateEvaluator(workPath, (mWorkDoc.mRight-mWorkDoc.mLeft)/2.0f, (mWorkDoc.mBottom-mWorkDoc.mTop)/2.0f, SprAnimationPathRotateEvaluator.CW_180));
			}
			else if(mEvaluator == EVALUATOR_ROTATE_CCW_90) {
				pointAni.setEvaluator(new SprAnimationPathRotateEvaluator(workPath, (mWorkDoc.mRight-mWorkDoc.mLeft)/2.0f, (mWorkDoc.mBottom-mWorkDoc.mTop)/2.0f, SprAnimationPathRotateEvaluator.CCW_90));
			}
			else if(mEvaluator == EVALUATOR_ROTATE_CCW_180) {
				pointAni.setEvaluator(new SprAnimationPathRotateEvaluator(workPath, (mWorkDoc.mRight-mWorkDoc.mLeft)/2.0f, (mWorkDoc.mBottom-mWorkDoc.mTop)/2.0f, SprAnimationPathRotateEvaluator.CCW_180));
			}			
			else {			
				// The default evaluator morphs point by point through every key path.
				pointAni.setEvaluator(new SprAnimationPathEvaluator(workPath));
				
				SprObjectShapePath startPath = (SprObjectShapePath)objects.get(0);
				// Only the default evaluator skips a path whose shapes match in every key object,
				// and it does so after attribute animators were already added for it, so colors and
				// stroke widths still animate.
				boolean isSamePath = true;
				for(SprObjectBase object:objects) {
					isSamePath = isSamePath && isSameObjectPath(startPath, (SprObjectShapePath)object);
				}
				if(isSamePath) {
					// The break leaves the switch, so pointAni is never added to the set.
					break;
				}
			}
			
			// In sequential mode each path's point animator starts later by its place in the
			// order. For example, with a start delay of 0 and a gap of 125, the third path
			// (sequence 2) starts at 250. Attribute animators keep the plain mStartDelay.
			long startDelay = mStartDelay;
			if(mSequential) {
				startDelay += mObjectGap * mObjectSequence;				
				mObjectSequence++;
			}
			
			pointAni.setDuration(mDuration);
			pointAni.setInterpolator(mInterpolator);
			pointAni.setStartDelay(startDelay);
			
			addAnimator(pointAni);
			break;
		}
		default: {
			break;
		}			
		}
	}

	/**
	 * Compares entries by index up to path1's length only, using exact float equality. path2 must
	 * have at least that many entries, and any extra entries in path2 are not checked.
	 */
	private boolean isSameObjectPath(SprObjectShapePath path1, SprObjectShapePath path2) {
		int size = path1.mPathInfoList.size();
		
		for(int i=0; i<size; i++) {
			SprObjectShapePath.PathInfo info1 = path1.mPathInfoList.get(i);
			SprObjectShapePath.PathInfo info2 = path2.mPathInfoList.get(i);
			if(info1.type != info2.type) {
				return false;
			}
			
			if(info1.x != info2.x || 
					info1.x1 != info2.x1 || info1.x2 != info2.x2 || 
					info1.y != info2.y || 
					info1.y1 != info2.y1 || info1.y2 != info2.y2) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Pairs the working object's attribute i with attribute i of each key object, so all of them
	 * must list their attributes in the same order. Each fill, stroke or stroke-width attribute
	 * gets its own ValueAnimator; all other attribute types are skipped.
	 */
	private void createAttributeAnimator(SprObjectBase workObj, ArrayList<SprObjectBase> objects) {
		ArrayList<SprAttributeBase> workAttributeList = workObj.mAttributeList;
		int size = workAttributeList.size();
		
		for(int i=0; i<size; i++) {
			SprAttributeBase workAttribute = workAttributeList.get(i);
			
			ValueAnimator ani = new ValueAnimator();
			ArrayList<Object> objectValues = new ArrayList<Object>();			
			
			boolean isAttributeAnimationEnable = false;
			
			switch(workAttribute.mType) {
			// color attributes
			case SprAttributeBase.TYPE_FILL:
			case SprAttributeBase.TYPE_STROKE: {
				isAttributeAnimationEnable = true;
				// The unchanged-color shortcut only applies to exactly three key objects, all of
				// the same plain color; any other count always animates the color.
				if(objects.size() == 3) {
					SprAttributeColor c1 = (SprAttributeColor)objects.get(0).mAttributeList.get(i);
					SprAttributeColor cm = (SprAttributeColor)objects.get(1).mAttributeList.get(i);
					SprAttributeColor c2 = (SprAttributeColor)objects.get(2).mAttributeList.get(i);
					if(c1.gradient == null && cm.gradient == null && c2.gradient == null && c1.color == cm.color && c1.color == c2.color) {
						isAttributeAnimationEnable = false;
					}
				}
				
				if(isAttributeAnimationEnable) {
					for(SprObjectBase object:objects) {
						objectValues.add(object.mAttributeList.get(i));
					}
					
					ani.setObjectValues(objectValues.toArray());
					ani.setEvaluator(new SprAnimationColorEvaluator((SprAttributeColor)workAttribute, workObj));
					ani.setDuration(mDuration);
					ani.setInterpolator(mInterpolator);
					ani.setStartDelay(mStartDelay);
					
					addAnimator(ani);
				}
				break;
			}
			// Stroke widths have no unchanged-value shortcut and always get an animator.
			case SprAttributeBase.TYPE_STROKE_WIDTH: {
				for(SprObjectBase object:objects) {
					objectValues.add(object.mAttributeList.get(i));
				}
				
				ani.setObjectValues(objectValues.toArray());
				ani.setEvaluator(new SprAnimationStrokeWidthEvaluator((SprAttributeStrokeWidth)workAttribute));
				ani.setDuration(mDuration);
				ani.setInterpolator(mInterpolator);
				ani.setStartDelay(mStartDelay);
				
				addAnimator(ani);
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * The first animator creates the set through play(); every later one is joined with with().
	 * All of them therefore start together and differ only by their own start delays. Repeat count
	 * and mode are applied to each child, not to the set.
	 */
	private void addAnimator(ValueAnimator ani) {
		ani.setRepeatCount(mRepeatCount);
		ani.setRepeatMode(mRepeatMode);
		
		if(mAnimatorSet == null) {
			mAnimatorSet = new AnimatorSet();
			// Only the listener set before the set is built is attached here, if any; later ones
			// are attached by addListener.
			if(mAnimatorListener != null) {
				mAnimatorSet.addListener(mAnimatorListener);
			}
			mBuilder = mAnimatorSet.play(ani);
		}
		else {
			mBuilder.with(ani);
		}		
	}
	
	private void setObjectValues(ValueAnimator ani, Object... objects) {
		// Flip and rotate evaluators morph only between the first and last values, so frame
		// fractions and middle documents are ignored for them.
		if(mEvaluator >= EVALUATOR_FLIP_VERTICAL_CW) {
			ani.setObjectValues(objects[0], objects[objects.length-1]);			
		}
		else if(mFrameFraction != null) {			
			ArrayList<Keyframe> keyframes = new ArrayList<Keyframe>();
			
			for(int i=0; i<objects.length; i++) {
				// mFrameFraction needs at least as many entries as there are key objects, in
				// ascending order from 0 to 1, as keyframe times.
				keyframes.add(Keyframe.ofObject(mFrameFraction[i], objects[i]));
			}
			ani.setValues(PropertyValuesHolder.ofKeyframe("", keyframes.toArray(new Keyframe[0])));
		}
		else {
			ani.setObjectValues(objects);
		}
	}
	
	/**
	 * Returns rotated clones, leaving mDocs untouched. Each clone is turned by the base angle
	 * times its fraction. For example, CW_90 with three documents and no fractions gives fractions
	 * 0, 0.5 and 1, so the angles are 0, -45 and -90 degrees.
	 */
	private ArrayList<SprDocument> rotateObjects() {
		ArrayList<SprDocument> newDocs = new ArrayList<SprDocument>();
		// Clockwise turns use negative angles and counter-clockwise turns use positive ones. This
		// method is called only for the four rotation evaluators.
		float degree = -180.0f;
		float fraction;
		
		if(mEvaluator == EVALUATOR_ROTATE_CW_90) {
			degree *= 0.5;
		}
		else if(mEvaluator == EVALUATOR_ROTATE_CW_180) {
			// keep -180 degrees
		}
		else if(mEvaluator == EVALUATOR_ROTATE_CCW_90) {
			degree *= -0.5;
		}
		else if(mEvaluator == EVALUATOR_ROTATE_CCW_180) {
			degree *= -1.0;
		}
		
		int size = mDocs.size();
		for(int i=0; i<size; i++) {
			SprDocument doc;
			try {
				doc = mDocs.get(i).clone();
				if(mFrameFraction != null) {
					fraction = mFrameFraction[i];
				}
				else {
					// Without frame fractions the documents are spread evenly from 0 to 1, as
					// the converter's rates are.
					fraction = (float)i / (size-1);
				}
				
				SprMatrixTransformer matrix = new SprMatrixTransformer();
				matrix.postRotate(degree*fraction, (mWorkDoc.mRight-mWorkDoc.mLeft)/2.0f, (mWorkDoc.mBottom-mWorkDoc.mTop)/2.0f);
				matrix.mapDocument(doc);
				
				newDocs.add(doc);
			} catch (CloneNotSupportedException e) {
				// A document that cannot be cloned is left out, so the returned list can be
				// shorter than mDocs.
				e.printStackTrace();
			}
		}
		
		return newDocs;
	}
	
	@Override
	public long getStartDelay() {
		return mStartDelay;
	}

	@Override
	public void setStartDelay(long startDelay) {
		mStartDelay = startDelay;
	}

	@Override
	public long getDuration() {
		return mDuration;
	}

	@Override
	public SprMorphingAnimator setDuration(long duration) {
		mDuration = duration;
		
		if(mAnimatorSet != null) {
			mAnimatorSet.setDuration(duration);
		}
		
		return this;
	}	

	@Override
	public TimeInterpolator getInterpolator() {
		return mInterpolator;
	}

	@Override
	public void setInterpolator(TimeInterpolator value) {
		// Stored only. It affects the animators built by the first start() and has no effect after
		// that.
		mInterpolator = value;
	}

	@Override
	public boolean isRunning() {
		if(mAnimatorSet != null) {
			return mAnimatorSet.isRunning();
		}
		
		return false;
	}

	@Override
	public void start() {
		if(mAnimatorSet == null) {
			ArrayList<SprDocument> newDocs;
			
			if(mEvaluator >= EVALUATOR_ROTATE_CW_90) {
				newDocs = rotateObjects();
			}
			else {
				newDocs = mDocs;
			}
			
			ArrayList<SprObjectBase> objects = new ArrayList<SprObjectBase>();
			for(SprDocument doc : newDocs) {
				objects.add(doc.getObject());
			}
			
			// Resets the counter before the walk so the first path in sequential mode gets no
			// extra delay.
			mObjectSequence = 0;
			createObjectAnimator(mWorkDoc.getObject(), objects);
		}
		
		// The set is still null when no animator was created, for example when a single path has
		// unchanged points and no attributes. In that case start() does nothing and no listener is
		// called.
		if(mAnimatorSet != null) {
			mAnimatorSet.start();
		}
	}

	@Override
	public void end() {
		if(mAnimatorSet != null) {
			mAnimatorSet.end();
		}
	}
	
	@Override
	public void pause() {
		// Pauses this animator's own state and the inner set together; resume() mirrors this.
		super.pause();
		if(mAnimatorSet != null) {
			mAnimatorSet.pause();
		}
	}
	
	@Override
	public boolean isPaused() {
		boolean ret = false;
		
		if(mAnimatorSet != null) {
			ret = mAnimatorSet.isPaused();
		}
		
		return ret;
	}
	
	@Override
	public void resume() {
		super.resume();
		if(mAnimatorSet != null) {
			mAnimatorSet.resume();
		}
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}	
	
	public void setEvaluator(int evaluator) {
		// Takes one of the EVALUATOR_ constants. It is read only when the set is built.
		mEvaluator = evaluator;
	}
	
	public void setSequentialMode(boolean isSequential) {
		// Staggers only the point animators of paths; attribute animators stay unstaggered.
		mSequential = isSequential;
	}
	
	@Override
	public void addListener(Animator.AnimatorListener listener) {
		// Before the set exists, only the most recent listener is kept and then attached when the
		// set is built. After that, every call adds to the set, so listeners accumulate there.
		mAnimatorListener  = listener;
		
		if(mAnimatorSet != null) {
			mAnimatorSet.addListener(mAnimatorListener);
		}
	}

	public void setRepeatCount(int count) {
		// Copied onto each child animator when it is added to the set.
		mRepeatCount = count;
	}

	public void setRepeatMode(int mode) {
		mRepeatMode  = mode;
	}
	
	@Override
	public void reverse() {
		// Reverses the whole set, so its listeners fire as on start(). Before the first start() the
		// set does not exist yet and nothing is reversed.
		if(mAnimatorSet != null) {
			mAnimatorSet.reverse();
		}
	}

}
