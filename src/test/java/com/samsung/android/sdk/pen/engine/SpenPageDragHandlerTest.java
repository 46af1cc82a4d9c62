/*
 * Checks page turning by drag, and the page-add slide, on Robolectric's paused main looper. setUp
 * gives the handler an 800 x 600 screen and three solid 400 x 300 pages: red, green and blue,
 * treated here as previous, current and next. A rendered frame therefore shows by color which page
 * lies where. The listener logs drag and update once each, and release and finish every time with
 * their direction. It also logs a one-time split marker when a frame shows the current page on the
 * left and the next page on the right. Each case compares that log after driving touches and
 * idling the looper.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpenPageDragHandlerTest {
    private final List<String> mEvents = new ArrayList<String>();
    private SpenPageDragHandler mHandler;

    @Before
    public void setUp() {
        mHandler = new SpenPageDragHandler(new SpenPageDragHandler.Listener() {
            public void onDrag() {
                // onDrag and onUpdate fire on many frames. Logging each only once keeps the log
                // comparable as a fixed list.
                if (!mEvents.contains("drag")) mEvents.add("drag");
            }

            public void onUpdate() {
                if (!mEvents.contains("update")) mEvents.add("update");
                // a frame of the page add shows the current page at the left, the next one at the right
                Bitmap screen = draw();
                if (!mEvents.contains("split") && screen.getPixel(5, 300) == Color.GREEN
                        && screen.getPixel(795, 300) == Color.BLUE) {
                    mEvents.add("split");
                }
            }

            public void onRelease(int direction) {
                mEvents.add("release " + direction);
            }

            public void onFinish(int direction) {
                mEvents.add("finish " + direction);
            }
        });
        // an 800x600 canvas filling the screen shows a 400x300 page at ratio 2
        mHandler.setScreenResolution(800, 600);
        mHandler.setCanvasInfo(0, 0, 800, 600);
        mHandler.setPageDoc(new SpenPageDoc(400, 300), new SpenPageDoc(400, 300), new SpenPageDoc(400, 300),
                layer(Color.RED), layer(Color.GREEN), layer(Color.BLUE));
        mHandler.setPaint(new Paint());
        // A transparent shadow leaves page edges untinted, so the pixel colors stay exact.
        mHandler.setDrawableShadow(new ColorDrawable(Color.TRANSPARENT));
    }

    @Test
    public void dragPastOneEighthTurnsToThePreviousPage() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // A 200 px drag is a quarter of the 800 px width, well past one eighth (100 px).
        touch(MotionEvent.ACTION_MOVE, 300);

        // the previous page fills the first 200 px, the current page slides right
        Bitmap screen = draw();
        assertEquals(Color.RED, screen.getPixel(100, 300));
        assertEquals(Color.RED, screen.getPixel(195, 300));
        assertEquals(Color.GREEN, screen.getPixel(205, 300));
        assertEquals(Color.GREEN, screen.getPixel(795, 300));

        // Release is reported at once with direction 0, but finish waits for the settle animation,
        // which idling for 300 ms completes.
        touch(MotionEvent.ACTION_UP, 300);
        assertEquals(Arrays.asList("drag", "release 0"), mEvents.subList(0, 2));
        assertFalse(mEvents.contains("finish 0"));
        assertTrue(mHandler.isWorking());
        idle(300);
        assertEquals(Arrays.asList("drag", "release 0", "update", "finish 0"), mEvents);
        assertFalse(mHandler.isWorking());
    }

    @Test
    public void shortDragSnapsBackAndATapTellsNothing() {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 120);
        touch(MotionEvent.ACTION_UP, 120);
        assertTrue(mHandler.isTap() || mEvents.isEmpty());
        // A 20 px move reports nothing at all: no drag, no release and no finish.
        assertEquals(new ArrayList<String>(), mEvents);

        // a finger resting 10 px off its start keeps sending moves: still a tap
        touch(MotionEvent.ACTION_DOWN, 100);
        for (int i = 0; i < 6; i++) {
            touch(MotionEvent.ACTION_MOVE, 110);
        }
        assertTrue(mHandler.isTap());
        touch(MotionEvent.ACTION_UP, 110);
        assertEquals(new ArrayList<String>(), mEvents);

        touch(MotionEvent.ACTION_DOWN, 100);
        // 70 px is past the tap range but short of the 100 px one-eighth mark. It drags, then
        // reports release and finish with direction 2.
        touch(MotionEvent.ACTION_MOVE, 170);
        touch(MotionEvent.ACTION_UP, 170);
        idle(300);
        assertEquals(Arrays.asList("drag", "release 2", "update", "finish 2"), mEvents);
        assertFalse(mHandler.isWorking());
    }

    @Test
    public void pageAddSlidesTheNextPageIn() {
        // A page add starts its animation directly. It reports release 1 at once and holds the
        // no-cancel flag until it finishes.
        mHandler.startAnimator(SpenPageDragHandler.PAGE_TRANSITION_EFFECT_RIGHT);
        assertEquals("release 1", mEvents.get(0));
        assertFalse(mEvents.contains("finish 1"));
        assertTrue(mHandler.isNoCancelAnimating());

        idle(300);
        assertEquals(Arrays.asList("release 1", "update", "split", "finish 1"), mEvents);
        assertFalse(mHandler.isNoCancelAnimating());
        assertFalse(mHandler.isWorking());
    }

    private static ArrayList<Bitmap> layer(int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new ArrayList<Bitmap>(Arrays.asList(bitmap));
    }

    private Bitmap draw() {
        Bitmap screen = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        mHandler.drawAnimation(new Canvas(screen));
        return screen;
    }

    private void touch(int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 300, 0);
        // Every touch sits at y 300, the vertical middle of the screen. The event is recycled
        // right after onTouch returns.
        mHandler.onTouch(event, 0);
        event.recycle();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
