package com.samsung.android.sdk.pen;

/**
 * Pen settings: the pen's plug-in class name, its color (ARGB), size, curve flag and advanced
 * setting string.
 */
public class SpenSettingPenInfo {
    /**
     * The full class name, as SpenPenManager.createPen takes it.
     */
    public String name;
    public int color;
    public float size;
    public boolean isCurvable;
    public String advancedSetting;
}
