package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingShapeInfo;

/**
 * Interface definition for a callback to be invoked when
 * the position of shape information is changed on the 
 * spen settings pen shape view.
 */

public interface SpenShapeChangeListener {

    /**
     * Called when the position of shape information is changed.
     * 
     * @param info
     *            {@link SpenSettingShapeInfo} corresponding to the changed
     *            position of shape information.
     */
    void onChanged(SpenSettingShapeInfo info);
}
