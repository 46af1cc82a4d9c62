package com.samsung.android.sdk.pen;

/**
 * Facts about the running pen SDK: the pointer width of the VM, the preload mode and the package
 * that hosts the SDK.
 */
public class Spen {
    /**
     * The plug-ins in this library are the preloaded ones, so their native libraries are loaded by
     * name from the system.
     */
    public static final boolean IS_SPEN_PRELOAD_MODE = true;

    private static final String SPEN_PACKAGE_NAME = "com.samsung.android.sdk.pen";
    private static final int VERSION_CODE = 1;

    /**
     * Returns the pointer width of the running VM, 32 or 64. HotSpot names it in
     * sun.arch.data.model; elsewhere the architecture name tells it.
     */
    public static int osType() {
        // HotSpot sets this to "32" or "64". Other VMs may leave it null.
        String model = System.getProperty("sun.arch.data.model");
        if (model == null) {
            // Any "64" in the architecture name, as in "amd64" or "aarch64", counts as 64. A
            // missing name counts as 32.
            model = System.getProperty("os.arch", "").contains("64") ? "64" : "32";
        }
        // Any value other than "32" reports 64.
        return "32".equals(model) ? 32 : 64;
    }

    public static String getSpenPackageName() {
        return SPEN_PACKAGE_NAME;
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }
}
