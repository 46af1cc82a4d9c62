/*
 * Wraps a native oblique-pen object behind the SpenPenInterface plugin contract. The constructor
 * creates the native object and stores its handle. Each public method passes that handle and its
 * arguments to a private Native_* helper, which calls the int or the long overload of the matching
 * static native method, chosen by mIs64. The only drawing state kept on the Java side is mBitmap:
 * setBitmap sets it, onUnload clears it, and draw and redrawPen check it before calling native
 * code. So drawing does work only after setBitmap has supplied a live bitmap, and finalize
 * releases the native object.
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

/**
 * A pen plugin that holds a native object by handle and forwards each interface call to it. Calls
 * that set a value turn a false native result into an unchecked SpenError exception, and most
 * calls that only read a value return the native result unchecked. finalize frees the native
 * object.
 */
public class ObliquePen implements SpenPenInterface {
    /**
     * True when the handle and every native call use the long overloads; when false, each Native_*
     * helper narrows the handle to int. It is set once in the constructor, before Native_init
     * reads it.
     */
    private boolean mIs64 = false;
    /**
     * Handle of the native object, held as a long in both modes. On the 32-bit path it holds the
     * int from native_init, widened; each (int) cast gets the same value back. For example, int
     * -2147483648 widens to long -2147483648 and narrows back to -2147483648. The field is public
     * and is also returned by getNativeHandle.
     */
    public final long nativeObliquePen;

    /**
     * Target bitmap for drawing; while it is null, draw and redrawPen return without touching
     * native code.
     */
    private Bitmap mBitmap;

    public ObliquePen() {
        // This must run before Native_init, which reads mIs64 to choose between native_init_64 and
        // native_init; any osType other than 32 takes the 64-bit path.
        this.mIs64 = (Spen.osType() != 32);
        // The handle is final, so one native object belongs to this pen for its whole life.
        this.nativeObliquePen = Native_init();
    }

    public void construct() {
        // A construct failure throws, as in the setters.
        if(Native_construct(this.nativeObliquePen) == true) {
            return;
        }

        SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    }

    /**
     * The Context is not passed on; only the handle reaches native code.
     */
    public void onLoad(Context context) {
        Native_onLoad(this.nativeObliquePen);
    }

    public String getPrivateKeyHint() {
        return null;
    }

    public boolean unlock(String key) {
        return true;
    }

    public void onUnload() {
        // Dropping the bitmap first makes later draw and redrawPen calls return early, even though
        // the native object stays alive until finalize.
        this.mBitmap = null;

        Native_onUnload(this.nativeObliquePen);
    }

    protected void finalize() throws Throwable {
        // The native object lives as long as this pen and is freed once the pen is collected.
        if(this.mIs64 == true) {
            // The handle goes to the overload that matches the mode used at creation, narrowed by
            // the same int cast the helpers use.
            native_finalize(this.nativeObliquePen);
        } else {
            native_finalize((int) this.nativeObliquePen);
        }
        super.finalize();
    }

    public void setProperty(Bundle property) {
        // Unlike the setters, the native result is discarded here, so a failed property update
        // does not throw.
        Native_setProperty(this.nativeObliquePen, property);
    }

    public void getProperty(Bundle property) {
        // The caller's Bundle is handed to native code as is; the boolean result is discarded here
        // too, so no error is raised.
        Native_getProperty(this.nativeObliquePen, property);
    }

    public long getNativeHandle() {
        return this.nativeObliquePen;
    }

    public void draw(MotionEvent event, RectF dirtyRect) {
        // With no bitmap set, the call returns quietly, with no native draw and no error.
        if(this.mBitmap != null) {
            // A recycled bitmap is dropped rather than passed to native code. The field stays null
            // until setBitmap is called again, so every later draw is a no-op.
            if(this.mBitmap.isRecycled()) {
                this.mBitmap = null;
            } else {
                this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
                // Touching pixel (0,0) before the native call fails fast on the Java side if the
                // bitmap cannot be written. The pixel's own value is written back, so the drawing
                // keeps it. The tool type of pointer 0 only is passed, so a multi-pointer event is
                // drawn as the first pointer's tool.
                if(Native_draw(this.nativeObliquePen, event, dirtyRect, event.getToolType(0)) == true) {
                    return;
                }

                // Reached only when the native draw returns false; the error code comes from
                // SpenError.getError(), and the pen's toString is attached.
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    public void redrawPen(MotionEvent event, RectF dirtyRect) {
        // A missing bitmap makes redraw a silent no-op, just as in draw.
        if(this.mBitmap != null) {
            if(this.mBitmap.isRecycled()) {
                // A recycled bitmap is forgotten here too, which also turns off later draw calls
                // until a new bitmap is set.
                this.mBitmap = null;
            } else {
                // Same pixel write and pointer-0 tool type as in draw, so redraw keeps the same
                // checks and leaves pixel (0,0) as it was.
                this.mBitmap.setPixel(0, 0, this.mBitmap.getPixel(0, 0));
                if(Native_redraw(this.nativeObliquePen, event, dirtyRect, event.getToolType(0)) == true) {
                    return;
                }

                // Reached only when the native redraw returns false.
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // The field is assigned before the native call. If the native setBitmap fails and throws,
        // getBitmap still returns the new bitmap, and draw will try to use it.
        this.mBitmap = bitmap;

        // A null bitmap only clears the field; native code is not told, and draw and redrawPen
        // become no-ops.
        if(this.mBitmap != null) {
            if(Native_setBitmap(this.nativeObliquePen, this.mBitmap) == true) {
                return;
            }

            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    public void setReferenceBitmap(Bitmap refBitmap) {

    }

    public Bitmap getBitmap() {
        // Returns the bitmap as last stored. This is null after onUnload, after setBitmap(null),
        // or after draw or redrawPen found it recycled.
        return this.mBitmap;
    }

    public void setSize(float size) {
        // The size goes to native code without a range check on the Java side; a false result is
        // the only way a bad value surfaces here.
        if(Native_setSize(this.nativeObliquePen, size) == true) {
            return;
        }

        SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    }

    public float getSize() {
        // The native value is returned as is; there is no error path for reads.
        return Native_getSize(this.nativeObliquePen);
    }

    public float getMinSettingValue() {
        // Together with getMaxSettingValue, this reports the native minimum and maximum setting
        // values; neither is used by setSize on the Java side.
        return Native_getMinSettingValue(this.nativeObliquePen);
    }

    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeObliquePen);
    }

    public void setColor(int color) {
        // The packed int color is passed unchanged; a native rejection throws.
        if(Native_setColor(this.nativeObliquePen, color) == true) {
            return;
        }

        SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    }

    public int getColor() {
        // Returns whatever int the native object holds, with no error check.
        return Native_getColor(this.nativeObliquePen);
    }

    public void setCurveEnabled(boolean enabled) {
        // A false native result throws, as in the other setters.
        if(Native_setCurveEnabled(this.nativeObliquePen, enabled) == true) {
            return;
        }

        SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    }

    public boolean isCurveEnabled() {
        // Read straight from native code; no Java copy of the flag is kept.
        return Native_isCurveEnabled(this.nativeObliquePen);
    }

    public void setAdvancedSetting(String advancedSetting) {
        // The string is passed unchanged; only the native result decides whether this throws.
        if(Native_setAdvancedSetting(this.nativeObliquePen, advancedSetting) == true) {
            return;
        }

        SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    }

    public String getAdvancedSetting() {
        // The string comes straight from native code, with no Java-side copy.
        return Native_getAdvancedSetting(this.nativeObliquePen);
    }

    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup settingView) {

    }

    public void hideAdvancedSetting() {

    }

    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float width, boolean curvable, String advancedSetting) {
        // The arrays and settings go to native code without length or null checks here, and the
        // RectF it returns is passed back to the caller as is.
        return Native_getStrokeRect(this.nativeObliquePen, points, pressures, timestamps, width, curvable, advancedSetting);
    }

    public boolean getPenAttribute(int attribute) {
        // The attribute code is forwarded unchanged and the native answer returned without a
        // check.
        return Native_getPenAttribute(this.nativeObliquePen, attribute);
    }

    // Native Functions
    private static native int native_init();
    /**
     * Each native entry point has an int and a long overload, and the int forms take the narrowed
     * 32-bit handle. Apart from finalize, the public methods reach these only through the Native_*
     * helpers below.
     */
    private static native long native_init_64();
    private static native void native_finalize(int nativeObliquePen);
    private static native void native_finalize(long nativeObliquePen);
    private static native boolean native_construct(int nativeObliquePen);
    private static native boolean native_construct(long nativeObliquePen);
    private static native void native_onLoad(int nativeObliquePen);
    private static native void native_onLoad(long nativeObliquePen);
    private static native void native_onUnload(int nativeObliquePen);
    private static native void native_onUnload(long nativeObliquePen);
    private static native boolean native_setProperty(int nativeObliquePen, Bundle property);
    private static native boolean native_setProperty(long nativeObliquePen, Bundle property);
    private static native boolean native_getProperty(int nativeObliquePen, Bundle property);
    private static native boolean native_getProperty(long nativeObliquePen, Bundle property);
    private static native boolean native_start(int nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_start(long nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_move(int nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_move(long nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_end(int nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_end(long nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_draw(int nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_draw(long nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_redraw(int nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_redraw(long nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_setReferenceBitmap(int nativeObliquePen, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(long nativeObliquePen, Bitmap bitmap);
    private static native boolean native_setBitmap(int nativeObliquePen, Bitmap bitmap);
    private static native boolean native_setBitmap(long nativeObliquePen, Bitmap bitmap);
    private static native boolean native_setSize(int nativeObliquePen, float size);
    private static native boolean native_setSize(long nativeObliquePen, float size);
    private static native float native_getSize(int nativeObliquePen);
    private static native float native_getSize(long nativeObliquePen);
    private static native float native_getMinSettingValue(int nativeObliquePen);
    private static native float native_getMinSettingValue(long nativeObliquePen);
    private static native float native_getMaxSettingValue(int nativeObliquePen);
    private static native float native_getMaxSettingValue(long nativeObliquePen);
    private static native boolean native_setColor(int nativeObliquePen, int color);
    private static native boolean native_setColor(long nativeObliquePen, int color);
    private static native int native_getColor(int nativeObliquePen);
    private static native int native_getColor(long nativeObliquePen);
    private static native boolean native_setCurveEnabled(int nativeObliquePen, boolean enabled);
    private static native boolean native_setCurveEnabled(long nativeObliquePen, boolean enabled);
    private static native boolean native_isCurveEnabled(int nativeObliquePen);
    private static native boolean native_isCurveEnabled(long nativeObliquePen);
    private static native boolean native_setAdvancedSetting(int nativeObliquePen, String advancedSetting);
    private static native boolean native_setAdvancedSetting(long nativeObliquePen, String advancedSetting);
    private static native String native_getAdvancedSetting(int nativeObliquePen);
    private static native String native_getAdvancedSetting(long nativeObliquePen);
    private static native boolean native_getPenAttribute(int nativeObliquePen, int type);
    private static native boolean native_getPenAttribute(long nativeObliquePen, int type);
    private static native RectF native_getStrokeRect(int nativeObliquePen, PointF[] points, float[] pressures, int[] timestamp, float width, boolean curvable, String advancedSetting);
    private static native RectF native_getStrokeRect(long nativeObliquePen, PointF[] points, float[] pressures, int[] timestamp, float width, boolean curvable, String advancedSetting);
    private static native ArrayList<Object> native_command(int nativeObliquePen, int cmd, ArrayList<Object> args);
    private static native ArrayList<Object> native_command(long nativeObliquePen, int cmd, ArrayList<Object> args);

    // Functions calling Native
    private long Native_init() {
        // Every helper follows this pattern: it tests mIs64, then calls either the long overload
        // directly or the int overload with the handle narrowed by a cast. A mode mismatch would
        // send a truncated handle to native code.
        if(this.mIs64 == true) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    /**
     * Returns the raw native result, so construct decides whether to throw.
     */
    private boolean Native_construct(long nativeObliquePen) {
        if(this.mIs64 == true) {
            return native_construct(nativeObliquePen);
        } else {
            return native_construct((int) nativeObliquePen);
        }
    }

    /**
     * No result is returned, so load failures cannot be reported on the Java side.
     */
    private void Native_onLoad(long nativeObliquePen) {
        if(this.mIs64 == true) {
            native_onLoad(nativeObliquePen);
        } else {
            native_onLoad((int) nativeObliquePen);
        }
    }

    private void Native_onUnload(long nativeObliquePen) {
        if(this.mIs64 == true) {
            native_onUnload(nativeObliquePen);
        } else {
            native_onUnload((int) nativeObliquePen);
        }
    }

    private boolean Native_setProperty(long nativeObliquePen, Bundle property) {
        if(this.mIs64 == true) {
            return native_setProperty(nativeObliquePen, property);
        } else {
            return native_setProperty((int) nativeObliquePen, property);
        }
    }

    private boolean Native_getProperty(long nativeObliquePen, Bundle property) {
        if(this.mIs64 == true) {
            return native_getProperty(nativeObliquePen, property);
        } else {
            return native_getProperty((int) nativeObliquePen, property);
        }
    }

    /**
     * The tool type arrives already read by draw from pointer 0 of the event.
     */
    private boolean Native_draw(long nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType) {
        if(this.mIs64 == true) {
            return native_draw(nativeObliquePen, event, dirtyRect, toolType);
        } else {
            return native_draw((int) nativeObliquePen, event, dirtyRect, toolType);
        }
    }

    /**
     * Mirrors Native_draw, with the tool type supplied by redrawPen.
     */
    private boolean Native_redraw(long nativeObliquePen, MotionEvent event, RectF dirtyRect, int toolType) {
        if(this.mIs64 == true) {
            return native_redraw(nativeObliquePen, event, dirtyRect, toolType);
        } else {
            return native_redraw((int) nativeObliquePen, event, dirtyRect, toolType);
        }
    }

    /**
     * Called only with a non-null bitmap, because setBitmap skips this call for null.
     */
    private boolean Native_setBitmap(long nativeObliquePen, Bitmap bitmap) {
        if(this.mIs64 == true) {
            return native_setBitmap(nativeObliquePen, bitmap);
        } else {
            return native_setBitmap((int) nativeObliquePen, bitmap);
        }
    }

    /**
     * The float is passed unchanged in both modes; only the handle width differs.
     */
    private boolean Native_setSize(long nativeObliquePen, float size) {
        if(this.mIs64 == true) {
            return native_setSize(nativeObliquePen, size);
        } else {
            return native_setSize((int) nativeObliquePen, size);
        }
    }

    private float Native_getSize(long nativeObliquePen) {
        if(this.mIs64 == true) {
            return native_getSize(nativeObliquePen);
        } else {
            return native_getSize((int) nativeObliquePen);
        }
    }

    private float Native_getMinSettingValue(long nativeObliquePen) {
        if(this.mIs64 == true) {
            return native_getMinSettingValue(nativeObliquePen);
        } else {
            return native_getMinSettingValue((int) nativeObliquePen);
        }
    }

    private float Native_getMaxSettingValue(long nativeObliquePen) {
        if(this.mIs64 == true) {
            return native_getMaxSettingValue(nativeObliquePen);
        } else {
            return native_getMaxSettingValue((int) nativeObliquePen);
        }
    }

    /**
     * The color int is forwarded unchanged in both branches.
     */
    private boolean Native_setColor(long nativeObliquePen, int color) {
        if(this.mIs64 == true) {
            return native_setColor(nativeObliquePen, color);
        } else {
            return native_setColor((int) nativeObliquePen, color);
        }
    }

    private int Native_getColor(long nativeObliquePen) {
        if(this.mIs64 == true) {
            return native_getColor(nativeObliquePen);
        } else {
            return native_getColor((int) nativeObliquePen);
        }
    }

    private boolean Native_setCurveEnabled(long nativeObliquePen, boolean enabled) {
        if(this.mIs64 == true) {
            return native_setCurveEnabled(nativeObliquePen, enabled);
        } else {
            return native_setCurveEnabled((int) nativeObliquePen, enabled);
        }
    }

    /**
     * The boolean comes straight back from whichever overload matches mIs64.
     */
    private boolean Native_isCurveEnabled(long nativeObliquePen) {
        if(this.mIs64 == true) {
            return native_isCurveEnabled(nativeObliquePen);
        } else {
            return native_isCurveEnabled((int) nativeObliquePen);
        }
    }

    private boolean Native_setAdvancedSetting(long nativeObliquePen, String advancedSetting) {
        if(this.mIs64 == true) {
            return native_setAdvancedSetting(nativeObliquePen, advancedSetting);
        } else {
            return native_setAdvancedSetting((int) nativeObliquePen, advancedSetting);
        }
    }

    private String Native_getAdvancedSetting(long nativeObliquePen) {
        if(this.mIs64 == true) {
            return native_getAdvancedSetting(nativeObliquePen);
        } else {
            return native_getAdvancedSetting((int) nativeObliquePen);
        }
    }

    /**
     * The parameter order is the same in both overloads, so only the handle type changes between
     * branches.
     */
    private RectF Native_getStrokeRect(long nativeObliquePen, PointF[] points, float[] pressures, int[] timestamp, float width, boolean curvable, String advancedSetting) {
        if(this.mIs64 == true) {
            return native_getStrokeRect(nativeObliquePen, points, pressures, timestamp, width, curvable, advancedSetting);
        } else {
            return native_getStrokeRect((int) nativeObliquePen, points, pressures, timestamp, width, curvable, advancedSetting);
        }
    }

    /**
     * The attribute code is named type here; getPenAttribute passes it through unchanged.
     */
    private boolean Native_getPenAttribute(long nativeObliquePen, int type) {
        if(this.mIs64 == true) {
            return native_getPenAttribute(nativeObliquePen, type);
        } else {
            return native_getPenAttribute((int) nativeObliquePen, type);
        }
    }
}
