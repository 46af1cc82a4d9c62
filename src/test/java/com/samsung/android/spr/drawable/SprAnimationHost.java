/*
 * Stands in for the View that would host an animated drawable in a test, so tests can drive and
 * inspect it. attach() gives a drawable the fixed SIZE bounds and makes this object both its
 * Drawable.Callback and its listener. Frame runnables the drawable schedules go onto the main
 * looper, and advance() releases them by moving the Robolectric looper clock. Invalidations and
 * listener calls are recorded in the two counters. The static helpers build SIZE-square SVG
 * documents, render a drawable into a fresh bitmap, and measure that bitmap.
 */
package com.samsung.android.spr.drawable;

import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts an animation drawable as a View does: schedules its frames on the main looper and counts
 * invalidations. Also records the SprAnimationListener calls and measures drawn frames.
 */
class SprAnimationHost implements Drawable.Callback, SprAbsAnimationDrawable.SprAnimationListener {
    /**
     * One size is shared by bounds, document width and height, bitmap size and the measuring
     * loops. A drawable from svg() therefore maps one document unit to one pixel in frame().
     */
    static final int SIZE = 100;

    /**
     * Scheduled frames are posted with the drawable as the token, so removals touch only that
     * drawable's runnables.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Listener callbacks in the order they arrived, one fixed name per call.
     */
    final List<String> mEvents = new ArrayList<>();
    int mInvalidations;

    SprAnimationHost() {
        // Frames come every 15 ms of looper time instead of all at once on the first idle.
        ShadowChoreographer.setPaused(true);
    }

    <T extends SprAbsAnimationDrawable> T attach(T drawable) {
        // Bounds of 0..SIZE match the bitmap that frame() creates, so the whole drawable lands in
        // it.
        drawable.setBounds(0, 0, SIZE, SIZE);
        drawable.setCallback(this);
        drawable.setListener(this);
        return drawable;
    }

    static SprDrawable svg(String body) throws Exception {
        // Builds the text `width="100" height="100">` followed by body and hands it to
        // SprTestDocs.svg.
        return SprTestDocs.svg("width=\"" + SIZE + "\" height=\"" + SIZE + "\">" + body);
    }

    /** A 20x20 red marker at (10,10), off the centre so every transform moves it. */
    static SprDrawable marker() throws Exception {
        // Drawn untransformed, painted pixels span 10..29 on each axis, so centroid() gives (20,
        // 20).
        return svg("<rect x=\"10\" y=\"10\" width=\"20\" height=\"20\" fill=\"#ff0000\"/>");
    }

    static void advance(long ms) {
        // Runs every main-looper task due within the next ms of fake time, including frame
        // runnables posted by scheduleDrawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Bitmap frame(Drawable drawable) {
        // A new ARGB_8888 bitmap starts fully transparent, so nothing from an earlier frame shows
        // through.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Centre of the painted pixels, or null if nothing is painted. */
    static PointF centroid(Bitmap bitmap) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // An alpha above 128 skips faint anti-aliased edge pixels.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    // Each pixel counts at its centre. Example: columns 10..29 give centres
                    // 10.5..29.5, whose mean is 20.0.
                    sx += x + 0.5f;
                    sy += y + 0.5f;
                    n++;
                }
            }
        }
        // Returns null rather than dividing by zero when no pixel passes the threshold.
        return n == 0 ? null : new PointF(sx / n, sy / n);
    }

    static int painted(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Same alpha threshold as centroid(), so the two agree on which pixels are
                // painted.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Share of pixels whose colour differs clearly between the two frames. */
    static float difference(Bitmap a, Bitmap b) {
        int n = 0;
        // Loops over a's dimensions, so b must be at least as large or getPixel throws
        // IllegalArgumentException.
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                // A pixel counts as different if any one of its four channels moves by more than
                // 64 out of 255.
                if (Math.abs(Color.alpha(p) - Color.alpha(q)) > 64 || Math.abs(Color.red(p) - Color.red(q)) > 64
                        || Math.abs(Color.green(p) - Color.green(q)) > 64 || Math.abs(Color.blue(p) - Color.blue(q)) > 64) {
                    n++;
                }
            }
        }
        // Example: 500 differing pixels in a 100x100 frame give 0.05.
        return n / (float) (a.getWidth() * a.getHeight());
    }

    int count(String event) {
        int n = 0;
        for (String e : mEvents) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        mInvalidations++;
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // `when` is on the uptime clock that Drawable scheduling uses. The looper runs `what` once
        // idleFor reaches it.
        mHandler.postAtTime(what, who, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Removes only pending posts of this runnable carrying this drawable as token.
        mHandler.removeCallbacks(what, who);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Each listener callback appends its own fixed name. Tests then check mEvents or count()
        // for order and number.
        mEvents.add("end");
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mEvents.add("cancel");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        mEvents.add("repeat");
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mEvents.add("start");
    }

    @Override
    public void onAnimationPause(Animator animation) {
        mEvents.add("pause");
    }

    @Override
    public void onAnimationResume(Animator animation) {
        mEvents.add("resume");
    }
}
