package com.samsung.android.spr.drawable.engine;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Theme colours: a fill or stroke of colour type 2 draws colorThemeTable[color]. Listeners are
 * held weakly, because drawable states deregister only when they are finalized.
 */
public class SprColorTable {
    public interface SprThemeChangeListener {
        void onChange();
    }

    /**
     * Indexed by the color field of a theme fill or stroke, so it needs an entry for every index
     * used.
     */
    public static int[] colorThemeTable = {
        0xFF000000, 0xFFFFFFFF, 0xFF808080, 0xFFC0C0C0,
        0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00,
        0xFF00FFFF, 0xFFFF00FF, 0xFF800000, 0xFF008000,
        0xFF000080, 0xFF808000, 0xFF008080, 0xFF800080,
    };

    /**
     * Used as a weak set. The Boolean value means nothing, a listener registered twice is held
     * once, and any thread may call these methods.
     */
    private static final Map<SprThemeChangeListener, Boolean> sListeners =
            Collections.synchronizedMap(new WeakHashMap<SprThemeChangeListener, Boolean>());

    public static void registerThemeChangeListener(SprThemeChangeListener listener) {
        sListeners.put(listener, Boolean.TRUE);
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public static void deregisterThemeChangeListener(SprThemeChangeListener listener) {
        sListeners.remove(listener);
    }
}
