package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.List;

/**
 * A recognition plug-in: recognizes a list of objects and hands the result to its listener.
 */
public interface SpenRecognitionInterface {
    interface ResultListener {
        /**
         * output is null when nothing was recognized.
         */
        void onResult(List<SpenObjectBase> input, List<SpenObjectBase> output);
    }

    /**
     * The example calls this before setting the listener or making a request.
     */
    void onLoad(Context context) throws Exception;

    void onUnload();

    String getPrivateKeyHint();

    boolean unlock(String key);

    void setProperty(Bundle propertyMap);

    void getProperty(Bundle propertyMap);

    long getNativeHandle();

    /**
     * Set before request. In the example the result is delivered through the main looper.
     */
    void setResultListener(ResultListener listener) throws Exception;

    void request(List<SpenObjectBase> input) throws Exception;
}
