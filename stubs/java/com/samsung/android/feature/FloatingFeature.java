/*
 * Stand-in for the device's feature-flag service, which only the vendor's firmware has.
 * Each flag is answered from the Java system property of the same key: empty or false when unset.
 */
package com.samsung.android.feature;

public class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return System.getProperty(key, "");
    }

    public boolean getEnableStatus(String key) {
        return Boolean.parseBoolean(System.getProperty(key, "false"));
    }
}
