package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Finds images by drawable-resource name in the package the context runs as. Each call returns a
 * new drawable, so callers may tint or recycle what they get. Sizes given in dp are scaled by the
 * screen density and the ratio.
 */
class SPenUtilImage {
    private final Context mContext;
    private final Resources mResources;
    private final float mRatio;

    /**
     * The images always come from the context's package; customImagePath names no other source
     * here.
     */
    public SPenUtilImage(Context context, String customImagePath, float ratio) {
        mContext = context;
        mResources = context.getResources();
        mRatio = ratio;
    }

    /**
     * getIdentifier returns 0 when no drawable has this name.
     */
    private int getId(String name) {
        return mResources.getIdentifier(name, "drawable", mContext.getPackageName());
    }

    public Drawable setDrawableImg(String name) {
        // getDrawable throws Resources.NotFoundException for id 0, that is, for an unknown name.
        // mutate gives this drawable its own state, so a tint or alpha set on it does not reach
        // other drawables of the same resource.
        return mContext.getDrawable(getId(name)).mutate();
    }

    public Drawable setDrawableImg(String name, int width, int height) {
        // Pixel size is dp × density × ratio. For example, width 24 at density 2 and ratio 1.5
        // gives 72 pixels.
        float scale = mResources.getDisplayMetrics().density * mRatio;
        // The name must be a bitmap resource, because decodeResource returns null for anything it
        // cannot decode.
        Bitmap bitmap = BitmapFactory.decodeResource(mResources, getId(name));
        // createScaledBitmap throws for a side of 0, so each side is at least 1 pixel even for a
        // tiny or zero size.
        return new BitmapDrawable(mResources, Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true));
    }

    /**
     * An empty name leaves that state without an image.
     */
    public Drawable setDrawableSelectImg(String normal, String pressed, String focused) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable shows the first state set that matches. So pressed is tested before
        // focused, and the empty set, which matches everything, goes last. Names must not be null;
        // only an empty one is skipped.
        if (!pressed.isEmpty()) {
            drawable.addState(new int[] { android.R.attr.state_pressed }, setDrawableImg(pressed));
        }
        if (!focused.isEmpty()) {
            drawable.addState(new int[] { android.R.attr.state_focused }, setDrawableImg(focused));
        }
        if (!normal.isEmpty()) {
            drawable.addState(new int[0], setDrawableImg(normal));
        }
        return drawable;
    }

    public Drawable setDrawableDimImg(String normal, String pressed, String focused, String dim, int width, int height) {
        StateListDrawable drawable = new StateListDrawable();
        // The disabled state comes first so a disabled view shows the dim image even while pressed
        // or focused. All four names must be non-empty here.
        drawable.addState(new int[] { -android.R.attr.state_enabled }, setDrawableImg(dim, width, height));
        drawable.addState(new int[] { android.R.attr.state_pressed }, setDrawableImg(pressed, width, height));
        drawable.addState(new int[] { android.R.attr.state_focused }, setDrawableImg(focused, width, height));
        drawable.addState(new int[0], setDrawableImg(normal, width, height));
        return drawable;
    }

    public ColorStateList getColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    public int getIntValueAppliedDensity(float value) {
        // This applies density only, without the ratio. 10 at density 2.625 gives 26.25, rounded
        // to 26.
        return Math.round(value * mResources.getDisplayMetrics().density);
    }

    /**
     * Releases the backgrounds and images of the view and of everything below it.
     */
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback drops the drawable's reference back to the view.
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are released before removeAllViews detaches them, since afterwards none
                // are left to walk.
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
