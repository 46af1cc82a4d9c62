/*
 * Trains the preloaded signature verifier from generated samples, then checks its accept and
 * reject decisions at each verification level. signature builds reproducible two-stroke drawings.
 * verify sends one request and waits on the main looper for the boolean result. The single test
 * walks through registration, creation and removal of the model file, level-dependent
 * verification, and rejection of a sample too simple to train on.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NRRSignatureRecognitionPluginTest {
    /**
     * A fixed seed makes the jitter, and so each verdict, the same on every run.
     */
    private final Random mRandom = new Random(7);
    private final List<Boolean> mResults = new ArrayList<>();

    /**
     * Two strokes of loops running right (the signature), or two spirals (another drawing), moved,
     * scaled and shaken by up to jitter / 2.
     */
    private List<SpenObjectStroke> signature(boolean spirals, float dx, float scale, float jitter) {
        List<SpenObjectStroke> strokes = new ArrayList<>();
        for (int k = 0; k < 2; k++) {
            PointF[] points = new PointF[61];
            int[] timestamps = new int[61];
            for (int i = 0; i <= 60; i++) {
                // t runs over 0..4π in 60 steps, so each stroke makes two turns. The second stroke
                // (k = 1) is shifted 250 to the right.
                double t = i / 60.0 * 4 * Math.PI;
                double x = spirals ? k * 250 + 100 + 10 * t * Math.cos(t) : k * 250 + 20 * t - 30 * Math.sin(t);
                double y = spirals ? 100 + 10 * t * Math.sin(t) : 100 - 40 * Math.cos(t) + k * 20 * Math.sin(t / 2);
                points[i] = new PointF((float) (dx + scale * x + (mRandom.nextFloat() - 0.5f) * jitter),
                        (float) (scale * y + (mRandom.nextFloat() - 0.5f) * jitter));
                // The second stroke starts 1000 after the first, and its points are 10 apart.
                timestamps[i] = k * 1000 + i * 10;
            }
            strokes.add(new SpenObjectStroke(null, points, new float[61], timestamps));
        }
        return strokes;
    }

    private boolean verify(NRRSignatureRecognitionPlugin plugin, List<SpenObjectStroke> strokes) throws Exception {
        mResults.clear();
        plugin.setResultListener((input, result) -> {
            // The listener must get back the very list instance that was requested.
            assertSame(strokes, input);
            mResults.add(result);
        });
        plugin.request(strokes);
        // Up to 500 rounds of 10 ms, idling the main looper so the posted result is delivered.
        for (int i = 0; i < 500 && mResults.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, mResults.size());
        return mResults.get(0);
    }

    @Test
    public void threeSamplesMakeAModelThatTellsTheSignatureFromAnotherDrawing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NRRSignatureRecognitionPlugin plugin = new NRRSignatureRecognitionPlugin();
        plugin.onLoad(context);
        // Clears anything left registered, so the count and the model file start from zero.
        plugin.unregisterAll();
        File model = new File(context.getFilesDir(), "signatures/model.dat");

        for (int i = 0; i < plugin.getMinimumRequiredCount(); i++) {
            // The model file must not appear until the minimum count of samples is reached. Each
            // new sample is moved 5 further and scaled up by another 5%.
            assertFalse(model.exists());
            plugin.register(signature(false, i * 5, 1 + i * 0.05f, 4));
            assertEquals(i + 1, plugin.getRegisteredCount());
        }
        assertTrue(model.exists());

        for (int level = 0; level <= 2; level++) {
            Bundle property = new Bundle();
            property.putInt(NRRSignatureRecognitionPlugin.VERIFICATION_LEVEL_KEY, level);
            plugin.setProperty(property);
            // A copy moved 40 to the right and scaled to 0.9 passes at every level, and the spiral
            // drawing fails at every level.
            assertTrue("level " + level, verify(plugin, signature(false, 40, 0.9f, 4)));
            assertFalse("level " + level, verify(plugin, signature(true, 0, 1, 4)));
        }
        // a shaky copy, about 0.3 from the model: within Low's limit (0.45), past High's (0.2)
        List<SpenObjectStroke> shaky = signature(false, 0, 1, 150);
        // Steps from level 2 to level 0, skipping level 1. The shaky copy must pass only at level
        // 0.
        for (int level = 2; level >= 0; level -= 2) {
            Bundle property = new Bundle();
            property.putInt(NRRSignatureRecognitionPlugin.VERIFICATION_LEVEL_KEY, level);
            plugin.setProperty(property);
            assertEquals("level " + level, level == 0, verify(plugin, shaky));
        }

        plugin.unregisterAll();
        assertEquals(0, plugin.getRegisteredCount());
        // Unregistering everything deletes the model file as well.
        assertFalse(model.exists());

        // a straight stroke is too simple for the trainer
        SpenObjectStroke line = new SpenObjectStroke(null, new PointF[] {new PointF(0, 0), new PointF(50, 1),
                new PointF(100, 2)}, new float[3], new int[3]);
        IllegalArgumentException rejected = assertThrows(IllegalArgumentException.class,
                () -> plugin.register(Collections.singletonList(line)));
        assertEquals("Fail to register the signature!", rejected.getMessage());
        assertEquals(0, plugin.getRegisteredCount());
        plugin.onUnload();
    }
}
