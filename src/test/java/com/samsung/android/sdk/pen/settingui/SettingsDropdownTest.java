/*
 * Robolectric tests for the font-size, font-name and align dropdowns, each shown against a 200x40
 * button at the top of a vertical root in a started activity. Each test reads the dropdown's
 * PopupWindow before showing it, then checks the rows of its list, the row colours, typefaces or
 * tints, and the x and y the window manager gives the popup. Taps go through
 * SettingsTestSupport.tap, and the chosen index reaches mSelected through the item listener. The
 * last test checks that an orientation change or a dismissal by the window itself closes the
 * dropdown and clears the list that was passed in.
 */
package com.samsung.android.sdk.pen.settingui;

import static com.samsung.android.sdk.pen.settingui.SettingsTestSupport.idle;
import static com.samsung.android.sdk.pen.settingui.SettingsTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SpenFont;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsDropdownTest {
    /**
     * Text colour, or SRC_ATOP filter colour, that the tests expect on the current row; every
     * other text row is expected in black.
     */
    private static final int SELECTED_COLOR = 0xFFFE4702;
    /**
     * Moveable rect given to most dropdowns; a popup that fits inside it stays where it was
     * placed.
     */
    private static final Rect SCREEN = new Rect(0, 0, 320, 470);

    private Activity mActivity;
    private LinearLayout mRoot;
    private Button mAnchor;
    /**
     * Indexes reported by the item listener; JUnit makes a new instance for each test, so each
     * test starts with an empty list.
     */
    private final List<Integer> mSelected = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its content view can be
        // attached and laid out.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new LinearLayout(mActivity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mAnchor = new Button(mActivity);
        // The fixed 40 px height is why the popup is expected at loc[1] + 40, just under the
        // anchor.
        mRoot.addView(mAnchor, new LinearLayout.LayoutParams(200, 40));
        mActivity.setContentView(mRoot);
        // Runs the main looper's pending work so layout is done before any location or child count
        // is read.
        idle();
    }

    /**
     * Returns a growable copy because closing a dropdown empties the list it was given, and a
     * fixed-size Arrays.asList list would throw UnsupportedOperationException on clear.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The rows of the list or grid the dropdown shows. */
    private static AbsListView rows(PopupWindow window) {
        // Relies on the popup content being a ViewGroup whose first child is the list or grid.
        return (AbsListView) ((ViewGroup) window.getContentView()).getChildAt(0);
    }

    /**
     * The popup's root view carries WindowManager.LayoutParams, whose x and y are where the popup
     * was placed on screen.
     */
    private static WindowManager.LayoutParams params(PopupWindow window) {
        return (WindowManager.LayoutParams) window.getContentView().getRootView().getLayoutParams();
    }

    @Test
    public void fontSizeMarksCurrentAndReportsTap() {
        ArrayList<String> sizes = list("8", "10", "12", "14");
        SPenDropdownFontSize dropdown = new SPenDropdownFontSize(mAnchor, sizes, 150, 200, SCREEN);
        dropdown.setOnItemSelectListner(mSelected::add);
        // The window is read before show, because the dropdown may later drop its own reference to
        // it.
        PopupWindow window = dropdown.window;
        dropdown.show(mRoot, "12");
        // Lets the list lay out its rows; without this getChildCount can be 0.
        idle();
        assertTrue(window.isShowing());
        AbsListView rows = rows(window);
        assertEquals(4, rows.getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView row = (TextView) rows.getChildAt(i);
            assertEquals(sizes.get(i), row.getText().toString());
            // "12" is at index 2, so only the third row takes SELECTED_COLOR.
            assertEquals(i == 2 ? SELECTED_COLOR : Color.BLACK, row.getCurrentTextColor());
        }
        // Tapping the "10" row reports index 1, not the text, and closes the popup.
        tap(rows.getChildAt(1));
        assertEquals(List.of(1), mSelected);
        assertFalse(window.isShowing());
    }

    @Test
    public void fontNameRowsInOwnTypeface() {
        SPenDropdownFontName dropdown = new SPenDropdownFontName(mAnchor, list("Sans", "Serif", "Mono"), 150, 200, SCREEN);
        dropdown.setOnItemSelectListner(mSelected::add);
        PopupWindow window = dropdown.window;
        dropdown.show(mRoot, "Serif");
        idle();
        AbsListView rows = rows(window);
        for (int i = 0; i < 3; i++) {
            // Row i is drawn in SpenFont.getTypeFace(i), chosen by position rather than by the
            // row's name.
            assertEquals(SpenFont.getTypeFace(i), ((TextView) rows.getChildAt(i)).getTypeface());
        }
        // Makes sure the loop above compares typefaces that actually differ.
        assertNotEquals(SpenFont.getTypeFace(0), SpenFont.getTypeFace(2));
        assertEquals(SELECTED_COLOR, ((TextView) rows.getChildAt(1)).getCurrentTextColor());
        tap(rows.getChildAt(2));
        assertEquals(List.of(2), mSelected);
        assertFalse(window.isShowing());
    }

    @Test
    public void alignRowsMarkCurrentAndReportTap() {
        // The align dropdown also takes the current value in its constructor, as well as in show.
        SPenDropdownAlign dropdown = new SPenDropdownAlign(mAnchor, list("left", "center", "right"), 150, 150, "center", SCREEN);
        dropdown.setOnItemSelectListner(mSelected::add);
        PopupWindow window = dropdown.window;
        dropdown.show(mRoot, "center");
        idle();
        AbsListView rows = rows(window);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView row = (ImageView) rows.getChildAt(i);
            assertTrue(row.getDrawable() != null);
            // Relies on PorterDuffColorFilter.equals comparing colour and mode, so only the
            // "center" row, index 1, carries the filter.
            assertEquals(i == 1, new PorterDuffColorFilter(SELECTED_COLOR, PorterDuff.Mode.SRC_ATOP).equals(row.getColorFilter()));
        }
        tap(rows.getChildAt(2));
        assertEquals(List.of(2), mSelected);
        assertFalse(window.isShowing());
    }

    @Test
    public void showPlacesBelowAnchorInsideMoveableRect() {
        int[] loc = new int[2];
        mAnchor.getLocationInWindow(loc);
        SPenDropdownFontSize below = new SPenDropdownFontSize(mAnchor, list("8"), 150, 100, SCREEN);
        PopupWindow window = below.window;
        below.show(mRoot, "8");
        idle();
        // With room below, the popup's left edge lines up with the anchor's left edge.
        assertEquals(loc[0], params(window).x);
        assertEquals(loc[1] + 40, params(window).y);
        below.dismiss();

        // a rect that ends above the anchor's bottom moves the popup up and right into it
        SPenDropdownFontSize moved = new SPenDropdownFontSize(mAnchor, list("8"), 150, 100, new Rect(20, 0, 320, loc[1] + 60));
        window = moved.window;
        moved.show(mRoot, "8");
        idle();
        // The rect's left of 20 pulls x from the anchor's left to 20; the 100 px popup would end
        // at loc[1] + 140, past the rect's bottom of loc[1] + 60, so y becomes loc[1] + 60 - 100 =
        // loc[1] - 40.
        assertEquals(20, params(window).x);
        assertEquals(loc[1] - 40, params(window).y);
        moved.dismiss();
    }

    @Test
    public void changeOrientationAndOutsideDismissalCloseDropdowns() {
        // The current configuration, unchanged, is passed in; each dropdown closes on it whatever
        // the orientation value.
        Configuration config = mActivity.getResources().getConfiguration();
        ArrayList<String> sizes = list("8", "10");
        SPenDropdownFontSize size = new SPenDropdownFontSize(mAnchor, sizes, 150, 100, SCREEN);
        SPenDropdownFontName name = new SPenDropdownFontName(mAnchor, list("Sans"), 150, 100, SCREEN);
        SPenDropdownAlign align = new SPenDropdownAlign(mAnchor, list("left", "center", "right"), 150, 100, "left", SCREEN);
        // The windows are copied before closing, since a closed dropdown sets its window field to
        // null.
        PopupWindow[] windows = { size.window, name.window, align.window };
        size.show(mRoot, "8");
        size.changeOrientation(config);
        name.show(mRoot, "Sans");
        name.changeOrientation(config);
        align.show(mRoot, "left");
        align.changeOrientation(config);
        for (PopupWindow window : windows) {
            assertFalse(window.isShowing());
        }
        // dismissal closes the dropdown, which empties the caller's list
        assertTrue(sizes.isEmpty());

        // a dismissal by the window itself (a tap outside) tears the dropdown down the same way
        ArrayList<String> sizes2 = list("8", "10");
        SPenDropdownFontSize outside = new SPenDropdownFontSize(mAnchor, sizes2, 150, 100, SCREEN);
        PopupWindow window = outside.window;
        outside.show(mRoot, "8");
        idle();
        // Dismissing the PopupWindow directly runs its dismiss callback, as a tap outside would.
        window.dismiss();
        assertTrue(sizes2.isEmpty());
        // After teardown the dropdown's window field is null, so code that needs the window must
        // keep its own reference first.
        assertEquals(null, outside.window);
    }
}
