/*
 * Draws an animated document as a Drawable, either straight onto the target canvas or through an
 * offscreen bitmap that covers only a chosen rectangle. start sets the running flag, starts the
 * animator if a subclass has set one, and posts mUpdater. mUpdater reposts itself about every 16
 * ms while running and invalidates, so draw runs each frame. draw prepares the renderer once per
 * dirty flag and renders on every call; bounds, filter, tint and cache changes set that flag. The
 * listener classes keep mIsRunning in step with the animator and forward its events to an optional
 * SprAnimationListener.
 */
package com.samsung.android.spr.drawable;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.animation.AnimationUtils;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

import java.lang.reflect.Method;

public abstract class SprAbsAnimationDrawable extends Drawable implements Animatable {
    protected static final long DEFAULT_DURATION = 1000;
    protected Animator mAnimator = null;
    protected boolean mIsRunning = false;
    protected boolean mIsReverse = false;
    protected long mDuration = DEFAULT_DURATION;
    protected SprDocument mAnimationDocument;
    protected Handler mHandler = new Handler();
    /**
     * Integer division gives 16 ms, about 62 frames per second, as the delay between updater
     * posts.
     */
    protected static final long FRAME_DURATION = 1000 / 60;

    public static final int REPEAT_COUNT_INFINITE = -1;
    public static final int REPEAT_MODE_RESTART = 1;
    public static final int REPEAT_MODE_REVERSE = 2;
    /**
     * The repeat count and mode are only stored and returned here; nothing in this class passes
     * them to the animator.
     */
    protected int mRepeatCount = 0;
    protected int mRepeatMode = REPEAT_MODE_RESTART;

    //dirty check
    protected boolean mViewDirty = true;

    protected Paint mPaint = new Paint();
    protected boolean mNinePatch;
    private SprAnimationListener mListener;
    /**
     * Resolved once at class load. It is null when the lookup fails, and then every tint filter
     * built by updateTintFilterInternal is null.
     */
    private static final Method mUpdateTintFilter;

    static {
        Method md = null;
        try {
            md = Drawable.class.getDeclaredMethod("updateTintFilter", PorterDuffColorFilter.class,
                    ColorStateList.class, PorterDuff.Mode.class);
        } catch (Exception ex) {
            md = null;
        }
        mUpdateTintFilter = md;
    }

    /**
     * Renders the whole document at the given size, taking the nine-patch flag and density from
     * the document itself.
     */
    protected void drawRenderer(Canvas c, int width, int height) {
        SprRendererFactory.getInstance()
                .draw(c,
                        mAnimationDocument,
                        mAnimationDocument.isNinePatch(),
                        mAnimationDocument.mDensity,
                        width,
                        height);
    }

    protected void predrawRenderer(Canvas c, int width, int height) {
        SprRendererFactory.getInstance().preDraw(mAnimationDocument, mPaint, width, height);
    }

    /**
     * Offscreen cache state: the bitmap is sized to the show rect, and the cache canvas is shifted
     * so the rect's top-left corner lands at the bitmap's origin.
     */
    private Bitmap mCacheBitmap = null;
    private Canvas mCacheCanvas = null;
    private boolean mCacheEnabled = false;
    private int mCacheWidth = 0;
    private int mCacheHeight = 0;
    private int mCacheStartX = 0;
    private int mCacheStartY = 0;

    /*
     * instant draw or cache draw
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // Empty or inverted bounds draw nothing and leave the dirty flag as it is.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        // With the cache on but a zero-sized or negative show rect, nothing is drawn. This return
        // comes before canvas.save, so no restore is needed here.
        if (mCacheEnabled && (mCacheWidth <= 0 || mCacheHeight <= 0)) {
            return;
        }

        // An explicit color filter overrides the tint filter; with neither set, the paint's filter
        // is cleared to null.
        if (mColorFilter == null) {
            mPaint.setColorFilter(mTintFilter);
        } else {
            mPaint.setColorFilter(mColorFilter);
        }

        canvas.save();
        // The renderer draws from (0, 0), so the canvas is moved to the corner of the bounds; the
        // restore at the end undoes this.
        canvas.translate(bounds.left, bounds.top);

        int width = bounds.width();
        int height = bounds.height();

        if (mCacheEnabled != true) {
            // Pre-drawing runs only once after the dirty flag is set by a bounds, cache, filter or
            // tint change, not on every frame.
            if (mViewDirty) {
                predrawRenderer(canvas, bounds.width(), bounds.height());
                mViewDirty = false;
            }
            drawRenderer(canvas, width, height);
        } else {
            if (mViewDirty) {
                predrawRenderer(canvas, bounds.width(), bounds.height());

                int w = mCacheWidth;
                int h = mCacheHeight;
                // The earlier check already returns for a zero or negative cache size, so this
                // is not reached for one. The restore pairs with the save above.
                if (w <= 0 || h <= 0) {
                    canvas.restore();
                    mViewDirty = false;
                    return;
                }

                // The bitmap is reused while its size still matches the show rect; otherwise the
                // old one is recycled and a new ARGB_8888 one is made.
                if (mCacheBitmap == null || w != mCacheBitmap.getWidth() || h != mCacheBitmap.getHeight()) {
                    if (mCacheBitmap != null && mCacheBitmap.isRecycled() == false) {
                        mCacheBitmap.recycle();
                    }
                    mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                mCacheCanvas = new Canvas(mCacheBitmap);
                // Example: a show rect of (20, 30, 120, 80) gives a 100 by 50 bitmap, and document
                // point (20, 30) draws at the bitmap's (0, 0).
                mCacheCanvas.translate(-mCacheStartX, -mCacheStartY);
                mViewDirty = false;
            }

            // The cache still holds the previous frame, so it is cleared to transparent before
            // each render.
            mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The renderer still gets the full bounds size; anything outside the show rect falls
            // off the bitmap.
            drawRenderer(mCacheCanvas, bounds.width(), bounds.height());

            // Moving back by the rect's start puts the bitmap where the rect sits within the
            // bounds, so cached and direct drawing line up.
            canvas.translate(mCacheStartX, mCacheStartY);
            if (mCacheBitmap != null && mCacheBitmap.isRecycled() == false) {
                canvas.drawBitmap(mCacheBitmap, 0, 0, mPaint);
            }
        }
        canvas.restore();
    }

    /*
     * bounds change
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // On the next draw, the renderer is pre-drawn again and the cache rebuilt at the new size.
        mViewDirty = true;
    }


    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /*
     * alpha
     */
    @Override
    public void setAlpha(int alpha) {}

    /*
     * duration
     */
    public void setDuration(long duration) {
        // mDuration keeps the value even when there is no animator; a current animator is updated
        // as well.
        mDuration = duration;
        if (mAnimator != null) {
            mAnimator.setDuration(duration);
        }
    }

    /*
     * interpolator
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        // The interpolator is not stored, so it is dropped when there is no animator yet.
        if (mAnimator != null) {
            mAnimator.setInterpolator(interpolator);
        }
    }

    /*
     * animation control
     */
    protected long mStartTime;
    /**
     * While running, it reposts itself one frame ahead before invalidating. Once mIsRunning is
     * false, it invalidates one last time and stops posting.
     */
    protected Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            }
            invalidateSelf();
        }
    };

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void start() {
        // The guard keeps a second start from posting another updater or restarting the animator.
        if (!isRunning()) {
            mIsRunning = true;
            if (mAnimator != null) {
                mAnimator.start();
            }
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }
    }

    public void setOption(int optID, Object val) {}

    @Override
    public void stop() {
        // stop does not remove the pending updater; the updater sees the cleared flag on its next
        // run, invalidates once and stops posting.
        if (isRunning()) {
            mIsRunning = false;
            if (mAnimator != null) {
                mAnimator.end();
            }
        }
    }

    /**
     * Pausing affects only the animator. mIsRunning stays true, so the updater keeps invalidating
     * every frame while paused.
     */
    public void pause() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    public boolean isPaused() {
        // Reports false when there is no animator.
        boolean ret = false;
        if (mAnimator != null) {
            ret = mAnimator.isPaused();
        }
        return ret;
    }

    public void resume() {
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public void setRepeatCount(int repeatCount) {
        // Any negative count maps to REPEAT_COUNT_INFINITE; for example, -5 is stored as -1.
        mRepeatCount = repeatCount < 0 ? REPEAT_COUNT_INFINITE : repeatCount;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }

    @Override
    public int getIntrinsicHeight() {
        // Each edge is scaled by device density scale over document density and rounded on its own
        // before subtracting. Example: top 0, bottom 24, device scale 3 and document density 1
        // give 72. mAnimationDocument must be set.
        return Math.round((mAnimationDocument.mBottom * getDeviceDensityScale()) / mAnimationDocument
                .mDensity)
                - Math.round((mAnimationDocument.mTop * getDeviceDensityScale()) / mAnimationDocument
                .mDensity);
    }

    @Override
    public int getIntrinsicWidth() {
        // Uses the same scaling as the height, applied to the left and right edges.
        return Math.round((mAnimationDocument.mRight * getDeviceDensityScale()) / mAnimationDocument
                .mDensity)
                - Math.round((mAnimationDocument.mLeft * getDeviceDensityScale()) / mAnimationDocument
                .mDensity);
    }

    public void setListener(SprAnimationListener listner) {
        mListener = listner;
    }


    public void reverse() {

    }

    /**
     * Returns the raw document edges without density scaling, or null when no document is set.
     */
    public RectF getIntrinsicRect() {
        if (null != mAnimationDocument) {
            return new RectF(mAnimationDocument.mLeft,
                    mAnimationDocument.mTop,
                    mAnimationDocument.mRight,
                    mAnimationDocument.mBottom);
        } else {
            return null;
        }
    }

    private ColorStateList mColorStateList;
    private PorterDuffColorFilter mTintFilter;
    private PorterDuff.Mode mTintMode = PorterDuff.Mode.SRC_IN;
    private ColorFilter mColorFilter;

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Setting the dirty flag makes the next draw pre-draw again and, with the cache on,
        // rebuild the cache canvas.
        mColorFilter = cf;
        mViewDirty = true;
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return mColorFilter;
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mColorStateList = tint;
        // The tint filter is rebuilt from the current list and mode. It is null when the
        // reflective call is unavailable or fails, and draw then uses no filter unless a color
        // filter is set.
        mTintFilter = updateTintFilterInternal(mTintFilter, mColorStateList, mTintMode);
        mViewDirty = true;
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mTintMode = tintMode;
        mTintFilter = updateTintFilterInternal(mTintFilter, mColorStateList, mTintMode);
        mViewDirty = true;
        invalidateSelf();
    }

    private PorterDuffColorFilter updateTintFilterInternal(PorterDuffColorFilter tintFilter,
                                                           ColorStateList tint, PorterDuff.Mode tintMode) {
        PorterDuffColorFilter ret = null;
        if (null != mUpdateTintFilter) {
            // Access is opened only around the invoke and closed again afterwards; any exception
            // from the call is swallowed and leaves the result null.
            mUpdateTintFilter.setAccessible(true);
            try {
                ret = (PorterDuffColorFilter)mUpdateTintFilter.invoke(this, tintFilter, tint, tintMode);
            } catch (Exception ex) {}
            mUpdateTintFilter.setAccessible(false);
        }
        return ret;
    }

    public void setCacheEnabled(boolean enable, Rect showRect) {
        mCacheEnabled = enable;
        // The show rect sets both the cache size and its offset. A zero or negative width or
        // height makes draw skip everything while the cache is on. showRect is read even when
        // enable is false.
        mCacheWidth = showRect.right - showRect.left;
        mCacheHeight = showRect.bottom - showRect.top;
        mCacheStartX = showRect.left;
        mCacheStartY = showRect.top;
        mViewDirty = true;
    }

    public boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    public void destroyDrawingCache() {
        if (mCacheBitmap != null && mCacheBitmap.isRecycled() == false) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
            // The cache canvas still draws into the recycled bitmap, so the next draw makes both
            // again.
            mViewDirty = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the loop, removes any pending updater and frees the cache bitmap before the object
        // is collected.
        stop();
        unscheduleSelf(mUpdater);
        destroyDrawingCache();
        super.finalize();
    }

    /**
     * Keeps mIsRunning in step with the animator and forwards each event to the listener when one
     * is set.
     */
    protected class OnAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animation) {
            mIsRunning = false;
            if (mListener != null) {
                mListener.onAnimationCancel(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsRunning = false;
            if (mListener != null) {
                mListener.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            mIsRunning = true;
            if (mListener != null) {
                mListener.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Removing any pending updater before posting keeps this path from queuing a second
            // one.
            if (!mIsRunning) {
                // reverse() starts the animator without start(), so the frame updater starts here.
                unscheduleSelf(mUpdater);
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            }
            mIsRunning = true;
            if (mListener != null) {
                mListener.onAnimationStart(animation);
            }
        }
    }

    /**
     * Only forwards pause and resume; mIsRunning is not changed.
     */
    protected class OnAnimatorPauseListener implements Animator.AnimatorPauseListener {

        @Override
        public void onAnimationPause(Animator animation) {
            if (mListener != null) {
                mListener.onAnimationPause(animation);
            }
        }

        @Override
        public void onAnimationResume(Animator animation) {
            if (mListener != null) {
                mListener.onAnimationResume(animation);
            }
        }
    }

    /**
     * Each of the six callbacks is invoked by one method of the two listener classes above.
     */
    public interface SprAnimationListener {
        public void onAnimationEnd(Animator animation);

        public void onAnimationCancel(Animator animation);

        public void onAnimationRepeat(Animator animation);

        public void onAnimationStart(Animator animation);

        public void onAnimationPause(Animator animation);

        public void onAnimationResume(Animator animation);
    }

    /**
     * Cached device density scale shared by all instances; 0 means it has not been read yet.
     */
    private static float mDeviceDensity = 0;

    private static float getDeviceDensityScale() {
        if (mDeviceDensity == 0) {
            try {
                // Reads ro.sf.lcd_density with DENSITY_DEFAULT (160) as the default, lets
                // qemu.sf.lcd_density override it, and divides by 160; for example, 480 gives 3.0.
                // Any reflection failure falls back to 1. A result of 0 leaves the cache unset, so
                // the properties are read again on the next call.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method md = clazz.getMethod("getInt", String.class, int.class);
                int density = (Integer)md.invoke(clazz, "ro.sf.lcd_density", DisplayMetrics.DENSITY_DEFAULT);
                mDeviceDensity = ((Integer)md.invoke(clazz, "qemu.sf.lcd_density", density) / (float) DisplayMetrics.DENSITY_DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                mDeviceDensity = 1;
            }
        }

        return mDeviceDensity;
    }

}
