package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.samsung.android.spr.animation.animator.SprMorphingAnimator;
import com.samsung.android.spr.animation.converter.SprDocumentConverter;
import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

import java.util.ArrayList;

/**
 * Morphs one document into another through intermediate documents built by SprDocumentConverter;
 * the first and last documents in the list are drawn while idle.
 */
public class SprMorphingAnimationDrawable extends SprAbsAnimationDrawable {
    public static final int OPTION_SEQUENTIAL_MODE = 1;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_INTERMEDIATE_DOT = 1;          // dot for intermediate documents
    public static final int TYPE_INTERMEDIATE_MULTIDOT= 2;      // multi dot for intermediate documents
    public static final int TYPE_INTERMEDIATE_CIRCLE = 3;
    public static final int TYPE_INTERMEDIATE_HORIZONTAL_LINE = 4;
    public static final int TYPE_INTERMEDIATE_VERTICAL_LINE = 5;
    /**
     * Flip and rotate types occupy bits from 8 upward so they never overlap the intermediate shape
     * types 0 to 5.
     */
    public static final int TYPE_FLIP_VERTICAL_CW = 1 << 8;     // 256
    public static final int TYPE_FLIP_VERTICAL_CCW = 2 << 8;    // 512
    public static final int TYPE_FLIP_HORIZONTAL_CW = 3 << 8;   // 768
    public static final int TYPE_FLIP_HORIZONTAL_CCW = 4 << 8;  // 1024
    public static final int TYPE_ROTATE_CW_90 = 5 << 8;         // 1280
    public static final int TYPE_ROTATE_CW_180 = 6 << 8;        // 1536
    public static final int TYPE_ROTATE_CCW_90 = 7 << 8;        // 1792
    public static final int TYPE_ROTATE_CCW_180 = 8 << 8;       // 2048

    private final SprDocumentConverter mSVFDocumentConverter;
    private final ArrayList<SprDocument> mDocumentList;

    /**
     * Passed to the animator by the constructor and by setOption(OPTION_SEQUENTIAL_MODE); it takes
     * effect when the animator builds its animators on the first start().
     */
    private boolean bSequential = false;

    private SprDocument mDrawingDocument;

    // while not running, whether the first (true) or the last document of the list is drawn
    private boolean mfirst = true;
    /**
     * Makes the first running frame clear mfirst, so after the animation ends the last document is
     * drawn instead of the first.
     */
    private boolean isFirstDraw = true;
    private final int mAnimationType;


    public SprMorphingAnimationDrawable(SprDrawable svfDrawableSource,
                                        SprDrawable svfDrawableDestination,
                                        int nAnimationType) {
        this (svfDrawableSource, svfDrawableDestination, nAnimationType, false);
    }

    public SprMorphingAnimationDrawable(SprDrawable svfDrawableSource,
                                        SprDrawable svfDrawableDestination,
                                        int nAnimationType,
                                        boolean flagRotateAlign) {
        super();

        mAnimationType = nAnimationType;

        // prepare intermediate document and animation document
        mSVFDocumentConverter = new SprDocumentConverter(svfDrawableSource.getDocument(),
                                                         svfDrawableDestination.getDocument(),
                                                         nAnimationType, flagRotateAlign);
        mDocumentList = mSVFDocumentConverter.getDocumentList();
        mAnimationDocument = mSVFDocumentConverter.getAnimationDocument();

        // Receives mDuration as it stands at construction; this class does not override
        // setDuration, so later duration changes are handled only by the base class.
        mAnimator = new SprMorphingAnimator(mAnimationDocument, mDocumentList, mDuration);
        //register an animator listener
        mAnimator.addListener(new OnAnimatorListener());
        mAnimator.addPauseListener(new OnAnimatorPauseListener());


        ((SprMorphingAnimator) mAnimator).setFrameFraction(mSVFDocumentConverter.getDocumentRate());

        mNinePatch = mAnimationDocument.isNinePatch();

        // Values of 256 and above (1 << 8) select a flip or rotate evaluator; intermediate shape
        // types 1 to 5 leave the default evaluator.
        if (nAnimationType >= TYPE_FLIP_VERTICAL_CW) {
            ((SprMorphingAnimator)mAnimator).setEvaluator(nAnimationType);
        }

        ((SprMorphingAnimator)mAnimator).setSequentialMode(bSequential);
    }


    /*!
    @brief Constructor to create SprMorphingAnimationDrawable from resources.
    @param res a resource
    @param source a resource id of the reformatted vector file(.svf file).
    @param destination a resource id of the reformatted vector file(.svf file).
    @param animationType morphing animation type(set from TYPE_INTERMEDIATE_DOT~TYPE_ROTATE_CCW_180). 1, 2, 3, 4, 5 or 256~2048
     */
    public SprMorphingAnimationDrawable(Resources res, int source, int destination,
                                        int animationType) {
        this(res, source, destination, animationType, false);
    }


    /*!
    @brief Constructor to create SprMorphingAnimationDrawable from resources.
    @param res a resource
    @param source a resource id of the reformatted vector file(.svf file).
    @param destination a resource id of the reformatted vector file(.svf file).
    @param animationType morphing animation type(set from TYPE_INTERMEDIATE_DOT~TYPE_ROTATE_CCW_180). 1, 2, 3, 4, 5 or 256~2048
    @param flagAlignRotation flag passed to the document converter
     */
    public SprMorphingAnimationDrawable(Resources res, int source, int destination,
                                        int animationType, boolean flagAlignRotation) {
        this(SprDrawable.createFromResourceStreamForAnimation(res, source),
             SprDrawable.createFromResourceStreamForAnimation(res, destination),
             animationType, flagAlignRotation);
    }

    @Override
    protected void drawRenderer(Canvas canvas, int width, int height) {
        // mDrawingDocument is set in draw() before super.draw(), so these renderer hooks must only
        // be reached through draw().
        SprRendererFactory.getInstance().draw(canvas, mDrawingDocument, mDrawingDocument.isNinePatch(), mDrawingDocument.mDensity, width, height);
    }

    @Override
    protected void predrawRenderer(Canvas canvas, int width, int height) {
        SprRendererFactory.getInstance().preDraw(mDrawingDocument, mPaint, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // Idle drawing picks the first or last document according to mfirst; this requires a
        // non-empty document list, otherwise get() throws.
        if(isRunning() == false) {
            if(mfirst == true)
                mDrawingDocument = mDocumentList.get(0);
            else
                mDrawingDocument = mDocumentList.get(mDocumentList.size()-1);
            // Forces a redraw because the drawn document may have switched since the last frame.
            mViewDirty = true;
        } else {
            mDrawingDocument = mAnimationDocument;
            if(isFirstDraw == true) {
                mfirst = false;
                mViewDirty = true;
                isFirstDraw = false;
            }
        }

        super.draw(canvas);
    }

    /*!
    @brief Defines the type of repetition that will occur when repeatCount is nonzero.
    @param mode Repeat mode to be used which should one of ValueAnimator.
    @see android.animation.ValueAnimator#setRepeatMode(int)
     */
    @Override
    public void setRepeatMode(int mode) {
        if(mAnimator != null) {
            ((SprMorphingAnimator)mAnimator).setRepeatMode(mode);
        }

        super.setRepeatMode(mode);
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
            ((SprMorphingAnimator)mAnimator).setRepeatCount(mRepeatCount);
        }
    }

    /*!
    @brief Runs the current animation in reverse.
    @see android.animation.ValueAnimator#reverse
    */
    @Override
    public void reverse() {
        if(mAnimator != null) {
            ((SprMorphingAnimator)mAnimator).reverse();
        }

        mIsReverse = !mIsReverse;

        // Toggles the idle end to draw so that after reversing, the opposite end document is shown
        // when not running.
        if(mfirst == true) {
            mfirst = false;
        } else {
            mfirst = true;
        }
    }


    /*!
    @brief This sets the option of Drawable.
    @param optID Option ID to be set.
    @param val Option value to be applied. Use corresponding data type of the value.
    @see #OPTION_SEQUENTIAL_MODE
     */
    @Override
    public void setOption(int optID, Object val) {
        switch(optID) {
            case OPTION_SEQUENTIAL_MODE:
                bSequential = (Boolean)val;
                ((SprMorphingAnimator)mAnimator).setSequentialMode(bSequential);
                break;
            default:
                break;
        }
    }
}
