package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds layouts, dimensions and integers by resource name in the package the context runs as.
 */
class SpenUtilLayout {
    private final Context mContext;
    private final Resources mResources;

    public SpenUtilLayout(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    private int getId(String name, String type) {
        return mResources.getIdentifier(name, type, mContext.getPackageName());
    }

    public int getDimensionPixelSize(String name) {
        // getDimensionPixelSize rounds to whole pixels and gives at least 1 for a non-zero size.
        return mResources.getDimensionPixelSize(getId(name, "dimen"));
    }

    public int getInteger(String name) {
        return mResources.getInteger(getId(name, "integer"));
    }

    /**
     * Inflates a new tree, without a parent, each time.
     */
    public View getLayout(String name) {
        // With a null root, the root element's layout attributes are not applied, so the caller
        // must set layout parameters on the returned view.
        return LayoutInflater.from(mContext).inflate(getId(name, "layout"), null);
    }
}
