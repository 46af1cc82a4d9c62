package com.samsung.android.sdk.pen;

/**
 * Shape settings, handed to a SpenShapeChangeListener when they change.
 */
public class SpenSettingShapeInfo {
}
