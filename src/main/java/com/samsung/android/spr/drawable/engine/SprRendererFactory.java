package com.samsung.android.spr.drawable.engine;

/** Hands out the one renderer. It keeps per-call state, so it is for the UI thread only. */
public class SprRendererFactory {
    private static SprRenderer sInstance;

    /**
     * Synchronized so two first calls cannot each build a renderer. Every later call returns the
     * instance built first.
     */
    public static synchronized SprRenderer getInstance() {
        if (sInstance == null) {
            sInstance = new SprRendererImpl();
        }
        return sInstance;
    }
}
