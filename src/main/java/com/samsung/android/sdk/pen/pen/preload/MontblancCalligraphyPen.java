/*
 * Wraps a natively implemented calligraphy pen behind SpenPenInterface, so that the pen framework
 * can drive it like any other pen. The constructor creates the native object and keeps its handle.
 * Most interface calls then forward that handle to a static native method through a private
 * Native_ helper, which picks the int or the long overload according to mIs64. When a native call
 * returns false, the wrapper turns it into an unchecked exception through SpenError. Drawing
 * depends on a mutable bitmap given to setBitmap: until one is set, draw and redrawPen return
 * without doing anything.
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

public class MontblancCalligraphyPen
implements SpenPenInterface {
    /**
     * Holds the handle returned by the native init call as a long on every platform. On 32-bit the
     * int result is sign-extended when it is widened, so casting it back to int restores the same
     * bits: for example, an int of -4096 becomes the long -4096 and casts back to -4096.
     */
    public final long nativeMontblancCalligraphyPen;
    // Native handles are passed as int on 32-bit builds and as long otherwise.
    private boolean mIs64 = false;
    /**
     * The drawing target passed to the native side. While it is null, draw and redrawPen return at
     * once.
     */
    private Bitmap mBitmap;

    public MontblancCalligraphyPen() {
        // This must run before the next line, because Native_init reads mIs64. The field starts
        // out false, so swapping the two lines would always take the 32-bit init path, even on
        // 64-bit systems.
        this.mIs64 = Spen.osType() != 32;
        this.nativeMontblancCalligraphyPen = this.Native_init();
    }

    /**
     * Second construction step, separate from the constructor. A false native result becomes an
     * unchecked exception carrying SpenError's current error code and this pen's toString text.
     */
    public void construct() {
        if (this.Native_construct(this.nativeMontblancCalligraphyPen)) return;
        SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    }

    @Override
    public void onLoad(Context context) {
        // The Context is not used; only the native handle is passed on.
        this.Native_onLoad(this.nativeMontblancCalligraphyPen);
    }

    @Override
    public String getPrivateKeyHint() {
        // There is no key hint, and the next method reports success for any key, null included,
        // without calling native code.
        return null;
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    @Override
    public void onUnload() {
        // The bitmap is cleared before the native unload, so any later draw or redrawPen call
        // returns early instead of reaching the unloaded native pen.
        this.mBitmap = null;
        this.Native_onUnload(this.nativeMontblancCalligraphyPen);
    }

    @Override
    protected void finalize() throws Throwable {
        // The native object lives as long as this pen and is freed once the pen is collected.
        if (this.mIs64) {
            native_finalize(this.nativeMontblancCalligraphyPen);
        } else {
            native_finalize((int)this.nativeMontblancCalligraphyPen);
        }
        // The superclass finalizer runs only after the native object has been released.
        super.finalize();
    }

    @Override
    public void setProperty(Bundle propertyMap) {
        // The boolean returned by the native setter is ignored here, so unlike setSize or setColor
        // this method never throws.
        this.Native_setProperty(this.nativeMontblancCalligraphyPen, propertyMap);
    }

    @Override
    public void getProperty(Bundle propertyMap) {
        // The native side writes its values into the caller's Bundle, so the result comes back
        // through the argument and not as a return value.
        this.Native_getProperty(this.nativeMontblancCalligraphyPen, propertyMap);
    }

    @Override
    public long getNativeHandle() {
        // Returns the stored long as it is; on 32-bit systems only its low 32 bits identify the
        // native object.
        return this.nativeMontblancCalligraphyPen;
    }

    @Override
    public void draw(MotionEvent e, RectF dirtyRect) {
        // With no bitmap set there is nothing to draw into, so the event is dropped silently.
        if (this.mBitmap == null) return;
        // Once a recycled bitmap is seen, the reference is dropped, so later calls stop at the
        // null check above.
        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }
        // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so the bitmap given
        // to setBitmap must be mutable. The pixel's own value is written back, so the drawing
        // keeps it.
        this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
        // getToolType(0) reports the tool type of the first pointer in the event, and it is passed
        // alongside the event. A false native result raises an unchecked exception built from
        // SpenError.
        if (this.Native_draw(this.nativeMontblancCalligraphyPen, e, dirtyRect, e.getToolType(0))) return;
        SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    }

    @Override
    public void redrawPen(MotionEvent allEvent, RectF dirtyRect) {
        // Follows the same bitmap checks as draw, but hands the full event to the native redraw
        // entry point.
        if (this.mBitmap == null) return;
        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }
        // Same mutable-bitmap requirement and pixel write-back as in draw.
        this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
        // As in draw, the first pointer's tool type is passed, and a native failure is turned into
        // an unchecked exception.
        if (this.Native_redraw(this.nativeMontblancCalligraphyPen, allEvent, dirtyRect, allEvent.getToolType(0))) return;
        SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is assigned before the native call, so getBitmap returns this bitmap even when
        // the native side rejects it and an exception is thrown. Passing null only clears the
        // field; native code is not called.
        this.mBitmap = bitmap;
        if (this.mBitmap != null && !this.Native_setBitmap(this.nativeMontblancCalligraphyPen, this.mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        // Returns the last bitmap set. It is null after onUnload, or once draw or redrawPen has
        // found the bitmap recycled.
        return this.mBitmap;
    }

    @Override
    public void setReferenceBitmap(Bitmap refBitmap) {
    }

    @Override
    public void setSize(float size) {
        // A size the native side refuses leads to an unchecked exception instead of a false
        // return.
        if (!this.Native_setSize(this.nativeMontblancCalligraphyPen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        // Read from the native object each time; no size is cached on the Java side.
        return this.Native_getSize(this.nativeMontblancCalligraphyPen);
    }

    @Override
    public float getMinSettingValue() {
        // Together with the next method, this gives the bounds reported by the native pen for its
        // size setting.
        return this.Native_getMinSettingValue(this.nativeMontblancCalligraphyPen);
    }

    @Override
    public float getMaxSettingValue() {
        return this.Native_getMaxSettingValue(this.nativeMontblancCalligraphyPen);
    }

    @Override
    public void setColor(int color) {
        // The colour int is passed on unchanged; a false native result becomes an unchecked
        // exception.
        if (!this.Native_setColor(this.nativeMontblancCalligraphyPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        // The colour is read back from the native object, not from a Java field.
        return this.Native_getColor(this.nativeMontblancCalligraphyPen);
    }

    @Override
    public void setCurveEnabled(boolean enabled) {
        // A false native result becomes an unchecked exception, as in the other setters.
        if (!this.Native_setCurveEnabled(this.nativeMontblancCalligraphyPen, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return this.Native_isCurveEnabled(this.nativeMontblancCalligraphyPen);
    }

    @Override
    public void setAdvancedSetting(String advancedSetting) {
        // The advanced-setting string is passed to native code as it is, and a rejected value
        // leads to an unchecked exception.
        if (!this.Native_setAdvancedSetting(this.nativeMontblancCalligraphyPen, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        // Returns whatever string the native side currently holds.
        return this.Native_getAdvancedSetting(this.nativeMontblancCalligraphyPen);
    }

    @Override
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup viewGroup) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting) {
        // The stroke's points, pressures, timestamps, size, curve flag and advanced setting are
        // all passed as arguments. The native side computes the returned bounds from them together
        // with this handle.
        return this.Native_getStrokeRect(this.nativeMontblancCalligraphyPen, points, pressures, timestamps, size, isCurvable, advancedSetting);
    }

    @Override
    public boolean getPenAttribute(int mode) {
        // The mode argument is passed to the native call as its attribute parameter.
        return this.Native_getPenAttribute(this.nativeMontblancCalligraphyPen, mode);
    }

    /**
     * Each native method is declared twice, once per handle type. Java picks the overload by the
     * static type of the first argument, so the (int) casts in the helpers below select the 32-bit
     * entry points.
     */
    private static native long native_init_64();

    private static native int native_init();

    private static native boolean native_construct(long nativePointerCalligraphyPen);

    private static native boolean native_construct(int nativePointerCalligraphyPen);

    private static native void native_onLoad(long nativePointerCalligraphyPen);

    private static native void native_onLoad(int nativePointerCalligraphyPen);

    private static native void native_onUnload(long nativePointerCalligraphyPen);

    private static native void native_onUnload(int nativePointerCalligraphyPen);

    private static native boolean native_setProperty(long nativePointerCalligraphyPen, Bundle propertyMap);

    private static native boolean native_setProperty(int nativePointerCalligraphyPen, Bundle propertyMap);

    private static native boolean native_getProperty(long nativePointerCalligraphyPen, Bundle propertyMap);

    private static native boolean native_getProperty(int nativePointerCalligraphyPen, Bundle propertyMap);

    private static native boolean native_start(long nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_start(int nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_move(long nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_move(int nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_end(long nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_end(int nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_draw(long nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_draw(int nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(long nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(int nativePointerCalligraphyPen, MotionEvent e, RectF dirtyRect, int toolType);

    private static native boolean native_setBitmap(long nativePointerCalligraphyPen, Bitmap bitmap);

    private static native boolean native_setBitmap(int nativePointerCalligraphyPen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativePointerCalligraphyPen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int nativePointerCalligraphyPen, Bitmap bitmap);

    private static native boolean native_setSize(long nativePointerCalligraphyPen, float size);

    private static native boolean native_setSize(int nativePointerCalligraphyPen, float size);

    private static native float native_getSize(long nativePointerCalligraphyPen);

    private static native float native_getSize(int nativePointerCalligraphyPen);

    private static native float native_getMinSettingValue(long nativePointerCalligraphyPen);

    private static native float native_getMinSettingValue(int nativePointerCalligraphyPen);

    private static native float native_getMaxSettingValue(long nativePointerCalligraphyPen);

    private static native float native_getMaxSettingValue(int nativePointerCalligraphyPen);

    private static native boolean native_setColor(long nativePointerCalligraphyPen, int color);

    private static native boolean native_setColor(int nativePointerCalligraphyPen, int color);

    private static native int native_getColor(long nativePointerCalligraphyPen);

    private static native int native_getColor(int nativePointerCalligraphyPen);

    private static native boolean native_setCurveEnabled(long nativePointerCalligraphyPen, boolean enabled);

    private static native boolean native_setCurveEnabled(int nativePointerCalligraphyPen, boolean enabled);

    private static native boolean native_isCurveEnabled(long nativePointerCalligraphyPen);

    private static native boolean native_isCurveEnabled(int nativePointerCalligraphyPen);

    private static native String native_getAdvancedSetting(long nativePointerCalligraphyPen);

    private static native String native_getAdvancedSetting(int nativePointerCalligraphyPen);

    private static native boolean native_setAdvancedSetting(long nativePointerCalligraphyPen, String advancedSetting);

    private static native boolean native_setAdvancedSetting(int nativePointerCalligraphyPen, String advancedSetting);

    private static native boolean native_getPenAttribute(long nativePointerCalligraphyPen, int attribute);

    private static native boolean native_getPenAttribute(int nativePointerCalligraphyPen, int attribute);

    private static native RectF native_getStrokeRect(long nativePointerCalligraphyPen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting);

    private static native RectF native_getStrokeRect(int nativePointerCalligraphyPen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting);

    private static native void native_finalize(long nativePointerCalligraphyPen);

    private static native void native_finalize(int nativePointerCalligraphyPen);

    private static native ArrayList<Object> native_command(long nativePointerCalligraphyPen, int command, ArrayList<Object> args);

    private static native ArrayList<Object> native_command(int nativePointerCalligraphyPen, int command, ArrayList<Object> args);

    private long Native_init() {
        // The 32-bit init returns an int, which is widened to long here so that one field can hold
        // the handle on both platforms.
        return this.mIs64 ? native_init_64() : native_init();
    }

    private boolean Native_construct(long nativePen) {
        // Every helper follows this pattern: the long is passed as it is on 64-bit, and cast to
        // int on 32-bit, keeping the low 32 bits.
        return this.mIs64 ? native_construct(nativePen) : native_construct((int)nativePen);
    }

    private void Native_onLoad(long nativePen) {
        if (this.mIs64) {
            native_onLoad(nativePen);
        } else {
            native_onLoad((int)nativePen);
        }
    }

    private void Native_onUnload(long nativePen) {
        if (this.mIs64) {
            native_onUnload(nativePen);
        } else {
            native_onUnload((int)nativePen);
        }
    }

    private boolean Native_setProperty(long nativePen, Bundle propertyMap) {
        return this.mIs64 ? native_setProperty(nativePen, propertyMap) : native_setProperty((int)nativePen, propertyMap);
    }

    private boolean Native_getProperty(long nativePen, Bundle propertyMap) {
        return this.mIs64 ? native_getProperty(nativePen, propertyMap) : native_getProperty((int)nativePen, propertyMap);
    }

    private boolean Native_draw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        // Used by draw. Its boolean result tells draw whether to throw.
        return this.mIs64 ? native_draw(nativePen, event, rect, toolType) : native_draw((int)nativePen, event, rect, toolType);
    }

    private boolean Native_redraw(long nativePen, MotionEvent event, RectF rect, int toolType) {
        // Used by redrawPen, with the same int-or-long dispatch as Native_draw.
        return this.mIs64 ? native_redraw(nativePen, event, rect, toolType) : native_redraw((int)nativePen, event, rect, toolType);
    }

    private boolean Native_setBitmap(long nativePen, Bitmap bitmap) {
        return this.mIs64 ? native_setBitmap(nativePen, bitmap) : native_setBitmap((int)nativePen, bitmap);
    }

    private boolean Native_setSize(long nativePen, float size) {
        return this.mIs64 ? native_setSize(nativePen, size) : native_setSize((int)nativePen, size);
    }

    private float Native_getSize(long nativePen) {
        return this.mIs64 ? native_getSize(nativePen) : native_getSize((int)nativePen);
    }

    private float Native_getMinSettingValue(long nativePen) {
        return this.mIs64 ? native_getMinSettingValue(nativePen) : native_getMinSettingValue((int)nativePen);
    }

    private float Native_getMaxSettingValue(long nativePen) {
        return this.mIs64 ? native_getMaxSettingValue(nativePen) : native_getMaxSettingValue((int)nativePen);
    }

    private boolean Native_setColor(long nativePen, int color) {
        return this.mIs64 ? native_setColor(nativePen, color) : native_setColor((int)nativePen, color);
    }

    private int Native_getColor(long nativePen) {
        return this.mIs64 ? native_getColor(nativePen) : native_getColor((int)nativePen);
    }

    private boolean Native_setCurveEnabled(long nativePen, boolean curve) {
        return this.mIs64 ? native_setCurveEnabled(nativePen, curve) : native_setCurveEnabled((int)nativePen, curve);
    }

    private boolean Native_isCurveEnabled(long nativePen) {
        return this.mIs64 ? native_isCurveEnabled(nativePen) : native_isCurveEnabled((int)nativePen);
    }

    private boolean Native_setAdvancedSetting(long nativePen, String advancedSetting) {
        return this.mIs64 ? native_setAdvancedSetting(nativePen, advancedSetting) : native_setAdvancedSetting((int)nativePen, advancedSetting);
    }

    private String Native_getAdvancedSetting(long nativePen) {
        return this.mIs64 ? native_getAdvancedSetting(nativePen) : native_getAdvancedSetting((int)nativePen);
    }

    private RectF Native_getStrokeRect(long nativePen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advanced) {
        // All seven arguments are forwarded unchanged in both branches; only the handle's type
        // differs.
        return this.mIs64 ? native_getStrokeRect(nativePen, points, pressures, timestamps, size, isCurvable, advanced) : native_getStrokeRect((int)nativePen, points, pressures, timestamps, size, isCurvable, advanced);
    }

    private boolean Native_getPenAttribute(long nativePen, int attribute) {
        // The last of the dispatch helpers. It returns the native attribute flag without further
        // checks.
        return this.mIs64 ? native_getPenAttribute(nativePen, attribute) : native_getPenAttribute((int)nativePen, attribute);
    }
}
