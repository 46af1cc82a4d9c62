package com.samsung.android.sdk.pen.settingui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** Touches sent to the window a view is shown in, as the platform delivers them. */
final class SettingsTestSupport {
    /**
     * Static helpers only; never instantiated.
     */
    private SettingsTestSupport() {
    }

    static void idle() {
        // Runs every main-looper task that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the main-looper clock forward by ms, running each delayed task as it falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends one touch event at (x, y) of the view to the root of its window. */
    static void touch(View v, int action, float x, float y) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        long now = SystemClock.uptimeMillis();
        // The root takes window coordinates, so the view-local point is shifted by the view's
        // location in the window; meta state 0 means no modifier keys.
        MotionEvent e = MotionEvent.obtain(now, now, action, loc[0] + x, loc[1] + y, 0);
        v.getRootView().dispatchTouchEvent(e);
        // The event is back in the pool after this and must not be used again.
        e.recycle();
    }

    static void tap(View v) {
        // Aims at the view's centre, so the view must have been laid out; an unmeasured view is
        // touched at its top-left corner.
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        // a list performs the click after its pressed-state delay
        idleFor(500);
    }
}
