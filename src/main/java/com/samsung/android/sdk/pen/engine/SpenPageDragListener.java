package com.samsung.android.sdk.pen.engine;

/**
 * Interface definition for a callback to be invoked when
 * a page is flicked.
 */
public interface SpenPageDragListener {
	/**
	 * Callbacks for page drag start, release and finish.
	 */
	void onDrag();
    void onRelease(int direction);
    void onFinish(int direction);
}
