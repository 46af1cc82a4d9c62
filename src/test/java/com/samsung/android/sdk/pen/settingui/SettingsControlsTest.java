/*
 * Drives the setting UI widgets the way a user would, inside a real activity whose content is a
 * vertical LinearLayout. The widgets are seek bars, the paged colour palette, the font colour
 * popup, the gradation colour picker and the button-background option. Each widget's listener
 * appends a line to mEvents, so the tests check the exact sequence of callbacks as well as the
 * values. Child views are reached by fixed child indices, so the helpers depend on each widget's
 * layout order. Touches, taps and looper idling come from SettingsTestSupport.
 */
package com.samsung.android.sdk.pen.settingui;

import static com.samsung.android.sdk.pen.settingui.SettingsTestSupport.idle;
import static com.samsung.android.sdk.pen.settingui.SettingsTestSupport.idleFor;
import static com.samsung.android.sdk.pen.settingui.SettingsTestSupport.tap;
import static com.samsung.android.sdk.pen.settingui.SettingsTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsControlsTest {
    /**
     * The last test turns this feature on by setting a system property of this name to "true". It
     * clears the property in finally, because system properties outlive a single test.
     */
    private static final String SHOW_BG_FEATURE = "SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG";

    private Activity mActivity;
    private LinearLayout mRoot;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so views attached to it can
        // be laid out and touched.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new LinearLayout(mActivity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mActivity.setContentView(mRoot);
    }

    private <T extends View> T add(T view) {
        mRoot.addView(view);
        // Idling lets layout run, so the view gets the width and height that the tests compute
        // touch coordinates from.
        idle();
        return view;
    }

    private SPenSeekBarView seekBar(int type) {
        SPenSeekBarView view = new SPenSeekBarView(mActivity, 1f, null, type);
        // Each callback logs one line, including the fromUser and moveFinish flags, so the order
        // of start, progress, update and stop can be compared exactly.
        view.setSPenSeekBarChangeListener(new SPenSeekBarView.SPenSeekBarChangeListner() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser, int t) {
                mEvents.add("progress " + progress + " " + fromUser);
            }

            public void onStartTrackingTouch(SeekBar seekbar, int t) {
                mEvents.add("start");
            }

            public void onStopTrackingTouch(SeekBar seekbar, int t) {
                mEvents.add("stop");
            }

            public void onUpdate(boolean moveFinish, int progress) {
                mEvents.add("update " + moveFinish + " " + progress);
            }
        });
        return view;
    }

    private static String label(SPenSeekBarView view) {
        return ((TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static View button(SPenSeekBarView view, int child) {
        // Children 1 and 2 of the inner rows hold the buttons. Tapping child 1 lowers the
        // progress, and tapping child 2 raises it.
        return ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(child)).getChildAt(1);
    }

    private static SpenSettingPenInfo pen(float size, int color) {
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.name = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
        info.size = size;
        info.color = color;
        return info;
    }

    @Test
    public void seekBarTypesSetRangeAndLabel() {
        SPenSeekBarView size = add(seekBar(SPenSeekBarView.SPEN_SEEKBAR_TYPE_SIZE));
        // size 40 on a 1440 canvas is 10 screen units: progress (10 - 1) * 10, label min * 10 + progress
        size.setPenInfo(pen(40f, 0xff2196f3), 72f, 1f, 1440);
        assertEquals(710, size.mSeekBar.getMax());
        assertEquals(90, size.mSeekBar.getProgress());
        assertEquals("100", label(size));

        SPenSeekBarView alpha = add(seekBar(SPenSeekBarView.SPEN_SEEKBAR_TYPE_ALPHA));
        alpha.setPenInfo(pen(40f, 0x80e91e63), 72f, 1f, 1440);
        // Alpha 0x80 is 128 of 255, about half, which gives progress 50 on the 0..99 bar. The
        // label shows progress + 1 as a percentage.
        assertEquals(99, alpha.mSeekBar.getMax());
        assertEquals(50, alpha.mSeekBar.getProgress());
        assertEquals("51%", label(alpha));

        int[][] typeMaxLabel = {
                { SPenSeekBarView.SPEN_SEEKBAR_TYPE_ERASER, 99 }, { SPenSeekBarView.SPEN_SEEKBAR_TYPE_REMOVER, 9 },
                { SPenSeekBarView.SPEN_SEEKBAR_TYPE_CURSIVE, 12 }, { SPenSeekBarView.SPEN_SEEKBAR_TYPE_SUSTENANCE, 16 },
                { SPenSeekBarView.SPEN_SEEKBAR_TYPE_DUMMY, 20 }, { SPenSeekBarView.SPEN_SEEKBAR_TYPE_MODULATION, 100 } };
        // The eraser and remover labels show progress + 1, while the named types show their name
        // and the raw progress.
        String[] labels = { "6", "6", "Cursive 5", "Sustenance 5", "Dummy 5", "Modulation 5" };
        for (int i = 0; i < typeMaxLabel.length; i++) {
            SPenSeekBarView view = add(seekBar(typeMaxLabel[i][0]));
            view.setProgress(5);
            assertEquals(typeMaxLabel[i][1], view.mSeekBar.getMax());
            assertEquals(labels[i], label(view));
        }
        // a programmatic change reports a finished update
        assertEquals("update true 5", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void seekBarDragButtonsAndLongPress() {
        SPenSeekBarView view = add(seekBar(SPenSeekBarView.SPEN_SEEKBAR_TYPE_ERASER));
        SeekBar bar = view.mSeekBar;
        mEvents.clear();

        // The down lands 20 pixels in from the left edge and the drag ends at the bar's middle. On
        // the eraser bar's 0..99 range, that is about 49.
        touch(bar, MotionEvent.ACTION_DOWN, 20, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        int p = bar.getProgress();
        assertTrue("" + p, Math.abs(p - 49) <= 2);
        // While the finger is down, the bar reports fromUser true with an unfinished update. On
        // release it reports the same progress again, this time not from the user and with a
        // finished update, before stop.
        assertEquals(List.of("start", "progress " + p + " true", "update false " + p,
                "progress " + p + " false", "update true " + p, "stop"), mEvents);
        assertEquals(String.valueOf(p + 1), label(view));

        mEvents.clear();
        tap(button(view, 1));
        // A button tap reports a single step as a programmatic change and finishes the update at
        // once.
        assertEquals(List.of("progress " + (p - 1) + " false", "update true " + (p - 1)), mEvents);
        tap(button(view, 2));
        // Plus undoes the minus step and brings the progress back to p.
        assertEquals(p, bar.getProgress());

        // holding + repeats every 20 ms after the long-press delay; the release finishes the update
        mEvents.clear();
        View plus = button(view, 2);
        touch(plus, MotionEvent.ACTION_DOWN, plus.getWidth() / 2f, plus.getHeight() / 2f);
        // One second of holding is well past the long-press delay. The progress must have climbed
        // by more than 10 steps, and the latest step is reported as an unfinished update.
        idleFor(1000);
        int held = bar.getProgress();
        assertTrue("" + held, held > p + 10);
        assertEquals("update false " + held, mEvents.get(mEvents.size() - 1));
        touch(plus, MotionEvent.ACTION_UP, plus.getWidth() / 2f, plus.getHeight() / 2f);
        idleFor(100);
        // After release, a finished update with the held value arrives.
        assertTrue(mEvents.contains("update true " + held));
        assertEquals(String.valueOf(bar.getProgress() + 1), label(view));
    }

    private SpenColorPalleteView palette(int color) {
        SpenColorPalleteView palette = new SpenColorPalleteView(mActivity, "", color);
        // Logs the chosen colour in hex and the reported slot.
        palette.setColorChangeListener((c, slot) -> mEvents.add(Integer.toHexString(c) + " " + slot));
        return palette;
    }

    private static ViewGroup slot(View palette, int child) {
        // Child 0 of the palette's inner layout holds the back button, children 1 to 10 the
        // swatches, child 11 the next button and child 12 the selection cursor. A swatch at child
        // c reports slot c - 1.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) palette).getChildAt(0)).getChildAt(child);
    }

    private static int swatchColor(View palette, int slot) {
        // Reads the fill colour of the swatch's first ripple layer.
        RippleDrawable ripple = (RippleDrawable) slot(palette, slot + 1).getChildAt(0).getBackground();
        return ((GradientDrawable) ripple.getDrawable(0)).getColor().getDefaultColor();
    }

    @Test
    public void paletteSwatchesPagesAndSlots() {
        SpenColorPalleteView palette = add(palette(0xf44336));
        View cursor = ((ViewGroup) palette.getChildAt(0)).getChildAt(12);
        // The cursor's left margin must match the swatch at child 4, where the initial colour sits
        // on the first page.
        assertEquals(((RelativeLayout.LayoutParams) slot(palette, 4).getLayoutParams()).leftMargin,
                ((RelativeLayout.LayoutParams) cursor.getLayoutParams()).leftMargin);

        // Tapping child 6 reports slot 5.
        tap(slot(palette, 6));
        // a touch that leaves the swatch before it lifts chooses nothing
        touch(slot(palette, 2), MotionEvent.ACTION_DOWN, 5, 5);
        touch(slot(palette, 2), MotionEvent.ACTION_UP, -20, 5);
        // Only the tap is logged; the touch that slid off child 2 adds nothing.
        assertEquals(List.of("ff4caf50 5"), mEvents);

        View next = slot(palette, 11).getChildAt(1);
        View back = slot(palette, 0).getChildAt(1);
        tap(next);
        // On the next page the first swatch shows another colour, back becomes enabled, next is
        // disabled, and the cursor is hidden.
        assertEquals(0xff9e9e9e, swatchColor(palette, 0));
        assertTrue(back.isEnabled());
        assertFalse(next.isEnabled());
        assertEquals(View.GONE, cursor.getVisibility());
        tap(slot(palette, 1));
        tap(slot(palette, 9));
        tap(slot(palette, 10));
        // Children 1, 9 and 10 report slots 0, 8 and 9.
        assertEquals(List.of("ff4caf50 5", "ff9e9e9e 0", "ff9e9e9e 8", "ff9e9e9e 9"), mEvents);
        tap(back);
        // Going back restores the first swatch of the first page.
        assertEquals(0xffffffff, swatchColor(palette, 0));
    }

    private SpenTextFontColorPopup fontColorPopup(View anchor) {
        SpenTextFontColorPopup popup = new SpenTextFontColorPopup(mActivity, anchor, 0xfff44336);
        popup.setColorChangeListener((c, index) -> mEvents.add(Integer.toHexString(c) + " " + index));
        // show attaches the popup over mRoot, and idling lays it out before the tests read its
        // position or tap it.
        popup.show(mRoot);
        idle();
        return popup;
    }

    private static View popupPalette(SpenTextFontColorPopup popup) {
        // The popup's content holds one layout. Its child 1 contains the close button and its
        // child 2 the palette.
        ViewGroup total = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        return ((ViewGroup) total.getChildAt(2)).getChildAt(0);
    }

    private static View closeButton(SpenTextFontColorPopup popup) {
        ViewGroup total = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        return ((ViewGroup) ((ViewGroup) total.getChildAt(1)).getChildAt(1)).getChildAt(0);
    }

    @Test
    public void fontColorPopupAboveAnchorReportsAndDismisses() {
        View top = add(new Button(mActivity));
        // A 200-pixel spacer pushes the anchor down, leaving room for the popup above it.
        mRoot.addView(new View(mActivity), new LinearLayout.LayoutParams(1, 200));
        View anchor = add(new Button(mActivity));
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);

        SpenTextFontColorPopup popup = fontColorPopup(anchor);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // The popup window's y, read from its root view's layout params, must sit above the
        // anchor's top.
        assertEquals(loc[1] - 130 - 8, lp.y);
        assertTrue(popup.isShowing());
        tap(slot(popupPalette(popup), 2));
        // A tap on slot 1 reports the colour and leaves the popup open. A tap on slot 9 reports
        // and also dismisses it.
        assertTrue(popup.isShowing());
        tap(slot(popupPalette(popup), 10));
        assertFalse(popup.isShowing());
        assertEquals(List.of("ffffeb3b 1", "ffffeb3b 9"), mEvents);

        // too near the top, it stays at the minimum y; CLOSE dismisses it
        popup = fontColorPopup(top);
        lp = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // The top button leaves no room above it, so y is held at 24.
        assertEquals(24, lp.y);
        tap(closeButton(popup));
        assertFalse(popup.isShowing());
        // Closing adds no callback, so the count stays at the two earlier events.
        assertEquals(2, mEvents.size());
    }

    private SpenTextFontColorPopup closedFontColorPopup(View anchor) {
        SpenTextFontColorPopup popup = fontColorPopup(anchor);
        tap(closeButton(popup));
        return popup;
    }

    @Test
    public void closedFontColorPopupIsLetGoByItsAnchor() {
        View top = add(new Button(mActivity));
        View anchor = add(new Button(mActivity));
        // Only a weak reference is kept here, so the popup can be collected once nothing else
        // refers to it.
        WeakReference<SpenTextFontColorPopup> closed = new WeakReference<>(closedFontColorPopup(anchor));
        // Robolectric keeps the last popup shown, so another one is shown and closed after it
        closedFontColorPopup(top);
        // Collection is not immediate, so up to 20 rounds of gc, each followed by a 10 ms idle,
        // are tried before the assert.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            idleFor(10);
        }
        assertNull(closed.get());
    }

    private SpenColorGradationPopup gradation(int color) {
        SpenColorGradationPopup popup = new SpenColorGradationPopup(mActivity, color);
        popup.setColorPickerGradientChangeListener(c -> mEvents.add(Integer.toHexString(c)));
        popup.show(mRoot);
        idle();
        return popup;
    }

    private static ViewGroup pickerPart(SpenColorGradationPopup popup, int child) {
        // content > dimmed parent > vertical scroll > horizontal scroll > layout container > picker
        View v = popup.findViewById(android.R.id.content);
        for (int i = 0; i < 5; i++) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        // The picker children used below are: 0 holds the done button at child 1, 1 the old and
        // new previews, 2 the wheel, 3 the brightness bar and 4 the recent colours.
        return (ViewGroup) ((ViewGroup) v).getChildAt(child);
    }

    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void gradationWheelBrightnessDoneAndRecentColors() {
        SpenColorGradationPopup popup = gradation(0xff4caf50);
        // Recent colours are hidden in the first popup and shown in a later one once a colour has
        // been chosen.
        assertEquals(View.GONE, pickerPart(popup, 4).getVisibility());
        ViewGroup oldNew = (ViewGroup) pickerPart(popup, 1).getChildAt(0);

        // the right edge of the saturation circle is full red
        View wheel = ((ViewGroup) pickerPart(popup, 2).getChildAt(0)).getChildAt(1);
        touch(wheel, MotionEvent.ACTION_DOWN, 190, 100);
        touch(wheel, MotionEvent.ACTION_UP, 190, 100);
        // The new preview (child 1) shows the touched colour, while the old one (child 0) keeps
        // the colour the popup opened with.
        assertEquals(0xffff0000, background(oldNew.getChildAt(1)));
        assertEquals(0xff4caf50, background(oldNew.getChildAt(0)));

        // the brightness bar, dragged to its middle, halves the value (a first short move keeps
        // the scroll views from taking the drag)
        SeekBar bar = (SeekBar) pickerPart(popup, 3).getChildAt(0);
        // Brightness starts at full, 255.
        assertEquals(255, bar.getProgress());
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 10, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - 12, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        int picked = background(oldNew.getChildAt(1));
        // Only the red byte may be set, and it must be within 4 of 128. The result must also
        // differ from the full red picked before.
        assertTrue(Integer.toHexString(picked), picked != 0xffff0000 && (picked & 0xffff) == 0
                && Math.abs(((picked >> 16) & 0xff) - 128) <= 4);

        // Done closes the popup and reports the picked colour exactly once.
        tap(pickerPart(popup, 0).getChildAt(1));
        assertFalse(popup.isShowing());
        assertEquals(List.of(Integer.toHexString(picked)), mEvents);

        // the next popup shows it first among the recent colours; back closes it with no callback
        popup = gradation(0xff000000);
        ViewGroup recent = pickerPart(popup, 4);
        assertEquals(View.VISIBLE, recent.getVisibility());
        RippleDrawable first = (RippleDrawable) recent.getChildAt(1).getBackground();
        assertEquals(picked, ((GradientDrawable) first.getDrawable(0)).getColor().getDefaultColor());
        // The recent slot after the picked colour is disabled.
        assertFalse(recent.getChildAt(2).isEnabled());
        // A back key down and up, followed by an idle, dismiss the popup.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(popup.isShowing());
        // The only event is still the one from Done, so back reports nothing.
        assertEquals(1, mEvents.size());
    }

    @Test
    public void showButtonBackgroundFollowsSetting() {
        ContentResolver resolver = mActivity.getContentResolver();
        View top = add(new Button(mActivity));
        // feature off: the off-colour ripple only, and the setting is not watched
        Settings.System.putInt(resolver, "show_button_background", 1);
        // With the feature off, the close button's ripple has no layers, even though the setting
        // is 1.
        View close = closeButton(fontColorPopup(top));
        assertEquals(0, ((RippleDrawable) close.getBackground()).getNumberOfLayers());

        System.setProperty(SHOW_BG_FEATURE, "true");
        try {
            // With the feature on but the setting at 0, the ripple still has no layers.
            Settings.System.putInt(resolver, "show_button_background", 0);
            close = closeButton(fontColorPopup(top));
            assertEquals(0, ((RippleDrawable) close.getBackground()).getNumberOfLayers());
            Settings.System.putInt(resolver, "show_button_background", 1);
            // Changing the setting and notifying its URI makes the open popup update the same
            // close button in place. A bitmap layer goes into its ripple, and its left padding
            // becomes 8.
            resolver.notifyChange(Settings.System.getUriFor("show_button_background"), null);
            idle();
            RippleDrawable on = (RippleDrawable) close.getBackground();
            assertTrue(on.getDrawable(0) instanceof BitmapDrawable);
            assertEquals(8, close.getPaddingLeft());
        } finally {
            System.clearProperty(SHOW_BG_FEATURE);
        }
    }
}
