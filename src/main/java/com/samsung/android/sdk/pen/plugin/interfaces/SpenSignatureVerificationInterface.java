/*
 * Declares the calls a host makes on a signature plug-in. These cover load and unload, registering
 * sample strokes and counting them against a required minimum, and requesting a check of strokes.
 * The verdict reaches the listener as a boolean together with the strokes checked.
 */
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.List;

/**
 * A signature plug-in: registers sample signatures and verifies a signature against them.
 */
public interface SpenSignatureVerificationInterface {
    interface ResultListener {
        void onResult(List<SpenObjectStroke> input, boolean result);
    }

    void onLoad(Context context);

    void onUnload();

    String getPrivateKeyHint();

    boolean unlock(String key);

    void setProperty(Bundle propertyMap);

    void getProperty(Bundle propertyMap);

    long getNativeHandle();

    void setResultListener(ResultListener listener) throws Exception;

    void register(List<SpenObjectStroke> strokes);

    void request(List<SpenObjectStroke> strokes);

    int getMinimumRequiredCount();

    int getRegisteredCount();

    void unregisterAll();
}
