/*
 * Fills caller-owned arrays from array resources looked up by name, copying as many entries as
 * both arrays can hold.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;

/**
 * Copies array resources, found by name in the package the context runs as, into the caller's arrays.
 */
class SpenUtilTypedArray {
    private final Context mContext;

    public SpenUtilTypedArray(Context context) {
        mContext = context;
    }

    private int getId(String name) {
        return mContext.getResources().getIdentifier(name, "array", mContext.getPackageName());
    }

    public void setColorArray(int[] dest, String arrayName) {
        int[] colors = mContext.getResources().getIntArray(getId(arrayName));
        // If dest is longer, its extra slots keep their old values; if the resource is longer, its
        // extra entries are dropped. A 5-slot dest and a 3-colour array change only dest[0] to
        // dest[2].
        System.arraycopy(colors, 0, dest, 0, Math.min(colors.length, dest.length));
    }

    public void setStringArray(String[] dest, String arrayName) {
        String[] strings = mContext.getResources().getStringArray(getId(arrayName));
        System.arraycopy(strings, 0, dest, 0, Math.min(strings.length, dest.length));
    }
}
