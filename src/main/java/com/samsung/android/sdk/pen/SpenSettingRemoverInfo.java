package com.samsung.android.sdk.pen;

/**
 * Remover settings: type 0 is the small remover, type 1 the large one.
 */
public class SpenSettingRemoverInfo {
    /**
     * Starts at 0, the small remover.
     */
    public int type;
}
