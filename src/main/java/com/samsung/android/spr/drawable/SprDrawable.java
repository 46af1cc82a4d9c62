package com.samsung.android.spr.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.samsung.android.spr.drawable.document.SprDocument;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeColor;
import com.samsung.android.spr.drawable.document.attribute.SprAttributeFill;
import com.samsung.android.spr.drawable.document.attribute.impl.SprGradientBase;
import com.samsung.android.spr.drawable.document.attribute.impl.SprLinearGradient;
import com.samsung.android.spr.drawable.document.shape.SprObjectShapeRectangle;
import com.samsung.android.spr.drawable.engine.SprColorTable;
import com.samsung.android.spr.drawable.engine.SprRenderer;
import com.samsung.android.spr.drawable.engine.SprRendererFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SprDrawable extends Drawable {

	/*package*/ static final class SprState extends ConstantState implements SprColorTable.SprThemeChangeListener {
		private SprDocument mDocument = null;
		private boolean mNinePatch = false;
		private float mDensityScale = 0.0f;

		/**
		 * The state starts dirty so the first draw performs layout.
		 */
		private boolean mViewDirty = true;
		
		private Paint mPaint = null;
		private Paint mBitmapPaint = null;
		
		/* Caching */
		private boolean mCacheDirty = true;
		private Bitmap mCachedBitmap = null;
		private Paint mCachedBitmapPaint = null;
		private Rect mCachedBitmapBounds = null;
		private ColorStateList mCachedTint = null;
		private PorterDuff.Mode mCachedTintMode = null;
		private boolean mCachedAutoMirrored = false;
		
		private Rect mCacheBounds = null;
		
		/* setTint(ColorStateList) */
		private ColorStateList mTint = null;
		/* setTintMode(TintMode) */
		private PorterDuff.Mode mTintMode = PorterDuff.Mode.SRC_IN;
		
		/* setAutoMirrored(boolean) */
		private boolean mAutoMirrored = false;
		
		SprState() {
			SprColorTable.registerThemeChangeListener(this);
			mPaint = new Paint();
			mBitmapPaint = new Paint();
		}
		
		SprState(SprState state) {
			SprColorTable.registerThemeChangeListener(this);
			mDocument = state.mDocument;
			mNinePatch = state.mNinePatch;
			mDensityScale = state.mDensityScale;
			mViewDirty = true;
			mPaint = new Paint(state.mPaint);
			mBitmapPaint = new Paint(state.mBitmapPaint);
			mCacheBounds = state.mCacheBounds;
			mTint = state.mTint;
			mTintMode = state.mTintMode;
			mAutoMirrored = state.mAutoMirrored;
		}
		
		SprState(SprDocument document) {
			SprColorTable.registerThemeChangeListener(this);
			mDocument = document;
			mNinePatch = (mDocument.mNinePatchLeft != 0) || (mDocument.mNinePatchTop != 0) || (mDocument.mNinePatchRight != 0) || (mDocument.mNinePatchBottom != 0);
			// The scale maps document units to device pixels. For example, a device scale of 3
			// with a document mDensity of 3 gives 1.0.
			mDensityScale = getDeviceDensityScale() / mDocument.mDensity;
			mPaint = new Paint();
			mBitmapPaint = new Paint();
		}
		
		boolean canReuseCache() {
			// Bounds and tint are compared by reference, so passing an equal but new Rect or
			// ColorStateList counts as a change and forces a new bitmap. This check only runs when
			// mCachedBitmap is non-null. That field is set together with updateCacheStates, so
			// mCachedBitmapPaint is never null here.
			return (mCacheDirty == false) && (mCachedBitmapBounds == mCacheBounds) && (mBitmapPaint.getAlpha() == mCachedBitmapPaint.getAlpha()) &&
					(mCachedTint == mTint) && (mCachedTintMode == mTintMode) && (mCachedAutoMirrored == mAutoMirrored);
		}
		
		public void updateCacheStates() {
			mCacheDirty = false;
			mCachedBitmapPaint = mBitmapPaint;
			mCachedBitmapBounds = mCacheBounds;
			mCachedTint = mTint;
			mCachedTintMode = mTintMode;
			mCachedAutoMirrored = mAutoMirrored;
		}
		
		/* (non-Javadoc)
		 * @see android.graphics.drawable.Drawable.ConstantState#getChangingConfigurations()
		 */
		@Override
		public int getChangingConfigurations() {
			return 0;
		}

		/* (non-Javadoc)
		 * @see android.graphics.drawable.Drawable.ConstantState#newDrawable()
		 */
		@Override
		public Drawable newDrawable() {
			return new SprDrawable(this);
		}
		
		
		/* (non-Javadoc)
		 * @see android.graphics.drawable.Drawable.ConstantState#newDrawable(android.content.res.Resources)
		 */
		@Override
		public Drawable newDrawable(Resources res) {
			return new SprDrawable(this);
		}

		/* (non-Javadoc)
		 * @see com.samsung.android.spr.drawable.engine.SprColorTable.SprThemeChangeListener#onChange()
		 */
		@Override
		public void onChange() {
			// A theme change marks the view dirty so the next draw lays out and renders again.
			mViewDirty = true;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#finalize()
		 */
		@Override
		protected void finalize() throws Throwable {
			// This pairs with the registration made in every constructor.
			SprColorTable.deregisterThemeChangeListener(this);		
			super.finalize();
		}
		
	}
	
	// hide
	private static final int mVersion = 1;
	private static final Method mUpdateTintFilter;
	private static final Method mGetLayoutDirection;
	static {
		Method updateTintFilter = null;
		try {
			updateTintFilter = Drawable.class.getDeclaredMethod("updateTintFilter", PorterDuffColorFilter.class, ColorStateList.class, PorterDuff.Mode.class);
		} catch(Exception e) {
		}
		mUpdateTintFilter = updateTintFilter;
		
		Method getLayoutDirection = mUpdateTintFilter;
		try {
			getLayoutDirection = Drawable.class.getMethod("getLayoutDirection");
		} catch(Exception e) {
		}
		mGetLayoutDirection = getLayoutDirection;
	}
	
	private SprState mState = null;
	
	protected SprDocument mDocument = null;
	private static float mDeviceDensity = 0.0f;
	
	private boolean mMutated = false;
	
	/* setColorFilter(ColorFilter) */
	private ColorFilter mColorFilter;
	/* setTint(ColorStateList) */
	/* setTintMode(TintMode) */
	private PorterDuffColorFilter mTintFilter;
	
	/*
	 * if True, drawing always goes through the cached bitmap
	 * 
	 * default is false - caching only applied when alpha is below 255
	 */
	private boolean mAllowCaching = false;
	
	/**
	 * empty constructor
	 * 
	 * SprDrawable should normally be created from a document, not constructed empty
	 */
	public SprDrawable() {
	}
	
	/**
	 * Nine-patch drawables get their own state and a clone of the document, because
	 * setDisplayLayout writes the layout for this instance's bounds into the document. Other
	 * drawables share both with the given state.
	 */
	public SprDrawable(SprState state) {
		
		if (state.mNinePatch) {
			mState = new SprState(state);
			try {
				mDocument = mState.mDocument.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		} else {
			mState = state;
			mDocument = mState.mDocument;
		}
		
		// Initial bounds are the document rectangle scaled by mDensityScale, with each edge
		// rounded on its own. For example, right 24 with scale 2 gives 48.
		super.setBounds(Math.round(mDocument.mLeft * mState.mDensityScale),Math.round(mDocument.mTop * mState.mDensityScale),
				Math.round(mDocument.mRight * mState.mDensityScale),
				Math.round(mDocument.mBottom * mState.mDensityScale));
		mTintFilter = updateTintFilterInternal(mTintFilter, mState.mTint, mState.mTintMode);
	}
	
	/**
	 * SPRDrawable constructor
	 * 
	 * @param document <code>SprDocument</code>
	 */
	public SprDrawable(SprDocument document) {
		mState = new SprState(document);
		if (mState.mNinePatch) {
			try {
				mDocument = mState.mDocument.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		} else {
			mDocument = mState.mDocument;
		}
		
		super.setBounds(Math.round(mDocument.mLeft * mState.mDensityScale),Math.round(mDocument.mTop * mState.mDensityScale),
				Math.round(mDocument.mRight * mState.mDensityScale),
				Math.round(mDocument.mBottom * mState.mDensityScale));
	}
	
	/**
	 * This maps the two diagonals of the bounds through the matrix and reports whether the mapped
	 * diagonals still cross. Zero-size bounds map to a single point, which counts as crossing.
	 */
	public boolean isDrawable(Matrix matrix) {
		final Rect bounds = getBounds();
		
		float[] pts = new float[] {bounds.left, bounds.top, bounds.right, bounds.bottom, bounds.right, bounds.top, bounds.left, bounds.bottom};
		float[] dst = new float[8];
		matrix.mapPoints(dst, 0, pts, 0, 4);
		
		return isIntersect(dst[0], dst[1],dst[2], dst[3],dst[4], dst[5],dst[6], dst[7]);
	}
	
	/**
	 * Check whether the segment A-B and the segment C-D cross one other
	 * 
	 * @param ax segment A-B start pointX
	 * @param ay segment A-B start pointY
	 * @param bx segment A-B end pointX
	 * @param by segment A-B end pointY
	 * @param cx segment C-D start pointX
	 * @param cy segment C-D start pointY
	 * @param dx segment C-D end pointX
	 * @param dy segment C-D end pointY
	 * 
	 * @return boolean
	 * 
	 * @hide 
	 */

	private boolean isIntersect(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
		boolean result;
		// Cheap bounding-box rejection comes first: segments whose x or y ranges do not overlap
		// cannot cross.
		if(Math.max(ax, bx)< Math.min(cx, dx)){
			result = false;
		}else if (Math.min(ax, bx) > Math.max(cx, dx)){
			result = false;
		}else if (Math.max(ay, by) < Math.min(cy, dy)){
			result = false;
		}else if (Math.min(ay, by) > Math.max(cy, dy)){
			result = false;
		}else {
			// The signs of these cross products tell which side of line A-B the points C and D lie
			// on. Both on the same strict side means no crossing, while a zero product, where an
			// endpoint touches the line, counts as crossing.
			float temp1 = (cy - ay) * (bx - ax) - (cx - ax) * (by - ay);
			float temp2 = (dy - ay) * (bx - ax) - (dx - ax) * (by - ay);
			if (temp1 * temp2 > 0.0f){
				result = false;
			} else {
				// This is the same test with the roles swapped, checking A and B against line C-D.
				float temp3 = (ay - cy) * (dx - cx) - (ax - cx) * (dy - cy);
				float temp4 = (by - cy) * (dx - cx) - (bx - cx) * (dy - cy);
				result = !(temp3 * temp4 > 0.0f);	
			}
		}
		return result;	
	}
	

	/**
	 * Draws the document with the renderer.
	 * 
	 * check dirty flag - if dirty true, do layout and render again
	 * if alpha is below 255 or caching is allowed, draw the cached bitmap
	 * otherwise, render directly on the canvas
	 *
	 * @param canvas Canvas - the canvas where the drawable is drawn
	 */
	@Override
	public void draw(Canvas canvas) {
		SprRenderer renderer = SprRendererFactory.getInstance();
		
		final Rect bounds = getBounds();
		// Empty bounds draw nothing and leave mViewDirty as it was.
		if ((bounds.width() <= 0) || (bounds.height() <= 0)) {
			return;
		}
		
		canvas.save();
		canvas.translate(bounds.left, bounds.top);
		
		// Translating by the width and then flipping x maps local x to width - x, so the mirrored
		// image stays inside the bounds.
		if (needMirroring()) {
			canvas.translate(bounds.width(), 0);
			canvas.scale(-1.0f, 1.0f);
		}
		
		// The bitmap paint lives in the shared state, while mColorFilter and mTintFilter belong to
		// this instance, so the filter is set again on every draw. An explicit color filter takes
		// precedence over the tint filter.
		Paint paint = mState.mBitmapPaint;
		
		if (mColorFilter == null) {
			paint.setColorFilter(mTintFilter);
		} else {
			paint.setColorFilter(mColorFilter);
		}
		
		// Several drawables can share one SprState, along with its paint and cached bitmap, so
		// layout and cache rendering are serialized on the state object.
		synchronized(mState) {
			if (mState.mViewDirty) {
				if (mState.mNinePatch && mDocument.isIntrinsic()) {
					try {
						mDocument = mDocument.clone();
					} catch (CloneNotSupportedException e) {
						throw new RuntimeException(e);
					}
				}
				mDocument.setDisplayLayout(mState.mNinePatch, mState.mDensityScale, (bounds.right - bounds.left), (bounds.bottom - bounds.top));
				
				renderer.preDraw(mDocument, paint, bounds.right - bounds.left, bounds.bottom - bounds.top);
				// The offscreen path is taken when alpha is below 255 or caching is allowed. The
				// finished bitmap is drawn with the paint, so alpha and filter are applied once to
				// the whole image.
				if ((paint.getAlpha() < 255) || mAllowCaching) {
					Bitmap bm = mState.mCachedBitmap;
					
					int cacheWidth, cacheHeight;
					if (mState.mCacheBounds == null) {
						cacheWidth = bounds.width();
						cacheHeight = bounds.height();
					} else {
						cacheWidth = mState.mCacheBounds.width();
						cacheHeight = mState.mCacheBounds.height();
					}
					
					// A reused bitmap still holds the previous frame, so it is cleared to
					// transparent before rendering over it.
					if ((bm != null) && mState.canReuseCache() && (bm.getWidth() == cacheWidth) && (bm.getHeight() == cacheHeight)) {
						Canvas tmpCanvas = new Canvas(bm);
						tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					} else {
						// A zero or negative cache size leaves no bitmap, and the cached path then
						// draws nothing.
						if ((cacheWidth > 0) && (cacheHeight > 0)) {
							bm = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.ARGB_8888);	
						} else {
							bm = null;
						}
						mState.mCachedBitmap = bm;
						mState.updateCacheStates();
					}
					if (bm != null) {
						Canvas tmpCanvas = new Canvas(bm);
						if (mState.mCacheBounds != null) {
							// The cache covers mCacheBounds in drawable coordinates, and shifting
							// by its top-left puts that corner at bitmap pixel 0,0. For example,
							// with left 10 a shape at x 10 lands at pixel 0. The translation
							// before drawBitmap undoes this shift.
							tmpCanvas.translate(-mState.mCacheBounds.left, -mState.mCacheBounds.top);	
						}
						
						renderer.draw(tmpCanvas, mDocument, mState.mNinePatch, mState.mDensityScale, bounds.right - bounds.left, bounds.bottom - bounds.top);
					}
				}
				// This is cleared only after layout and the cache render, so the next draw with
				// unchanged state goes straight to drawing.
				mState.mViewDirty = false;
			}
		}

		if ((paint.getAlpha() >= 255) && !mAllowCaching) {
			renderer.draw(canvas, mDocument, mState.mNinePatch, mState.mDensityScale, bounds.right - bounds.left, bounds.bottom - bounds.top);
		} else {
			if (mState.mCachedBitmap != null) {
				if (mState.mCacheBounds != null) {
					canvas.translate(mState.mCacheBounds.left, mState.mCacheBounds.top);
				}
				canvas.drawBitmap(mState.mCachedBitmap, 0, 0, paint);
			}
		}
		canvas.restore();
	}	
	    

	/**
	 * get a drawing content height of the document
	 * 
	 * @return int of height of the document
	 * 
	 * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
	 */
	@Override
	public int getIntrinsicHeight() {
		// Edges are rounded separately and then subtracted, which matches the bounds set by the
		// constructors. For example, top 0.3 and bottom 10.3 at scale 1.5 give 15 - 0 = 15.
		return Math.round(mDocument.mBottom * mState.mDensityScale) - Math.round(mDocument.mTop * mState.mDensityScale);
	}

	/**
	 * get a drawing content width of the document
	 * 
	 * @return int of width of the document
	 * 
	 * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
	 */
	@Override
	public int getIntrinsicWidth() {
		return Math.round(mDocument.mRight * mState.mDensityScale) - Math.round(mDocument.mLeft * mState.mDensityScale);
	}
	
	/**
	 * if this is True, then enable ninepatch layout
	 * 
	 * @param enabled True or False
	 */
	public void setNinePatchEnabled(boolean enabled) {
		mState.mNinePatch = enabled;
		mState.mViewDirty = true;
		}
	
	/**
	 * if this is True, then ninepatch layout is enabled
	 * 
	 * @return boolean True or False
	 */
	public boolean isNinePatchEnabled() {
		return mState.mNinePatch;
		}
	
	/**
	 * If enabled, cache Drawable object as a <code>bitmap</code> after drawing, then use it later.
	 * <code>Render</code> -> <code>append Bitmap</code> -> <code>appearance</code>
	 * 
	 * @param enable True or False
	 * 
	 * @param cacheBounds cached bitmap size
	 */
	public void setCacheEnabled(boolean enable, Rect cacheBounds) {
		mAllowCaching = enable;
		mState.mCacheBounds = cacheBounds;
		// Marking the view dirty makes the next draw render into a bitmap sized by the new cache
		// bounds.
		mState.mViewDirty = true;
	}
	
	/**
	 * if enabled, cache Drawable object as a <code>bitmap</code> after drawing, then use it later.
	 * 
	 * @return boolean True or False
	 */
	public boolean isCacheEnabled() {
		return mAllowCaching;
	}

	/**
	 * set new bounds and set dirty cause of resource should draw again
	 */
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		mState.mViewDirty = true;
	}
	
	/**
	 * Returns padding of document
	 * 
	 * @param padding : Rect(left, top, right, bottom) of padding in logical coordinate
	 * 
	 * @return true if any padding is non-zero, false if not
	 */
	@Override
	public boolean getPadding(Rect padding) {
		padding.set(Math.round(mDocument.mPaddingLeft * mState.mDensityScale), Math.round(mDocument.mPaddingTop * mState.mDensityScale),
				Math.round(mDocument.mPaddingRight * mState.mDensityScale), Math.round(mDocument.mPaddingBottom * mState.mDensityScale));
		return ((mDocument.mPaddingLeft != 0.0f) || (mDocument.mPaddingTop != 0.0f) || (mDocument.mPaddingRight != 0.0f) || (mDocument.mPaddingBottom != 0.0f));
	}

	/**
	 * get opacity of document
	 * 
     * @return int PixelFormat.TRANSLUCENT
     */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * set alpha to mBitmapPaint of mState
	 * 
	 * - if cacheEnalbed, cache bitmap and draw from cached bitmap at draw method
	 * 
	 */
	@Override
	public void setAlpha(int alpha) {
		// Alpha lives in the shared bitmap paint, so it applies to every drawable sharing this
		// state until mutate is called.
		int oldAlpha = mState.mBitmapPaint.getAlpha();
		if (alpha != oldAlpha) {
			mState.mBitmapPaint.setAlpha(alpha);
			// An opaque drawable without caching draws directly, so the cached bitmap is dropped
			// to free its memory.
			if ((mState.mBitmapPaint.getAlpha() == 255) && !mAllowCaching) {
				mState.mCachedBitmap = null;
			}
			mState.mViewDirty = true;
		}
	}

	/**
	 * Return current alpha of Drawable
	 * 
	 * @return		0~255 alpha value
	 */
	@Override
	public int getAlpha() {
		return mState.mBitmapPaint.getAlpha();
	}

	/**
	 * set mColorFilter and invalidateSelf()
	 * 
	 * - do not use mTintFilter when ColorFilter is valid
	 * 
	 * @param colorFilter		: the ColorFilter to set
	 */
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (mColorFilter != colorFilter) {
			mColorFilter = colorFilter;
			mState.mViewDirty = true;
			invalidateSelf();
		}
	}

	/**
     * Specifies additional transformation for a Drawable by applying it to a color filter.
     * If color is null, tint filter will be removed
     *
     * @param tint the tint color list to set
     *
     * @see android.graphics.drawable.Drawable#setTintList(android.content.res.ColorStateList)
     */
	@Override
	public void setTintList(ColorStateList tint) {
		final SprState state = mState;
		if (state.mTint != tint) {
			state.mTint = tint;
			mTintFilter = updateTintFilterInternal(mTintFilter, tint, state.mTintMode);
			mState.mViewDirty = true;
			invalidateSelf();
		}
	}
	
	/**
     * Specifies a tint blending mode for a Drawable. Tint blending modes specifies how source 
     * color of tint will be blended with Drawable's tint
     *
     * @param tintMode the tint blending mode to set
     *
     * @see android.graphics.drawable.Drawable#setTintMode(android.graphics.PorterDuff.Mode) 
     */
	@Override
	public void setTintMode(PorterDuff.Mode tintMode) {
		final SprState state = mState;
		if (state.mTintMode != tintMode) {
			state.mTintMode = tintMode;
			mTintFilter = updateTintFilterInternal(mTintFilter, state.mTint, tintMode);
			mState.mViewDirty = true;
			invalidateSelf();
		}
	}

	/**
	 * Returns this drawable will update itself when certain things change
	 */
	@Override
	public boolean isStateful() {
		return super.isStateful() || ((mState != null) && (mState.mTint != null) && mState.mTint.isStateful());
	}

	/**
	 * Indicates if the state for this drawable changed state.
	 * 
	 * @param stateSet The new drawable state.
	 */
	@Override
	protected boolean onStateChange(int[] stateSet) {
		SprState state = mState;
		if ((state.mTint != null) && (state.mTintMode != null)) {
			// The tint filter is rebuilt so it uses the color for the new state.
			mTintFilter = updateTintFilterInternal(mTintFilter, state.mTint, state.mTintMode);
			mState.mViewDirty = true;
			invalidateSelf();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean setState(int[] stateSet) {
		return super.setState(stateSet);
	}

	@Override
	public int[] getState() {
		return super.getState();
	}

	/**
	 * This calls Drawable's hidden updateTintFilter by reflection. If the method was not found or
	 * the call throws, the result is null and no tint filter is applied.
	 */
	PorterDuffColorFilter updateTintFilterInternal(PorterDuffColorFilter tintFilter, ColorStateList tint, PorterDuff.Mode tintMode) {
		PorterDuffColorFilter result = null;
		if (mUpdateTintFilter != null) {
			mUpdateTintFilter.setAccessible(true);
			try {
				result = (PorterDuffColorFilter)mUpdateTintFilter.invoke(this, tintFilter, tint, tintMode);
			} catch(Exception e) {
			}
			mUpdateTintFilter.setAccessible(false);			
		}
		return result;
	}
	
	/**
	 * Enable the caching
	 * 
	 * @param enable	True or False
	 */
	public void setAllowCaching(boolean enable) {
		mAllowCaching = enable;
		if ((mState.mBitmapPaint.getAlpha() == 255) && !mAllowCaching) {
			mState.mCachedBitmap = null;
		}
		// The next draw renders the cached bitmap, or draws directly again.
		mState.mViewDirty = true;
	}
	
	/**
	 * Check the caching is enabled or not
	 * 
	 * @return		Return boolean for caching is enabled or not
	 */
	public boolean isAllowCaching() {
		return mAllowCaching;
	}
	
	// hide
	private static SprDocument createFromStreamInternal(String path, InputStream is, boolean loadForAnimation) throws IOException {
		final BufferedInputStream bis = new BufferedInputStream(is);

		// This peeks at three bytes, and reset then rewinds so the chosen parser sees the stream
		// from its first byte. mark(3) is enough because exactly three bytes are read.
		byte[] buffer = new byte[3];
		bis.mark(3);
		// Fewer than three bytes cannot hold a header, so the stream is closed before throwing.
		if (bis.read(buffer) < 3) {
			bis.close();
			throw new IOException("file is too short");
		}
		
		bis.reset();
		
		SprDocument document = null;
		// A header of SVF or SPR selects the binary reader. Anything else is parsed as XML, with
		// the encoding detected by the parser.
		if( ((buffer[0] == 'S') && (buffer[1]  == 'V') && (buffer[2]  == 'F')) ||
		  	((buffer[0] == 'S') && (buffer[1]  == 'P') && (buffer[2]  == 'R')) ) {
			document = new SprDocument(path, bis, loadForAnimation); 
					
		} else {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(bis, null);
				document = new SprDocument(path, parser);
			} catch (XmlPullParserException e) {
				throw new IOException(e.getCause());
			}
		}
		
		return document;
	}
	
	// hide
    private static SprDrawable getErrorDrawable(String path) {
		// This builds a fixed 350 by 275 test card: a row of 50-wide, 200-high bars, a 25-high
		// strip beneath them, and a 50-high white-to-black gradient at the bottom. The document
		// name is drawn as text over it.
		SprDocument document = new SprDocument(path, 0, 0, 350, 275);
		
		SprObjectShapeRectangle object;
		
		object = new SprObjectShapeRectangle(0, 0, 50, 200);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 200, 200, 200)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(50, 0, 100, 200);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 255, 255, 0)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(100, 0, 150, 200);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 0, 255, 255)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(150, 0, 200, 200);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 0, 255, 0)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(200, 0, 250, 200);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 255, 0, 255)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(250, 0, 300, 200);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 255, 0, 0)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(300, 0, 350, 200);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 0, 0, 255)));
		document.appendObject(object);

		
		object = new SprObjectShapeRectangle(0, 200, 50, 225);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 0, 0, 255)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(50, 200, 100, 225);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 0, 0, 0)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(100, 200, 150, 225);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 255, 0, 255)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(150, 200, 200, 225);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 0, 0, 0)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(200, 200, 250, 225);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 0, 255, 255)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(250, 200, 300, 225);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 0, 0, 0)));
		document.appendObject(object);

		object = new SprObjectShapeRectangle(300, 200, 350, 225);
		object.appendAttribute(new SprAttributeFill(SprAttributeColor.TYPE_ARGB, Color.argb(255, 200, 200, 200)));
		document.appendObject(object);

		
		object = new SprObjectShapeRectangle(0, 225, 350, 275);
		SprLinearGradient gradient = new SprLinearGradient();
		gradient.spreadMode = SprGradientBase.SPREAD_PAD;
		gradient.x1 = 0;
		gradient.y1 = 225;
		gradient.x2 = 350;
		gradient.y2 = 225;
		gradient.colors = new int[2];
		gradient.colors[0] = Color.WHITE;
		gradient.colors[1] = Color.BLACK;
		gradient.positions = new float[2];
		gradient.positions[0] = 0.0f;
		gradient.positions[1] = 1.0f;		
		gradient.updateGradient();
		SprAttributeFill fill = new SprAttributeFill(SprAttributeColor.TYPE_LINEAR_GRADIENT, gradient);
		object.appendAttribute(fill);
		document.appendObject(object);

		return new SprDrawable(document) {

			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				
				// The text is drawn twice, first with a 4 px black stroke and then with a white
				// fill on top, so it stays readable over both light and dark bars.
				Paint tStroke = new Paint();
				tStroke.setAntiAlias(true);
				tStroke.setTextSize(20);
				tStroke.setStyle(Paint.Style.STROKE);
				tStroke.setColor(Color.BLACK);
				tStroke.setStrokeWidth(4);
				Paint tFill = new Paint();
				tFill.setAntiAlias(true);
				tFill.setTextSize(20);
				tFill.setStyle(Paint.Style.FILL);
				tFill.setColor(Color.WHITE);
				canvas.drawText(mDocument.mName, 5, 40, tStroke);
				canvas.drawText(mDocument.mName, 5, 40, tFill);
			}
		};
    }

	/**
	 * create a drawable from an input stream, <code>path</code> is forced to "n/a" string, so error drawn by system will not distinguish 
	 * which <code>spr</code> is the problem. if drawable contain an error, it is completely error drawable.
	 * 
	 * The drawable assigns only if SVF, SPR file exists is valid.
	 * 
	 * @param is input stream <code>InputStream</code>
	 * 
	 * @return drawable when all constants in the file are loaded and set successful, dummy drawable when failed
	 * 
	 * @deprecated use <code>createFromStream(String path, InputStream is)</code> instead
	 */
	@Deprecated
	public static SprDrawable createFromStream(InputStream is) {
		SprDrawable d = null;
		
		try {
			// Any failure while reading or parsing yields the error drawable, so this never
			// returns null.
			d = new SprDrawable(createFromStreamInternal("n/a", is, false));
		} catch (Exception e) {
			e.printStackTrace();
			d = getErrorDrawable("n/a");
		}
		
		return d;
	}
	
	/**
	 * create a drawable from the <code>streams</code> and assigning the file name set by <code>path</code>.
	 * 
	 * The drawable assigns only if SVF, SPR file exists is valid.
	 * 
	 * @param path which set drawable's resource name
	 * 
	 * @param is input stream <code>InputStream</code>
	 * 
	 * @return drawable when all constants in the file are loaded and set successful, dummy drawable when failed
	 */
	public static SprDrawable createFromStream(String path, InputStream is) throws IOException {
		SprDrawable d = null;
		
		try {
			d = new SprDrawable(createFromStreamInternal(path, is, false));
		} catch (Exception e) {
			e.printStackTrace();
			d = getErrorDrawable(path);
		}
		
		return d;
	}

	/**
	 * create a drawable from the stream, and assigning the file name set by given resource name in a resource
	 *
	 * The drawable assigns only if SVF, SPR file exists is valid.
	 * 
	 * @param r Resources for drawable should return from a resource
	 * 
	 * @param id resource id
	 * 
	 * @return drawable when all constants in the file are loaded and set successful, dummy drawable when failed
	 */
	public static SprDrawable createFromResourceStream(Resources r, int id) {
		return createFromResourceStreamInternal(r, id, false);
	}
	
	/**
	 * @hide
	 * create a drawable for animating from the stream, and assigning the file name set by given resource name in a resource
	 *
	 * The drawable assigns only if SVF, SPR file exists is valid.
	 * 
	 * @param r Resources for drawable should return from a resource
	 * 
	 * @param id resource id
	 * 
	 * @return drawable when all constants in the file are loaded and set successful, dummy drawable when failed
	 */
	public static SprDrawable createFromResourceStreamForAnimation(Resources r, int id) {
		return createFromResourceStreamInternal(r, id, true);
	}
	
	/**
	 * Loads the raw resource id for createFromResourceStream and createFromResourceStreamForAnimation.
	 */
	private static SprDrawable createFromResourceStreamInternal(Resources r, int id, boolean loadForAnimation) {
		SprDrawable d = null;
		// The id stands in for the name when it names no resource.
		String name = String.valueOf(id);
		InputStream is = null;
		
		try {
			is = r.openRawResource(id);

			name = r.getString(id);
			SprDocument document = createFromStreamInternal(name, is, loadForAnimation);

			is.close();

			d = new SprDrawable(document);
		} catch (Exception e) {
			// The stream is also closed on failure, as in createFromPathName.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			e.printStackTrace();
			d = getErrorDrawable(name);
		}
		
		return d;
	}
	
	/**
	 * create a drawable from the SVF, SPR file to the stream and assigning the file name.
	 * 
	 * The drawable assigns only if SVF, SPR file exists is valid.
	 * 
	 * @param pathName that should match the SVF, SPR file name
	 * 
	 * @return drawable, when all constants in the file are loaded and set successful,  dummy drawable when failed
	 */
	public static SprDrawable createFromPathName(String pathName) {
		SprDrawable d = null;
		InputStream is = null;
		
		try {
			is = new FileInputStream(pathName);

			SprDocument document = createFromStreamInternal(pathName, is, false);

			is.close();
			
			d = new SprDrawable(document);
		} catch (Exception e) {
			// The stream is also closed on failure, and a close error is only logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			
			e.printStackTrace();
			d = getErrorDrawable(pathName);
		}
		
		return d;
	}

	@Override
	public ConstantState getConstantState() {
		return mState;
	}
	
	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
		inflate(r, parser, attrs, null);
	}
	
	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, android.content.res.Resources.Theme theme) throws XmlPullParserException, IOException {
		final int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (src == 0) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": <spr> requires a valid src attribute");
		}
		
		InputStream is = r.openRawResource(src);
		
		try {
			mState = new SprState(createFromStreamInternal(r.getString(src), is, false));
		} finally {
			is.close();
		}
		
		if (mState.mNinePatch) {
			try {
				mDocument = mState.mDocument.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		} else {
			mDocument = mState.mDocument;
		}
		
		// parseTintMode is looked up by reflection with SRC_IN as its default, and if the call
		// fails the mode also falls back to SRC_IN.
		int tintMode = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "tintMode", -1);
		if (tintMode != -1) {
			try {
				mState.mTintMode = (PorterDuff.Mode)Drawable.class.getMethod("parseTintMode", int.class, PorterDuff.Mode.class).invoke(null, Integer.valueOf(tintMode),PorterDuff.Mode.SRC_IN);
			} catch (Exception e) {
				mState.mTintMode = PorterDuff.Mode.SRC_IN;
			}
		}
		ColorStateList csl = null;
		// The tint is either a color resource or a literal color string.
		int tint = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "tint", 0);
		if (tint == 0) {
			String strTint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tint");
			if (strTint != null) {
				csl = ColorStateList.valueOf(Color.parseColor(strTint));
			}
		} else {
			csl = r.getColorStateList(tint);
		}
		mState.mTint = csl;
		mTintFilter = updateTintFilterInternal(mTintFilter, csl, mState.mTintMode);
		
		mState.mAutoMirrored = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "autoMirrored", mState.mAutoMirrored);
		// The alpha attribute is a fraction scaled to 0-255 and truncated, so 0.5 gives 127.
		// Without the attribute the current alpha is kept.
		int alpha = (int)(attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/android", "alpha", mState.mBitmapPaint.getAlpha()/255.0f) * 255.0f);
		mState.mBitmapPaint.setAlpha(alpha);
		mState.mCacheDirty = true;
		
		super.setBounds(Math.round(mDocument.mLeft * mState.mDensityScale), Math.round(mDocument.mTop * mState.mDensityScale),
				Math.round(mDocument.mRight * mState.mDensityScale),
				Math.round(mDocument.mBottom * mState.mDensityScale));
	}
	
	@Override
	public String toString() {
		return mDocument.mLeft + "," + mDocument.mTop + "-" + mDocument.mRight + "," + mDocument.mBottom +
				"\nLoading:" + mDocument.getLoadingTime() +"ms" + 		
				"\nElement:" + mDocument.getTotalElementCount() +
				"\nSegment:" + mDocument.getTotalSegmentCount() +
				"\nAttribute:" + mDocument.getTotalAttributeCount();
	}
    	
	/**
	 * get the resource file's version of type <code>int</code> by computer readable format.
	 * 
	 * @return resource file version
	 */
	public static int getVersion() {
		return mVersion;
	}
	
	private static float getDeviceDensityScale() {
		if (mDeviceDensity == 0.0f) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method md = c.getMethod("getInt", String.class, int.class);
				int defaultDensity = ((Integer)md.invoke(c, "ro.sf.lcd_density", Integer.valueOf(DisplayMetrics.DENSITY_DEFAULT))).intValue();
				// The qemu property overrides the ro one, and both default to 160, which gives a
				// scale of 1. For example, 480 yields 3 and 420 yields 2.625. Any reflection
				// failure falls back to 1.0. A value of 0 means not yet read, and once read the
				// result is kept for the process.
				mDeviceDensity = ((Integer)md.invoke(c, "qemu.sf.lcd_density", Integer.valueOf(defaultDensity))).intValue()/(float) DisplayMetrics.DENSITY_DEFAULT;
			} catch (Exception e) {
				e.printStackTrace();
				mDeviceDensity = 1.0f;
			}
		}
		return mDeviceDensity;
	}
	
	/**
	 * @hide	Save SPR file to the full path set by its <code>output</code> stream
	 * 
	 */
	public void toSPR(OutputStream output) throws IOException {
		mDocument.toSPR(output);
	}
	
	/* (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#mutate()
	 */
	@Override
	public Drawable mutate() {
		// The state is copied only once per drawable, so later alpha, nine-patch or cache changes
		// no longer reach drawables sharing the old state. The copy shares the document but gets
		// new paints; tint, tint mode, auto-mirror and cache bounds are carried over, and the
		// cached bitmap is made again.
		if (!mMutated && super.mutate() == this) {
			mState = new SprState(mState);
			mMutated = true;
		}
		return this;
	}
	
	/**
	 * @hide
	 * 
	 * this will return all document's resources
	 * 
	 * @return SprDocument
	 */
	public SprDocument getDocument() {
		return mDocument;
	}
	
	private boolean needMirroring() {
		int direction;
		try {
			// Any failure of the reflective call means no mirroring.
			direction = (Integer)mGetLayoutDirection.invoke(this);
		} catch(Exception e) {
			return false;
		}
		return isAutoMirrored() && (direction == View.LAYOUT_DIRECTION_RTL);
	}
	
	/**
	 * Set whether this Drawable is automatically mirrored.
	 * 
	 * @param mirrored Set to true if the Drawable will be automatically mirrored
	 */
	@Override
	public void setAutoMirrored(boolean mirrored) {
		if (mState.mAutoMirrored != mirrored) {
			mState.mAutoMirrored = mirrored;
			invalidateSelf();
		}
	}
	
	/**
     * Tells if this Drawable will be automatically mirrored.
     *
     * @return boolean indicate automatic mirror property of this Drawable.
     *
     * @see #setAutoMirrored(boolean)
     */
	@Override
	public boolean isAutoMirrored() {
		return mState.mAutoMirrored;
	}
}
