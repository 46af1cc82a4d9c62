/*
 * Adapts a pen engine implemented in native code to SpenPenInterface by forwarding each interface
 * method to a static native function, passing the handle obtained once at construction. The object
 * picks 32- or 64-bit native entry points from Spen.osType(), and every private Native_ helper
 * branches on that choice, casting the handle to int on the 32-bit path. The drawing buffer is
 * held in Java. draw and redrawPen reach native code only while a non-null, unrecycled bitmap is
 * set. Most native setters report failure as false, which is turned into an unchecked exception
 * through SpenError.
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

public class MontblancFountainPen implements SpenPenInterface {
    /**
     * The drawing buffer last given to setBitmap. It is null until then, after onUnload, and after
     * draw or redrawPen find it recycled; while it is null those two methods return without
     * drawing.
     */
    private Bitmap mBitmap;
    /**
     * Selects which native overloads are called. It is fixed in the constructor before the handle
     * is created and never changed afterwards.
     */
    private boolean mIs64 = false;
    /**
     * Public and final, so it stays the same for the object's lifetime. On the 32-bit path it
     * holds an int widened to long, so casting back with (int) restores the original value,
     * negative ones included. For example, a handle of 0x1234 is stored as 0x1234L and cast back
     * to 0x1234.
     */
    public final long nativeMontblancFountainPen;

    public MontblancFountainPen() {
        this.mBitmap = null;
        boolean is64 = false;
        // Any osType other than 32 selects the 64-bit entry points; for example 64 gives mIs64
        // true and a native_init_64 handle.
        if (Spen.osType() != 32) {
            is64 = true;
        }
        // mIs64 must be set before Native_init runs, because Native_init reads it to choose
        // native_init_64 or native_init. Swapping these two lines would always call native_init,
        // since the field still holds its default false.
        this.mIs64 = is64;
        this.nativeMontblancFountainPen = Native_init();
    }

    /**
     * Kept apart from the constructor, which only allocates the handle. A false result of
     * Native_construct throws, as in the setters.
     */
    public void construct() {
        if (!Native_construct(this.nativeMontblancFountainPen)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void onLoad(Context context) {
        // The Context is not passed on; only the handle reaches native code.
        Native_onLoad(this.nativeMontblancFountainPen);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public String getPrivateKeyHint() {
        return null;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean unlock(String hintAnswerKey) {
        // Returns true for every key, null included, without consulting native code, so callers
        // never see this pen as locked.
        return true;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void onUnload() {
        // The Java reference is dropped before the native unload, so draw and redrawPen become
        // no-ops until setBitmap supplies a buffer again.
        this.mBitmap = null;
        Native_onUnload(this.nativeMontblancFountainPen);
    }

    @Override
    protected void finalize() throws Throwable {
        // The native pen lives as long as this object and is freed once it is collected.
        if (this.mIs64) {
            native_finalize(this.nativeMontblancFountainPen);
        } else {
            // The 32-bit release takes the int form of the handle, matching the int that
            // native_init returned.
            native_finalize((int) this.nativeMontblancFountainPen);
        }
        super.finalize();
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setProperty(Bundle advancedSettingInfo) {
        // The boolean from Native_setProperty is discarded, so a native failure here raises no
        // exception, unlike setSize or setColor.
        Native_setProperty(this.nativeMontblancFountainPen, advancedSettingInfo);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void getProperty(Bundle advancedSettingInfo) {
        // Nothing is returned, so any result comes back only through the passed Bundle. The
        // boolean result is dropped, as in setProperty.
        Native_getProperty(this.nativeMontblancFountainPen, advancedSettingInfo);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public long getNativeHandle() {
        // Returns the stored long even on the 32-bit path, where it holds an int widened to long.
        return this.nativeMontblancFountainPen;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void draw(MotionEvent event, RectF rect) {
        // Without a buffer there is nothing to draw into, so the event is dropped and no native
        // call is made.
        if (this.mBitmap != null) {
            // A recycled buffer is forgotten rather than drawn on. The call returns quietly, and
            // later calls stay no-ops until setBitmap is called again.
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Writing a pixel before the native call makes it fail fast on an immutable buffer
            // (Bitmap.setPixel throws IllegalStateException), so the native layer is only handed a
            // bitmap it can write to. The pixel's own value is written back, so the drawing keeps
            // it.
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            // Only the tool type of pointer index 0 is passed, so in a multi-pointer event the
            // first pointer decides it. A false result becomes an unchecked exception carrying
            // SpenError's current error.
            if (!Native_draw(this.nativeMontblancFountainPen, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void redrawPen(MotionEvent allEvent, RectF rect) {
        // Uses the same null and recycle guards and the same pixel write as draw; only the native
        // entry point differs.
        if (this.mBitmap != null) {
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
            if (!Native_redraw(this.nativeMontblancFountainPen, allEvent, rect, allEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setBitmap(Bitmap drawingBuffer) {
        // The field is assigned before the native call, so if native setup fails and throws,
        // getBitmap still returns the new buffer. A null argument clears the field without any
        // native call.
        this.mBitmap = drawingBuffer;
        if (this.mBitmap != null && !Native_setBitmap(this.nativeMontblancFountainPen, drawingBuffer)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public Bitmap getBitmap() {
        // Returns the field as it is, possibly null or recycled, since only draw and redrawPen
        // clear it when they find it recycled.
        return this.mBitmap;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setReferenceBitmap(Bitmap rb) {
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setSize(float penSize) {
        // Java does no range check on penSize. Native code decides, and a false result throws.
        if (!Native_setSize(this.nativeMontblancFountainPen, penSize)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getSize() {
        // Read from native code on each call; nothing is cached in Java, and the same holds for
        // the other getters below.
        return Native_getSize(this.nativeMontblancFountainPen);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeMontblancFountainPen);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeMontblancFountainPen);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setColor(int color) {
        // The color int is passed through unchanged; a false result throws, as with the other
        // setters.
        if (!Native_setColor(this.nativeMontblancFountainPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public int getColor() {
        return Native_getColor(this.nativeMontblancFountainPen);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setCurveEnabled(boolean isCurve) {
        if (!Native_setCurveEnabled(this.nativeMontblancFountainPen, isCurve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeMontblancFountainPen);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setAdvancedSetting(String advancedSettingInfo) {
        // The string reaches native code unparsed, so a null or malformed value is judged only
        // there; false throws.
        if (!Native_setAdvancedSetting(this.nativeMontblancFountainPen, advancedSettingInfo)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeMontblancFountainPen);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup container) {
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void hideAdvancedSetting() {
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public RectF getStrokeRect(PointF[] pts, float[] pressures, int[] times, float penSize, boolean isCurve, String advancedSettingInfo) {
        // Every stroke parameter comes from the arguments rather than from the pen's current size,
        // curve flag or advanced setting; only the handle ties the call to this pen. Java does not
        // check that the three arrays have matching lengths.
        return Native_getStrokeRect(this.nativeMontblancFountainPen, pts, pressures, times, penSize, isCurve, advancedSettingInfo);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean getPenAttribute(int attribute) {
        // The attribute code is interpreted only by native code.
        return Native_getPenAttribute(this.nativeMontblancFountainPen, attribute);
    }

    /**
     * On 32-bit, native_init's int result is widened to long here, so the (int) casts in the other
     * helpers restore it exactly.
     */
    private long Native_init() {
        if (this.mIs64) {
            return native_init_64();
        }
        return native_init();
    }

    /**
     * Each Native_ helper from here on follows the same shape: the 64-bit overload gets the handle
     * unchanged, and the 32-bit one gets (int) pen.
     */
    private boolean Native_construct(long pen) {
        if (this.mIs64) {
            return native_construct(pen);
        }
        return native_construct((int) pen);
    }

    private void Native_onLoad(long pen) {
        if (this.mIs64) {
            native_onLoad(pen);
        } else {
            native_onLoad((int) pen);
        }
    }

    private void Native_onUnload(long pen) {
        if (this.mIs64) {
            native_onUnload(pen);
        } else {
            native_onUnload((int) pen);
        }
    }

    private boolean Native_setProperty(long pen, Bundle advancedSettingInfo) {
        if (this.mIs64) {
            return native_setProperty(pen, advancedSettingInfo);
        }
        return native_setProperty((int) pen, advancedSettingInfo);
    }

    private boolean Native_getProperty(long pen, Bundle advancedSettingInfo) {
        if (this.mIs64) {
            return native_getProperty(pen, advancedSettingInfo);
        }
        return native_getProperty((int) pen, advancedSettingInfo);
    }

    /**
     * The caller supplies toolType, so this helper does not read the event itself beyond
     * forwarding it.
     */
    private boolean Native_draw(long pen, MotionEvent e, RectF inputBounds, int toolType) {
        if (this.mIs64) {
            return native_draw(pen, e, inputBounds, toolType);
        }
        return native_draw((int) pen, e, inputBounds, toolType);
    }

    private boolean Native_redraw(long pen, MotionEvent allEvent, RectF inputBounds, int toolType) {
        if (this.mIs64) {
            return native_redraw(pen, allEvent, inputBounds, toolType);
        }
        return native_redraw((int) pen, allEvent, inputBounds, toolType);
    }

    private boolean Native_setBitmap(long pen, Bitmap drawingBuffer) {
        if (this.mIs64) {
            return native_setBitmap(pen, drawingBuffer);
        }
        return native_setBitmap((int) pen, drawingBuffer);
    }

    private boolean Native_setSize(long pen, float penSize) {
        if (this.mIs64) {
            return native_setSize(pen, penSize);
        }
        return native_setSize((int) pen, penSize);
    }

    private float Native_getSize(long pen) {
        if (this.mIs64) {
            return native_getSize(pen);
        }
        return native_getSize((int) pen);
    }

    private float Native_getMinSettingValue(long pen) {
        if (this.mIs64) {
            return native_getMinSettingValue(pen);
        }
        return native_getMinSettingValue((int) pen);
    }

    private float Native_getMaxSettingValue(long pen) {
        if (this.mIs64) {
            return native_getMaxSettingValue(pen);
        }
        return native_getMaxSettingValue((int) pen);
    }

    private boolean Native_setColor(long pen, int color) {
        if (this.mIs64) {
            return native_setColor(pen, color);
        }
        return native_setColor((int) pen, color);
    }

    private int Native_getColor(long pen) {
        if (this.mIs64) {
            return native_getColor(pen);
        }
        return native_getColor((int) pen);
    }

    private boolean Native_setCurveEnabled(long pen, boolean isCurveType) {
        if (this.mIs64) {
            return native_setCurveEnabled(pen, isCurveType);
        }
        return native_setCurveEnabled((int) pen, isCurveType);
    }

    private boolean Native_isCurveEnabled(long pen) {
        if (this.mIs64) {
            return native_isCurveEnabled(pen);
        }
        return native_isCurveEnabled((int) pen);
    }

    private boolean Native_setAdvancedSetting(long pen, String advancedSettingInfo) {
        if (this.mIs64) {
            return native_setAdvancedSetting(pen, advancedSettingInfo);
        }
        return native_setAdvancedSetting((int) pen, advancedSettingInfo);
    }

    private String Native_getAdvancedSetting(long pen) {
        if (this.mIs64) {
            return native_getAdvancedSetting(pen);
        }
        return native_getAdvancedSetting((int) pen);
    }

    private RectF Native_getStrokeRect(long pen, PointF[] pts, float[] pressures, int[] times, float penSize, boolean isCurve, String advancedSettingInfo) {
        if (this.mIs64) {
            return native_getStrokeRect(pen, pts, pressures, times, penSize, isCurve, advancedSettingInfo);
        }
        return native_getStrokeRect((int) pen, pts, pressures, times, penSize, isCurve, advancedSettingInfo);
    }

    private boolean Native_getPenAttribute(long pen, int attribute) {
        if (this.mIs64) {
            return native_getPenAttribute(pen, attribute);
        }
        return native_getPenAttribute((int) pen, attribute);
    }

    /**
     * native_command, native_start, native_move and native_end are declared in both widths but no
     * Java path here calls them.
     */
    private static native ArrayList<Object> native_command(int pen, int command, ArrayList<Object> args);

    private static native ArrayList<Object> native_command(long pen, int command, ArrayList<Object> args);

    /**
     * Each native function is declared twice, once taking an int handle and once a long one. The
     * cast in the Native_ helpers decides which overload is bound.
     */
    private static native boolean native_construct(int pen);

    private static native boolean native_construct(long pen);

    private static native boolean native_draw(int pen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_draw(long pen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(int pen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(long pen, MotionEvent event, RectF rect, int toolType);

    /**
     * Called only from finalize, which chooses the width.
     */
    private static native void native_finalize(int pen);

    private static native void native_finalize(long pen);

    private static native String native_getAdvancedSetting(int pen);

    private static native String native_getAdvancedSetting(long pen);

    private static native int native_getColor(int pen);

    private static native int native_getColor(long pen);

    private static native float native_getMaxSettingValue(int pen);

    private static native float native_getMaxSettingValue(long pen);

    private static native float native_getMinSettingValue(int pen);

    private static native float native_getMinSettingValue(long pen);

    private static native boolean native_getPenAttribute(int pen, int attribute);

    private static native boolean native_getPenAttribute(long pen, int attribute);

    private static native boolean native_getProperty(int pen, Bundle propertyMap);

    private static native boolean native_getProperty(long pen, Bundle propertyMap);

    private static native float native_getSize(int pen);

    private static native float native_getSize(long pen);

    /**
     * The bounding rectangle comes back as the return value; no RectF is passed in to be filled.
     */
    private static native RectF native_getStrokeRect(int pen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurve, String advancedSetting);

    private static native RectF native_getStrokeRect(long pen, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurve, String advancedSetting);

    /**
     * Returns an int handle, used when osType is 32.
     */
    private static native int native_init();

    /**
     * This is the only function with a separate 64-bit name: native_init takes no arguments, and
     * Java overloads cannot differ by return type alone.
     */
    private static native long native_init_64();

    private static native boolean native_isCurveEnabled(int pen);

    private static native boolean native_isCurveEnabled(long pen);

    private static native boolean native_move(int pen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_move(long pen, MotionEvent event, RectF rect, int toolType);

    private static native void native_onLoad(int pen);

    private static native void native_onLoad(long pen);

    private static native void native_onUnload(int pen);

    private static native void native_onUnload(long pen);

    private static native boolean native_redraw(int pen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_redraw(long pen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_setAdvancedSetting(int pen, String advancedSetting);

    private static native boolean native_setAdvancedSetting(long pen, String advancedSetting);

    /**
     * Reached from setBitmap only with a non-null bitmap.
     */
    private static native boolean native_setBitmap(int pen, Bitmap bitmap);

    private static native boolean native_setBitmap(long pen, Bitmap bitmap);

    private static native boolean native_setColor(int pen, int color);

    private static native boolean native_setColor(long pen, int color);

    private static native boolean native_setCurveEnabled(int pen, boolean curve);

    private static native boolean native_setCurveEnabled(long pen, boolean curve);

    private static native boolean native_setProperty(int pen, Bundle propertyMap);

    private static native boolean native_setProperty(long pen, Bundle propertyMap);

    private static native boolean native_setReferenceBitmap(int pen, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long pen, Bitmap bitmap);

    private static native boolean native_setSize(int pen, float size);

    private static native boolean native_setSize(long pen, float size);

    private static native boolean native_start(int pen, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_start(long pen, MotionEvent event, RectF rect, int toolType);
}
