/*
 * Tagged logging helpers gated by the constant DBG flag, which is false here, so calls log
 * nothing; d writes at info level.
 */
package com.samsung.android.spr.animation;

import android.util.Log;

public class SprAnimationLog {
    public static final String TAG = "SprAnimationLog";
    public static final boolean DBG = false;

    public static void d(String msg) {
        if(DBG) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if(DBG) {
            Log.e(TAG, msg);
        }
    }
}
