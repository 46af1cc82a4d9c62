package com.samsung.android.sdk.pen.pen;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

/**
 * A pen made by SpenPenManager: the handle the engine draws with, over the pen plug-in.
 */
public class SpenPen {
    /**
     * Package-private, so SpenPenManager can unload the plug-in in destroyPen.
     */
    final SpenPenInterface mPenInterface;

    /**
     * Only classes in this package, such as SpenPenManager.createPen, can make a pen.
     */
    SpenPen(SpenPenInterface penInterface) {
        mPenInterface = penInterface;
    }

    /**
     * The setters keep no state here. Each one goes straight to the plug-in.
     */
    public void setBitmap(Bitmap bitmap) {
        mPenInterface.setBitmap(bitmap);
    }

    public void setReferenceBitmap(Bitmap bitmap) {
        mPenInterface.setReferenceBitmap(bitmap);
    }

    public void setColor(int color) {
        mPenInterface.setColor(color);
    }

    public void setSize(float size) {
        mPenInterface.setSize(size);
    }

    public void setCurveEnabled(boolean enabled) {
        mPenInterface.setCurveEnabled(enabled);
    }

    public void setAdvancedSetting(String advancedSetting) {
        mPenInterface.setAdvancedSetting(advancedSetting);
    }

    public boolean getPenAttribute(int attribute) {
        return mPenInterface.getPenAttribute(attribute);
    }

    /**
     * Draws the event into the pen's bitmap and sets dirtyRect to the area it touched.
     */
    public void draw(MotionEvent event, RectF dirtyRect) {
        // The plug-in fills dirtyRect, so the caller passes a RectF to receive it.
        mPenInterface.draw(event, dirtyRect);
    }
}
