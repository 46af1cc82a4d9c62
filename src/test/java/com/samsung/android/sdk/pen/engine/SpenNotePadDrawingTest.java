/*
 * Exercises the note pad's drawing surface: pen strokes from touch input, the eraser and remover
 * cursors, a pen name that cannot be built, and resizing with bad sizes. Each case feeds
 * MotionEvents through the onTouch methods, renders the pad into a bitmap one bar taller than the
 * pad, and reads pixels. The action listener records every event the pad reports, so the reported
 * sequence can be compared as one string. setUp gives each case a pad with a bitmap, a bar rect, a
 * box rect, a scale and a pen before any touch arrives, and tearDown closes it.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpenNotePadDrawingTest {
    private static final int BAR = 20;

    private SpenNotePadDrawing mPad;
    /**
     * Copies of the events the pad reported, in the order reported.
     */
    private final List<MotionEvent> mUpdates = new ArrayList<>();

    /**
     * A 200 x 100 pad over a box 50 high, so the pen draws at half the pad's scale, with a pad
     * bar 20 high and the moving box at its left end; the pen is a blue FountainPen of size 4.
     */
    @Before
    public void setUp() {
        mPad = new SpenNotePadDrawing(RuntimeEnvironment.getApplication(), 1);
        mPad.createBitmap(200, 100);
        mPad.setRect(new RectF(0, 0, 200, BAR));
        mPad.updateRect(new RectF(0, 0, 40, BAR));
        mPad.setHeightAndRate(50, 1);
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.name = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
        info.color = Color.BLUE;
        info.size = 4;
        mPad.setPenSettingInfo(info);
        // MotionEvent.obtain(event) stores a copy, so the list holds the values as reported rather
        // than the object the pad passed in.
        mPad.setActionListener(event -> mUpdates.add(MotionEvent.obtain(event)));
    }

    @After
    public void tearDown() {
        mPad.close();
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** The pad as its onDraw shows it: pad coordinates lie BAR lower in the view. */
    private Bitmap render() {
        // The view is 200 x 120: the bar's 20 rows sit above the pad's 100, which is why every
        // pixel check adds BAR to y.
        Bitmap view = Bitmap.createBitmap(200, 100 + BAR, Bitmap.Config.ARGB_8888);
        mPad.draw(new Canvas(view));
        return view;
    }

    private void drawStroke(float y) {
        mPad.onTouchInput(event(MotionEvent.ACTION_DOWN, 40, y));
        MotionEvent move = event(MotionEvent.ACTION_MOVE, 60, y);
        // addBatch makes (100, y) the move's current position and keeps (60, y) as history, so the
        // pad reports this move at x 100.
        move.addBatch(5, 100, y, 1, 1, 0);
        mPad.onTouchInput(move);
        mPad.onTouchInput(event(MotionEvent.ACTION_UP, 160, y));
    }

    private String actions() {
        StringBuilder actions = new StringBuilder();
        for (MotionEvent event : mUpdates) {
            actions.append(MotionEvent.actionToString(event.getAction())).append(' ')
                    .append(event.getX()).append(',').append(event.getY()).append(' ');
        }
        return actions.toString().trim();
    }

    @Test
    public void touchInputDrawsTheStrokeIntoThePadAndReportsEachEvent() {
        drawStroke(50);

        Bitmap view = render();
        // Samples x = 44, 60, ..., 156, eight points spread along the line from 40 to 160.
        for (int x = 44; x <= 156; x += 16) {
            assertEquals("x " + x, Color.BLUE, view.getPixel(x, 50 + BAR));
        }
        // Pixels 8 above and 8 below the line stay transparent, so the size 4 pen draws a line
        // thinner than 16 px.
        assertEquals(0, view.getPixel(100, 50 + BAR + 8));
        assertEquals(0, view.getPixel(100, 50 + BAR - 8));
        assertEquals("ACTION_DOWN 40.0,50.0 ACTION_MOVE 100.0,50.0 ACTION_UP 160.0,50.0", actions());
        // After ACTION_UP no stroke is in progress.
        assertFalse(mPad.getStrokeState());
    }

    @Test
    public void leavingThePadEndsTheStrokeAndComingBackStartsANewOne() {
        mPad.onTouchInput(event(MotionEvent.ACTION_DOWN, 40, 50));
        mPad.onTouchInput(event(MotionEvent.ACTION_MOVE, 60, 50));
        // y 150 is below the 100 px pad. The pad ends the stroke with an ACTION_UP at the last
        // point inside, (60,50), and reports nothing for the moves outside.
        mPad.onTouchInput(event(MotionEvent.ACTION_MOVE, 60, 150));
        mPad.onTouchInput(event(MotionEvent.ACTION_MOVE, 120, 150));
        // Coming back at (140,50) starts a new stroke, reported as an ACTION_DOWN and an
        // ACTION_MOVE at that same point.
        mPad.onTouchInput(event(MotionEvent.ACTION_MOVE, 140, 50));
        mPad.onTouchInput(event(MotionEvent.ACTION_UP, 160, 50));

        assertEquals("ACTION_DOWN 40.0,50.0 ACTION_MOVE 60.0,50.0 ACTION_UP 60.0,50.0"
                + " ACTION_DOWN 140.0,50.0 ACTION_MOVE 140.0,50.0 ACTION_UP 160.0,50.0", actions());
        Bitmap view = render();
        assertEquals(Color.BLUE, view.getPixel(50, 50 + BAR));
        assertEquals(Color.BLUE, view.getPixel(150, 50 + BAR));
        assertEquals("no line through the part outside the pad", 0, view.getPixel(100, 50 + BAR));
    }

    @Test
    public void eraserAndRemoverCursorsFollowTheTouch() {
        SpenSettingEraserInfo eraser = new SpenSettingEraserInfo();
        eraser.size = 20;
        mPad.setEraserSettingInfo(eraser);
        SpenSettingRemoverInfo remover = new SpenSettingRemoverInfo();
        remover.type = 1;
        mPad.setRemoverSettingInfo(remover);

        // rate = 100 / 50 = 2, so the eraser circle has radius 20 and the remover circle 40, both
        // drawn around the touch point moved down by the pad bar.
        mPad.onTouchEraser(event(MotionEvent.ACTION_DOWN, 60, 40));
        mPad.onTouchEraser(event(MotionEvent.ACTION_MOVE, 100, 50));
        Bitmap view = render();
        assertEquals(Color.BLACK, view.getPixel(100 + 20, 50 + BAR));
        assertEquals(Color.BLACK, view.getPixel(100, 50 + BAR - 20));
        // (40,60) would lie on the circle around the first touch. It is empty, so only the latest
        // position is drawn.
        assertEquals(0, view.getPixel(60 - 20, 40 + BAR));
        mPad.onTouchEraser(event(MotionEvent.ACTION_UP, 100, 50));
        // Lifting the finger removes the eraser circle.
        assertEquals(0, render().getPixel(100 + 20, 50 + BAR));

        mPad.onTouchRemover(event(MotionEvent.ACTION_DOWN, 100, 50));
        view = render();
        assertEquals(Color.BLACK, view.getPixel(100 + 40, 50 + BAR));
        // Nothing is drawn at radius 20, so the remover shows only its own 40 px outline: no
        // filled disk and no eraser circle.
        assertEquals(0, view.getPixel(100 + 20, 50 + BAR));
        mPad.onTouchRemover(event(MotionEvent.ACTION_UP, 100, 50));
        assertEquals(0, render().getPixel(100 + 40, 50 + BAR));
    }

    @Test
    public void aPenThatCannotBeMadeLeavesThePadWithoutAPen() {
        SpenSettingPenInfo missing = new SpenSettingPenInfo();
        missing.name = "com.samsung.android.sdk.pen.pen.preload.NoSuchPen";
        mPad.setPenSettingInfo(missing);
        // The unknown pen cannot be built and the FountainPen from setUp no longer draws. The
        // touch returns false and the listener hears nothing.
        assertFalse(mPad.onTouchInput(event(MotionEvent.ACTION_DOWN, 40, 50)));
        assertEquals("", actions());

        // A pad that never had a working pen refuses the touch in the same way.
        SpenNotePadDrawing fresh = new SpenNotePadDrawing(RuntimeEnvironment.getApplication(), 1);
        fresh.createBitmap(200, 100);
        fresh.setPenSettingInfo(missing);
        assertFalse(fresh.onTouchInput(event(MotionEvent.ACTION_DOWN, 40, 50)));
        fresh.close();
    }

    @Test
    public void createBitmapWithANonPositiveSizeKeepsTheOldLayers() {
        Bitmap padLayer = mPad.getBitmap();
        // Width 0 and height -1 are both ignored. The pad keeps its existing layer bitmap,
        // unrecycled, and still draws strokes into it.
        mPad.createBitmap(0, 100);
        mPad.createBitmap(200, -1);
        assertSame(padLayer, mPad.getBitmap());
        assertFalse(padLayer.isRecycled());

        drawStroke(50);
        assertEquals(Color.BLUE, render().getPixel(100, 50 + BAR));
    }
}
