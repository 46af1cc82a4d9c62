/*
 * Declares the calls a host makes on a pen plug-in. These cover load and unload, settings the host
 * pushes and reads back, and drawing touch events into the set bitmap, with the touched area
 * written into dirtyRect. A stroke's bounds can also be measured from its recorded samples and
 * settings without drawing.
 */
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A pen plug-in: draws touch events into a bitmap with its size, color, curve and advanced
 * settings.
 */
public interface SpenPenInterface {
    /**
     * Told by a pen's advanced-setting view when the setting changes.
     */
    interface ChangeListener {
    }

    /**
     * SpenPenManager.createPen calls this right after making the plug-in and running its optional
     * construct step. destroyPen calls onUnload, and SpenPen forwards its setters and draw here.
     */
    void onLoad(Context context);

    void onUnload();

    String getPrivateKeyHint();

    boolean unlock(String key);

    void setProperty(Bundle propertyMap);

    void getProperty(Bundle propertyMap);

    long getNativeHandle();

    void draw(MotionEvent event, RectF dirtyRect);

    void redrawPen(MotionEvent event, RectF dirtyRect);

    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();

    void setReferenceBitmap(Bitmap bitmap);

    void setSize(float size);

    float getSize();

    float getMinSettingValue();

    float getMaxSettingValue();

    void setColor(int color);

    int getColor();

    void setCurveEnabled(boolean enabled);

    boolean isCurveEnabled();

    void setAdvancedSetting(String advancedSetting);

    String getAdvancedSetting();

    void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup parent);

    void hideAdvancedSetting();

    RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable,
            String advancedSetting);

    boolean getPenAttribute(int attribute);
}
