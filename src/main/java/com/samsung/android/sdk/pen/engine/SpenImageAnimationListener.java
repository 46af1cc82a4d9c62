package com.samsung.android.sdk.pen.engine;

/**
 * Interface definition for a callback to be invoked when
 * an image animation is complete.
 */
public interface SpenImageAnimationListener {
    /**
     * Called when the image animation is complete.
     */
	void onCompleleImageAnimation();
}
