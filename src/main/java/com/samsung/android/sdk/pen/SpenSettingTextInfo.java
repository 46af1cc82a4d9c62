package com.samsung.android.sdk.pen;

/**
 * Text settings of a text box.
 */
public class SpenSettingTextInfo {
}
