/*
 * Runs one morph from an SVG square to an SVG circle for each morph type, drawing frames through
 * SprAnimationHost and comparing them with plain renders of the source and the destination. A
 * custom interpolator pins the fraction, so frames taken at known times fall on a fixed midpoint
 * or on the end state. The host's advance moves the clock forward, and its event list and
 * invalidation count show how the drawable reported its progress.
 */
package com.samsung.android.spr.drawable;

import static com.samsung.android.spr.drawable.SprAnimationHost.advance;
import static com.samsung.android.spr.drawable.SprAnimationHost.difference;
import static com.samsung.android.spr.drawable.SprAnimationHost.frame;
import static com.samsung.android.spr.drawable.SprAnimationHost.svg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;

/** Morphs a red square (green stroke 2) into a blue circle (yellow stroke 8) with each type. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SprMorphingAnimationDrawableTest {
    /**
     * Each row holds one int type constant; the runner builds one test instance per row and puts
     * that value in the test name.
     */
    @Parameters(name = "type {0}")
    public static Collection<Object[]> types() {
        return Arrays.asList(new Object[][] {
                {SprMorphingAnimationDrawable.TYPE_NONE},
                {SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_DOT},
                {SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_MULTIDOT},
                {SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_CIRCLE},
                {SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_HORIZONTAL_LINE},
                {SprMorphingAnimationDrawable.TYPE_INTERMEDIATE_VERTICAL_LINE},
                {SprMorphingAnimationDrawable.TYPE_FLIP_VERTICAL_CW},
                {SprMorphingAnimationDrawable.TYPE_FLIP_VERTICAL_CCW},
                {SprMorphingAnimationDrawable.TYPE_FLIP_HORIZONTAL_CW},
                {SprMorphingAnimationDrawable.TYPE_FLIP_HORIZONTAL_CCW},
                {SprMorphingAnimationDrawable.TYPE_ROTATE_CW_90},
                {SprMorphingAnimationDrawable.TYPE_ROTATE_CW_180},
                {SprMorphingAnimationDrawable.TYPE_ROTATE_CCW_90},
                {SprMorphingAnimationDrawable.TYPE_ROTATE_CCW_180},
        });
    }

    private final int mType;

    public SprMorphingAnimationDrawableTest(int type) {
        mType = type;
    }

    @Test
    public void morphsSourceIntoDestination() throws Exception {
        SprAnimationHost host = new SprAnimationHost();
        SprDrawable square = svg("<rect id=\"box\" x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"#ff0000\""
                + " stroke=\"#00ff00\" stroke-width=\"2\"/>");
        SprDrawable circle = svg("<circle cx=\"50\" cy=\"50\" r=\"30\" fill=\"#0000ff\""
                + " stroke=\"#ffff00\" stroke-width=\"8\"/>");
        // Both references get the same full-size bounds so their frames line up pixel for pixel
        // with the morph's frames.
        square.setBounds(0, 0, SprAnimationHost.SIZE, SprAnimationHost.SIZE);
        circle.setBounds(0, 0, SprAnimationHost.SIZE, SprAnimationHost.SIZE);
        Bitmap source = frame(square);
        Bitmap destination = frame(circle);

        SprMorphingAnimationDrawable morph = host.attach(new SprMorphingAnimationDrawable(square, circle, mType));
        // Time 0..0.25 maps to fraction 0..0.4; past half time the morph sits at its end state.
        morph.setInterpolator(t -> t <= 0.25f ? t * 1.6f : t <= 0.5f ? 0.4f : 1f);
        // Before start is called, the morph must draw the source unchanged.
        assertTrue(difference(source, frame(morph)) < 0.01f);

        morph.start();
        assertTrue(morph.isRunning());
        Bitmap start = frame(morph);
        // The checks below need the frame at 400 ms to differ clearly from both the source and the
        // destination, so the fraction there has to lie between the ends.
        advance(400);
        Bitmap middle = frame(morph);
        advance(300);
        // At 700 ms the morph must still be running, yet this frame must already match the
        // destination, because the interpolator returns 1 once past half time.
        assertTrue(morph.isRunning());
        Bitmap last = frame(morph);
        // The count is taken here so the check below sees only the final 400 ms, when the picture
        // no longer changes but redraws must go on until the animation ends.
        int invalidations = host.mInvalidations;
        advance(400);

        assertFalse(morph.isRunning());
        // Listeners must have seen exactly one start and one end, in that order.
        assertEquals(Arrays.asList("start", "end"), host.mEvents);
        assertTrue(host.mInvalidations > invalidations + 10);
        assertTrue("start", difference(source, start) < 0.01f);
        assertTrue("middle vs start", difference(start, middle) > 0.1f);
        assertTrue("middle vs end", difference(destination, middle) > 0.1f);
        assertTrue("last frame", difference(destination, last) < 0.02f);
        assertTrue("end", difference(destination, frame(morph)) < 0.02f);
    }
}
