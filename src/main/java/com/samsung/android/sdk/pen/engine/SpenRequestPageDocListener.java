package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * Interface definition for a callback to be invoked when
 * an dummy page is removed.
 */
@Deprecated
public interface SpenRequestPageDocListener {
	/**
	 * Listener call back method.
	 * This method is called when request page append, insert task is completed successfully.
	 *
	 * @param pageDoc The SpenPageDoc appended or inserted.
	 */
	@Deprecated
	void onCompleted(SpenPageDoc pageDoc);//deprecated
	/**
	 * Listener call back method.
	 * This method is called when request page remove task is canceled.
	 * this method called only when pageDoc is remove dummy page.
	 *
	 * @param pageDoc The SpenPageDoc canceled remove.
	 */
	@Deprecated
	void onCanceled(SpenPageDoc pageDoc);//deprecated
}
