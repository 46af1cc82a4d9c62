package com.samsung.android.sdk.pen.util;

import android.graphics.Typeface;

/**
 * The fonts the text settings offer, from the platform's font families, in the order of the
 * font-name list that the font dropdown shows.
 */
public class SpenFont {
    /**
     * The indexes must match the font dropdown's list; adding or reordering a family changes which
     * font every index names.
     */
    private static final String[] FONT_FAMILIES = {
            "sans-serif", "serif", "monospace", "casual", "cursive", "sans-serif-condensed", "sans-serif-light",
            "sans-serif-smallcaps"
    };

    /**
     * Returns null for an index past the list.
     */
    public static Typeface getTypeFace(int index) {
        // Negative indexes give null as well.
        if (index < 0 || index >= FONT_FAMILIES.length) {
            return null;
        }
        return Typeface.create(FONT_FAMILIES[index], Typeface.NORMAL);
    }
}
