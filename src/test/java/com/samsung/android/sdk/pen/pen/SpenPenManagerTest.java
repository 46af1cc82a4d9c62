/*
 * Runs each of the four preloaded pen classes through the same checks by name: the manager loads a
 * pen, the tests drive it through the SpenPen wrapper, and they read results back from the loaded
 * plugin it exposes as mPenInterface. The checks cover settings, property bundles, drawing into a
 * bitmap and redrawing onto another, stroke bounds, and the cases where there is no live bitmap.
 * An unknown class name must fail to load. Each loop destroys the pen it created, and the shared
 * manager is closed after every test.
 */
package com.samsung.android.sdk.pen.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpenPenManagerTest {
    /**
     * Fully qualified class names. createPen loads each pen by this name, and
     * eachPenKeepsItsSettings checks that the plugin's class name matches it exactly.
     */
    private static final String[] PENS = {
            "com.samsung.android.sdk.pen.pen.preload.FountainPen",
            "com.samsung.android.sdk.pen.pen.preload.ObliquePen",
            "com.samsung.android.sdk.pen.pen.preload.MontblancFountainPen",
            "com.samsung.android.sdk.pen.pen.preload.MontblancCalligraphyPen",
    };

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh manager built on the
     * Robolectric application context.
     */
    private final SpenPenManager mManager = new SpenPenManager(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // JUnit runs this after every test, including one that failed midway, so a failing test
        // cannot leave the manager open.
        mManager.close();
    }

    /** A horizontal stroke from (10,50) to (90,50): a down, then a move carrying one history sample. */
    private static MotionEvent stroke() {
        // obtain puts the first sample at (10,50). Each addBatch moves the current sample into
        // history and makes the new one current, so the event holds history samples (10,50) and
        // (50,50) and the current sample (90,50), all on y = 50.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 50, 0);
        event.addBatch(5, 50, 50, 1, 1, 0);
        event.addBatch(10, 90, 50, 1, 1, 0);
        return event;
    }

    @Test
    public void eachPenKeepsItsSettings() throws Exception {
        for (String name : PENS) {
            SpenPen pen = mManager.createPen(name);
            SpenPenInterface plugin = pen.mPenInterface;
            assertEquals(name, plugin.getClass().getName());
            // The setters go through the wrapper, but the asserts below read the plugin directly,
            // which proves the wrapper forwards each value.
            pen.setSize(12.5f);
            pen.setColor(0x80FF0000);
            pen.setCurveEnabled(true);
            pen.setAdvancedSetting("soft");
            assertEquals(name, 12.5f, plugin.getSize(), 0f);
            assertEquals(name, 0x80FF0000, plugin.getColor());
            assertTrue(name, plugin.isCurveEnabled());
            assertEquals(name, "soft", plugin.getAdvancedSetting());
            assertTrue(name, pen.getPenAttribute(3) && pen.getPenAttribute(4));
            pen.setCurveEnabled(false);
            assertFalse(name, plugin.isCurveEnabled());
            // The expected setting range is 1 to 100, whatever size was set above.
            assertEquals(name, 1f, plugin.getMinSettingValue(), 0f);
            assertEquals(name, 100f, plugin.getMaxSettingValue(), 0f);

            Bundle given = new Bundle();
            given.putFloat("width", 3f);
            given.putString("nib", "broad");
            plugin.setProperty(given);
            Bundle more = new Bundle();
            more.putString("nib", "fine");
            // The second bundle carries only "nib". Reading back 3 for width and "fine" for nib
            // shows that setProperty merges keys into the stored properties instead of replacing
            // them.
            plugin.setProperty(more);
            Bundle read = new Bundle();
            plugin.getProperty(read);
            assertEquals(name, 3f, read.getFloat("width"), 0f);
            assertEquals(name, "fine", read.getString("nib"));
            mManager.destroyPen(pen);
        }
    }

    @Test
    public void eachPenDrawsAndRedrawsTheStrokeIntoItsBitmap() throws Exception {
        for (String name : PENS) {
            SpenPen pen = mManager.createPen(name);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            pen.setBitmap(bitmap);
            pen.setColor(Color.BLUE);
            pen.setSize(6);
            // drawing away from the top-left corner leaves what is there
            bitmap.setPixel(0, 0, Color.GREEN);

            RectF dirty = new RectF();
            pen.draw(stroke(), dirty);
            // The dirty rect is the bounds of the samples widened by half the size 6. x runs
            // 10..90, which becomes 7..93, and y = 50 becomes 47..53.
            assertEquals(name, new RectF(7, 47, 93, 53), dirty);
            assertEquals(name, Color.GREEN, bitmap.getPixel(0, 0));
            assertEquals(name, Color.BLUE, bitmap.getPixel(30, 50));
            assertEquals(name, Color.BLUE, bitmap.getPixel(70, 51));
            // (50,40) lies above the 47..53 band and (97,50) lies right of 93, so both pixels stay
            // fully transparent (0).
            assertEquals(name, 0, bitmap.getPixel(50, 40));
            assertEquals(name, 0, bitmap.getPixel(97, 50));

            Bitmap redrawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            pen.setBitmap(redrawn);
            pen.setColor(Color.RED);
            redrawn.setPixel(0, 0, Color.GREEN);
            dirty.setEmpty();
            // After the bitmap and colour are swapped, redrawPen is called on the plugin directly.
            // It must paint red into the new bitmap and report the same rect as the first draw.
            pen.mPenInterface.redrawPen(stroke(), dirty);
            assertEquals(name, new RectF(7, 47, 93, 53), dirty);
            assertEquals(name, Color.GREEN, redrawn.getPixel(0, 0));
            assertEquals(name, Color.RED, redrawn.getPixel(50, 50));
            assertSame(name, redrawn, pen.mPenInterface.getBitmap());
            mManager.destroyPen(pen);
        }
    }

    @Test
    public void strokeRectIsThePointsBoundsWidenedByHalfTheSize() throws Exception {
        for (String name : PENS) {
            SpenPen pen = mManager.createPen(name);
            PointF[] points = {new PointF(20, 30), new PointF(5, 60), new PointF(40, 10)};
            RectF rect = pen.mPenInterface.getStrokeRect(points, new float[] {1, 1, 1}, new int[] {0, 1, 2},
                    4, false, null);
            // The three points span x 5..40 and y 10..60. Half the size 4 widens each side by 2,
            // which gives (3, 8, 42, 62).
            assertEquals(name, new RectF(3, 8, 42, 62), rect);
            mManager.destroyPen(pen);
        }
    }

    @Test
    public void drawDoesNothingWithoutALiveBitmap() throws Exception {
        for (String name : PENS) {
            SpenPen pen = mManager.createPen(name);
            RectF dirty = new RectF(1, 2, 3, 4);
            pen.draw(stroke(), dirty);
            // With no bitmap set, draw must leave the caller's rect exactly as given, not clear
            // it.
            assertEquals(name, new RectF(1, 2, 3, 4), dirty);

            Bitmap recycled = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            pen.setBitmap(recycled);
            // Recycling after setBitmap leaves the pen holding a dead bitmap. draw must skip it,
            // and the plugin must then report no bitmap at all.
            recycled.recycle();
            pen.draw(stroke(), dirty);
            assertEquals(name, new RectF(1, 2, 3, 4), dirty);
            assertNull(name, pen.mPenInterface.getBitmap());

            // A destroyed pen is unloaded and has dropped its bitmap, so it draws nothing either.
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            pen.setBitmap(bitmap);
            mManager.destroyPen(pen);
            pen.draw(stroke(), dirty);
            assertEquals(name, 0, bitmap.getPixel(50, 50));
            assertEquals(name, new RectF(1, 2, 3, 4), dirty);
        }
    }

    @Test
    public void createPenThrowsForAPenThatIsNotThere() throws Exception {
        try {
            // The name follows the preload package pattern, but no such class exists, so createPen
            // must throw ClassNotFoundException instead of returning a pen.
            mManager.createPen("com.samsung.android.sdk.pen.pen.preload.MagicPen");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }
}
