package com.samsung.android.sdk.pen.settingui;

import android.content.Context;

/**
 * Finds strings by resource name in the package the context runs as.
 */
class SPenUtilText {
    private final Context mContext;

    public SPenUtilText(Context context) {
        mContext = context;
    }

    public String setString(String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return mContext.getString(mContext.getResources().getIdentifier(name, "string", mContext.getPackageName()));
    }
}
