/*
 * Loads the SPenNRR native library. In preload mode, the library is loaded by name through the
 * system library path, and any failure becomes an IllegalStateException. In other modes, the .so
 * file is loaded from the Spen package's private lib directory only if that file exists. Load
 * errors in that case are logged and not rethrown.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.annotation.SuppressLint;

import com.samsung.android.sdk.pen.Spen;

import java.io.File;

/**
 * Loads the NRR native library.
 */

class NRRNativeInit {

    private static final String LOG_TAG = NRRNativeInit.class.getSimpleName();

    private static final String nrrLibName = "SPenNRR";

    @SuppressLint("SdCardPath")
    public static void initialize() throws IllegalStateException {
        android.util.Log.d(LOG_TAG, "initialize");
        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(nrrLibName);
            } catch (Exception | UnsatisfiedLinkError ex) {
                android.util.Log.e(LOG_TAG, ex.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            // For example, this builds /data/data/ + package name + /lib/libSPenNRR.so, the lib
            // prefix and .so suffix that loadLibrary would add by itself.
            String sPathLibName = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib" + nrrLibName + ".so";
            File file = new File(sPathLibName);
            // A missing file is skipped silently, with nothing loaded and no log entry.
            if (file.exists()) {
                try {
                    System.load(sPathLibName);
                } catch (Exception | UnsatisfiedLinkError ex) {
                    android.util.Log.e(LOG_TAG, ex.getMessage());
                }
            }
        }
    }
}
