/*
 * Runs one image fade-in animation on Robolectric's paused main looper and checks every frame it
 * produces. The listener's onUpdate repaints a white screen through drawAnimation and records the
 * blue channel at one pixel inside the target, so the recorded list is the opacity at each frame.
 * Idling the looper plays the whole animation. The code then checks the call counts, the final
 * pixels at the target's edges and that both bitmaps were recycled.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpenImageAnimationTest {
    /**
     * Blue channel read at (45,35) after each frame. Red has no blue, so this value equals the
     * image's opacity over the background.
     */
    private final List<Integer> mBlueSeen = new ArrayList<Integer>();
    private int mLayerDraws;
    private int mFinishes;
    private SpenImageAnimation mAnimation;
    private Bitmap mScreen;

    @Test
    public void bitmapFadesInOverTheBackgroundInFifteenStepsThenFinishes() {
        mScreen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mAnimation = new SpenImageAnimation(new SpenImageAnimation.Listener() {
            public void onUpdateCanvasLayer(Canvas canvas) {
                mLayerDraws++;
            }

            public void onUpdate() {
                mScreen.eraseColor(Color.WHITE);
                mAnimation.drawAnimation(new Canvas(mScreen));
                mBlueSeen.add(Color.blue(mScreen.getPixel(45, 35)));
            }

            public void onFinish() {
                mFinishes++;
            }
        });
        Bitmap background = solid(Color.RED);
        Bitmap image = solid(Color.BLUE);
        mAnimation.setBackground(background);
        // page (30,20)-(50,40), panned by (10,10), at ratio 2, on a canvas starting at (5,5): drawn at (45,25)-(85,65)
        mAnimation.setCanvasInformation(5, 5, 10, 10, 2);
        mAnimation.startAnimation(image, new Rect(30, 20, 50, 40));
        assertTrue(mAnimation.isWorking());

        // The idle span is written as fifteen 30 ms steps plus 60 ms of slack, so the animation
        // can finish within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15 * 30 + 60));

        assertEquals(15, mBlueSeen.size());
        assertEquals(15, mLayerDraws);
        assertEquals(1, mFinishes);
        assertFalse(mAnimation.isWorking());
        // blue grows by the opacity table over red, ending fully opaque
        int[] opacity = {0x19, 0x23, 0x2d, 0x4b, 0x5f, 0x69, 0x73, 0x78, 0xaa, 0xbe, 0xd2, 0xe6, 0xfa, 0xff, 0xff};
        for (int i = 0; i < 15; i++) {
            assertEquals("step " + i, opacity[i], mBlueSeen.get(i), 2);
        }
        // nothing is drawn outside the target rect
        assertEquals(Color.BLUE, mScreen.getPixel(45, 25));
        // (84,64) is the last pixel inside the exclusive right and bottom edges 85 and 65. (44,25)
        // and (85,64) each lie one pixel outside.
        assertEquals(Color.BLUE, mScreen.getPixel(84, 64));
        assertEquals(Color.WHITE, mScreen.getPixel(44, 25));
        assertEquals(Color.WHITE, mScreen.getPixel(85, 64));
        // Once finished, the animation has recycled both the background and the image it was
        // given, so a caller must not reuse them afterwards.
        assertTrue(background.isRecycled() && image.isRecycled());
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
