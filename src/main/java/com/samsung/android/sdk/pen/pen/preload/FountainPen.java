/*
 * Wraps a native pen object behind SpenPenInterface and keeps its handle in nativeFountainPen.
 * Each interface call goes through a private Native_ helper, which picks the 32-bit (int handle)
 * or 64-bit (long handle) native overload from mIs64. Besides the handle, the only Java-side state
 * is mBitmap. draw and redrawPen do nothing until setBitmap has supplied a non-null, unrecycled
 * bitmap. Setters turn a false native result into an unchecked exception through SpenError, while
 * getters return the native value unchecked.
 */
package com.samsung.android.sdk.pen.pen.preload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

public class FountainPen implements SpenPenInterface {

	/**
	 * Handle returned by Native_init. In 32-bit mode it holds a widened int, so casting it back
	 * with (int) loses nothing: for example, int -5 widens to long -5 and casts back to -5.
	 */
	public final long nativeFountainPen;
	/**
	 * Set once in the constructor and read by every Native_ helper, so it must match the width of
	 * the handle the native side returned.
	 */
	private boolean mIs64 = false;

	public FountainPen() {
		// Must run before Native_init, which reads mIs64 to choose native_init_64 or native_init;
		// otherwise the field's initial false would always select the 32-bit path.
		mIs64 = Spen.osType() != 32;
		nativeFountainPen = Native_init();
	}

	/**
	 * Target bitmap for draw and redrawPen. It is cleared by onUnload, by setBitmap(null) and
	 * whenever draw or redrawPen find it recycled.
	 */
	private Bitmap mBitmap;

	/**
	 * A false result of Native_construct throws, as in the setters.
	 */
	public void construct() {
		if (!Native_construct(nativeFountainPen)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public void onLoad(Context context) {
		// The Context is not used; only the handle is passed on.
		Native_onLoad(nativeFountainPen);
	}

	@Override
	public String getPrivateKeyHint() {
		// No key hint is offered, and unlock below accepts any key.
		return null;
	}

	@Override
	public boolean unlock(String privateKey) {
		// Returns true without looking at privateKey, including when it is null.
		return true;
	}
	
	@Override
	public void onUnload() {
		// Dropping the reference first makes later draw and redrawPen calls return early until
		// setBitmap supplies a new bitmap.
		mBitmap = null;
		Native_onUnload(nativeFountainPen);
	}

	@Override
	protected void finalize() throws Throwable {
		// The native object lives as long as this pen and is freed once the pen is collected.
		if (mIs64) {
			native_finalize(nativeFountainPen);
		} else {
			native_finalize((int)nativeFountainPen);
		}
		super.finalize();
	}

	@Override
	public void setProperty(Bundle map) {
		// The boolean from Native_setProperty is discarded, so this setter never throws, unlike
		// setSize or setColor.
		Native_setProperty(nativeFountainPen, map);
	}

	@Override
	public void getProperty(Bundle map) {
		// The native side fills the caller's Bundle in place; its boolean result is discarded.
		Native_getProperty(nativeFountainPen, map);
	}
	
	@Override
	public long getNativeHandle() {
		// Returns the same long value in both modes; in 32-bit mode it is the widened int handle.
		return nativeFountainPen;
	}
	

	@Override
	public void draw(MotionEvent e, RectF boundary) {
		// Without a bitmap the event is dropped silently, with no native call and no exception.
		if (mBitmap == null) {
			return;
		}

		// A recycled bitmap is also forgotten, so the next call takes the cheaper null check
		// above.
		if (mBitmap.isRecycled()) {
			mBitmap = null;
			return;
		}

		// The write touches the bitmap before the native call. It throws if the bitmap is
		// immutable, and it writes the top-left pixel's own value back, so the drawing keeps it.
		mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
		// The pointer index 0 tool type is passed as toolType, so only the first pointer's tool
		// affects the stroke. A false return is turned into an unchecked exception carrying
		// SpenError's current error.
		if (!Native_draw(nativeFountainPen, e, boundary, e.getToolType(0))) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public void redrawPen(MotionEvent e, RectF boundary) {
		// Follows the same guard, pixel write and error path as draw, but calls Native_redraw.
		if (mBitmap == null) {
			return;
		}

		if (mBitmap.isRecycled()) {
			mBitmap = null;
			return;
		}

		// As in draw, this throws on an immutable bitmap before native code runs and leaves the
		// pixel value unchanged.
		mBitmap.setPixel(0, 0, mBitmap.getPixel(0, 0));
		if (!Native_redraw(nativeFountainPen, e, boundary, e.getToolType(0))) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		// The field is assigned before the null check, so setBitmap(null) clears it without
		// calling native code, and draw then returns early.
		mBitmap = bitmap;
		
		if (mBitmap != null) {
			// If the native side rejects the bitmap, mBitmap still refers to it when the exception
			// is thrown.
			if (!Native_setBitmap(nativeFountainPen, mBitmap)) {
				SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
			}
		}
	}

	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	@Override
	public void setSize(float size) {
		// A size the native side rejects raises an unchecked exception with SpenError's current
		// error.
		if (!Native_setSize(nativeFountainPen, size)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public float getSize() {
		 // Getters pass through whatever the native side returns, with no error check.
		 return Native_getSize(nativeFountainPen);
	}

	@Override
	public float getMinSettingValue() {
		// Together with getMaxSettingValue this gives the native-reported range for settings.
		return Native_getMinSettingValue(nativeFountainPen);
	}

	@Override
	public float getMaxSettingValue() {
		return Native_getMaxSettingValue(nativeFountainPen);
	}

	@Override
	public void setColor(int color) {
		// The color int is forwarded unchanged.
		if (!Native_setColor(nativeFountainPen, color)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public int getColor() {
		return Native_getColor(nativeFountainPen);
	}

	@Override
	public void setCurveEnabled(boolean flag) {
		// Fails the same way as setSize when the native side returns false.
		if (!Native_setCurveEnabled(nativeFountainPen, flag)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public boolean isCurveEnabled() {
		return Native_isCurveEnabled(nativeFountainPen);
	}
	
	@Override
	public void setAdvancedSetting(String name) {
		// The name is forwarded unchanged, null included.
		if (!Native_setAdvancedSetting(nativeFountainPen, name)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public String getAdvancedSetting() {
		// May return whatever string or null the native side produces.
		return Native_getAdvancedSetting(nativeFountainPen);
	}

	@Override
	public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup viewGroup) {
		// Does nothing; advanced settings are only set and read by name through setAdvancedSetting
		// and getAdvancedSetting.
		return;
	}

	@Override
	public void hideAdvancedSetting() {
		// Does nothing, matching showAdvancedSetting.
		return;
	}

	@Override
	public RectF getStrokeRect(PointF[] pts, float[] pressures, int[] timestamps, float strokeSize, boolean curved, String name) {
		// Unlike draw, this does not depend on mBitmap, so it can be called before any bitmap is
		// set.
		return Native_getStrokeRect(nativeFountainPen, pts, pressures, timestamps, strokeSize, curved, name);
	}

	@Override
	public boolean getPenAttribute(int name) {
		// The attribute id is forwarded unchanged, and the native boolean is returned directly.
		return Native_getPenAttribute(nativeFountainPen, name);
	}

	@Override
	public void setReferenceBitmap(Bitmap referenceBitmap) {
		// Ignores the bitmap; it is neither stored nor forwarded.
		return;
	}

	/**
	 * The 64-bit path returns a long handle; the 32-bit path returns an int, which widens to long
	 * on return.
	 */
	private long Native_init() {
		if (mIs64) {
			return native_init_64();
		} else {
			return native_init();
		}
	}

	/**
	 * Each Native_ helper below follows this pattern: in 32-bit mode it casts the long handle back
	 * to int before calling the int overload.
	 */
	private boolean Native_construct(long handle) {
		if (mIs64) {
			return native_construct(handle);
		} else {
			return native_construct((int)handle);
		}
	}

	private void Native_onLoad(long handle) {
		if (mIs64) {
			native_onLoad(handle);
		} else {
			native_onLoad((int)handle);
		}
	}

	private void Native_onUnload(long handle) {
		if (mIs64) {
			native_onUnload(handle);
		} else {
			native_onUnload((int)handle);
		}
	}
	/**
	 * Returns the native result, which setProperty ignores.
	 */
	private boolean Native_setProperty(long handle, Bundle map) {
		if (mIs64) {
			return native_setProperty(handle, map);
		} else {
			return native_setProperty((int)handle, map);
		}
	}

	/**
	 * Returns the native result, which getProperty ignores.
	 */
	private boolean Native_getProperty(long handle, Bundle map) {
		if (mIs64) {
			return native_getProperty(handle, map);
		} else {
			return native_getProperty((int)handle, map);
		}
	}

	/**
	 * toolType is the first pointer's tool, read by draw from e.getToolType(0).
	 */
	private boolean Native_draw(long handle, MotionEvent event, RectF rect, int toolType) {
		if (mIs64) {
			return native_draw(handle, event, rect, toolType);
		} else {
			return native_draw((int)handle, event, rect, toolType);
		}
	}

	/**
	 * Same arguments as Native_draw, routed to native_redraw.
	 */
	private boolean Native_redraw(long handle, MotionEvent event, RectF rect, int toolType) {
		if (mIs64) {
			return native_redraw(handle, event, rect, toolType);
		} else {
			return native_redraw((int)handle, event, rect, toolType);
		}
	}

	/**
	 * Called only with a non-null bitmap, because setBitmap checks before calling.
	 */
	private boolean Native_setBitmap(long handle, Bitmap bitmap) {
		if (mIs64) {
			return native_setBitmap(handle, bitmap);
		} else {
			return native_setBitmap((int)handle, bitmap);
		}
	}

	private boolean Native_setSize(long handle, float size) {
		if (mIs64) {
			return native_setSize(handle, size);
		} else {
			return native_setSize((int)handle, size);
		}
	}

	private float Native_getSize(long handle) {
		if (mIs64) {
			return native_getSize(handle);
		} else {
			return native_getSize((int)handle);
		}
	}

	private float Native_getMinSettingValue(long handle) {
		if (mIs64) {
			return native_getMinSettingValue(handle);
		} else {
			return native_getMinSettingValue((int)handle);
		}
	}

	private float Native_getMaxSettingValue(long handle) {
		if (mIs64) {
			return native_getMaxSettingValue(handle);
		} else {
			return native_getMaxSettingValue((int)handle);
		}
	}

	private boolean Native_setColor(long handle, int color) {
		if (mIs64) {
			return native_setColor(handle, color);
		} else {
			return native_setColor((int)handle, color);
		}
	}

	private int Native_getColor(long handle) {
		if (mIs64) {
			return native_getColor(handle);
		} else {
			return native_getColor((int)handle);
		}
	}

	private boolean Native_setCurveEnabled(long handle, boolean flag) {
		if (mIs64) {
			return native_setCurveEnabled(handle, flag);
		} else {
			return native_setCurveEnabled((int)handle, flag);
		}
	}

	private boolean Native_isCurveEnabled(long handle) {
		if (mIs64) {
			return native_isCurveEnabled(handle);
		} else {
			return native_isCurveEnabled((int)handle);
		}
	}

	private boolean Native_setAdvancedSetting(long handle, String name) {
		if (mIs64) {
			return native_setAdvancedSetting(handle, name);
		} else {
			return native_setAdvancedSetting((int)handle, name);
		}
	}

	private String Native_getAdvancedSetting(long handle) {
		if (mIs64) {
			return native_getAdvancedSetting(handle);
		} else {
			return native_getAdvancedSetting((int)handle);
		}
	}

	/**
	 * Every argument goes to native code unchanged; strokeSize is passed as freezeSize, curved as
	 * isCurve and name as penStyle.
	 */
	private RectF Native_getStrokeRect(long handle, PointF[] pts, float[] pressures, int[] timestamps, float strokeSize, boolean curved, String name) {
		if (mIs64) {
			return native_getStrokeRect(handle, pts, pressures, timestamps, strokeSize, curved, name);
		} else {
			return native_getStrokeRect((int)handle, pts, pressures, timestamps, strokeSize, curved, name);
		}
	}

	/**
	 * Used by getPenAttribute, which returns this result directly.
	 */
	private boolean Native_getPenAttribute(long handle, int name) {
		if (mIs64) {
			return native_getPenAttribute(handle, name);
		} else {
			return native_getPenAttribute((int)handle, name);
		}
	}

	/**
	 * Native methods, each in a 32-bit (int handle) and a 64-bit (long handle) form
	 */
	private static native void native_finalize(int handle);

	/**
	 * finalize calls the long form in 64-bit mode and the int form otherwise.
	 */
	private static native void native_finalize(long handle);

	/**
	 * Unlike native_init_64 below, this returns an int handle; Native_init widens it into
	 * nativeFountainPen.
	 */
	private static native int native_init();

	private static native long native_init_64();

	private static native boolean native_construct(int handle);

	private static native boolean native_construct(long handle);

	private static native void native_onLoad(int handle);

	private static native void native_onLoad(long handle);
	
	private static native void native_onUnload(int handle);
	
	private static native void native_onUnload(long handle);

	private static native boolean native_setProperty(int handle, Bundle map);

	private static native boolean native_setProperty(long handle, Bundle map);

	private static native boolean native_getProperty(int handle, Bundle map);

	private static native boolean native_getProperty(long handle, Bundle map);

	private static native boolean native_start(int handle, MotionEvent event, RectF rect, int toolType);

	private static native boolean native_start(long handle, MotionEvent event, RectF rect, int toolType);

	private static native boolean native_move(int handle, MotionEvent event, RectF rect, int toolType);

	private static native boolean native_move(long handle, MotionEvent event, RectF rect, int toolType);

	private static native boolean native_end(int handle, MotionEvent event, RectF rect, int toolType);

	private static native boolean native_end(long handle, MotionEvent event, RectF rect, int toolType);
	
	/**
	 * draw reaches one of these two overloads through Native_draw, depending on mIs64.
	 */
	private static native boolean native_draw(int handle, MotionEvent event, RectF rect, int toolType);

	private static native boolean native_draw(long handle, MotionEvent event, RectF rect, int toolType);

	private static native boolean native_redraw(int handle, MotionEvent event, RectF rect, int toolType);

	private static native boolean native_redraw(long handle, MotionEvent event, RectF rect, int toolType);
	
	/**
	 * Reached only through setBitmap's non-null branch.
	 */
	private static native boolean native_setBitmap(int handle, Bitmap bitmap);

	private static native boolean native_setBitmap(long handle, Bitmap bitmap);

	private static native boolean native_setReferenceBitmap(int handle, Bitmap bitmap);

	private static native boolean native_setReferenceBitmap(long handle, Bitmap bitmap);

	/**
	 * setSize and getSize reach these overloads through Native_setSize and Native_getSize.
	 */
	private static native boolean native_setSize(int handle, float size);

	private static native boolean native_setSize(long handle, float size);

	private static native float native_getSize(int handle);

	private static native float native_getSize(long handle);

	private static native float native_getMinSettingValue(int handle);

	private static native float native_getMinSettingValue(long handle);

	private static native float native_getMaxSettingValue(int handle);

	private static native float native_getMaxSettingValue(long handle);

	/**
	 * setColor and getColor reach these overloads through Native_setColor and Native_getColor.
	 */
	private static native boolean native_setColor(int handle, int color);

	private static native boolean native_setColor(long handle, int color);

	private static native int native_getColor(int handle);

	private static native int native_getColor(long handle);

	/**
	 * setCurveEnabled and isCurveEnabled reach these overloads through Native_setCurveEnabled and
	 * Native_isCurveEnabled.
	 */
	private static native boolean native_setCurveEnabled(int handle, boolean flag);

	private static native boolean native_setCurveEnabled(long handle, boolean flag);

	private static native boolean native_isCurveEnabled(int handle);

	private static native boolean native_isCurveEnabled(long handle);

	private static native boolean native_setAdvancedSetting(int handle, String name);

	private static native boolean native_setAdvancedSetting(long handle, String name);

	private static native String native_getAdvancedSetting(int handle);

	private static native String native_getAdvancedSetting(long handle);

	private static native ArrayList<Object> native_command(int handle, int command, ArrayList<Object> args);

	private static native ArrayList<Object> native_command(long handle, int command, ArrayList<Object> args);

	/**
	 * The 32-bit form of the overload that Native_getStrokeRect calls.
	 */
	private static native RectF native_getStrokeRect(int handle, PointF[] pts, float[] pressures, int[] timestamps,
			float freezeSize, boolean isCurve, String penStyle);

	private static native RectF native_getStrokeRect(long handle, PointF[] pts, float[] pressures, int[] timestamps, float freezeSize,
			boolean isCurve, String penStyle);

	/**
	 * getPenAttribute reaches one of these two overloads through Native_getPenAttribute.
	 */
	private static native boolean native_getPenAttribute(int handle, int name);

	private static native boolean native_getPenAttribute(long handle, int name);
}
