package com.samsung.android.sdk.pen.settingui;

/**
 * Image loader handed to SPenSeekBarView by the settings panels. The seek bar loads its images
 * through its own SPenUtilImage, so no member is used.
 */
class SpenUtilImageLoader {
}
