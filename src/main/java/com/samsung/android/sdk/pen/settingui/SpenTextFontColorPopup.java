/*
 * Shows a font-color palette in a popup placed above an anchor view and reports each chosen color
 * to a ColorChangedListener. The constructor reads pixel dimensions, builds the view tree in
 * totalLayout, and only then wires the close button and palette in setListener, because those
 * views do not exist earlier. show() and the anchor's layout-change listener use the same rule for
 * the vertical position: the anchor's window y minus the popup height and bottom margin, clamped
 * to a minimum. Picking palette index 9 or pressing close dismisses the popup, and dismiss()
 * removes the layout listener and releases helpers, observer and listeners through close().
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SpenTextFontColorPopup extends PopupWindow {

    private static final String TAG = "SpenTextFontColorPopup";

    protected static final int COLOR_TABLE_NUM = 2;
    protected static final int COLOR_NUM_MAX = 10;
    /**
     * Palette index whose selection dismisses the popup right after the listener has been
     * notified.
     */
    private final int COLOR_PICKER_ITEM = 9;
    private int mCurrentColor = Color.BLACK;
    private int mPositionY = 0;

    /**
     * Pixel sizes read from dimension resources in the constructor; they serve both as layout
     * parameters and in the position math.
     */
    private int FONT_LAYOUT_WIDTH = 0;
    private int FONT_LAYOUT_HEIGHT = 0;
    private int FONT_LAYOUT_MARGINE_BOTTOM = 0;
    private int MIN_POSITION_Y = 0;

    //* sdk variable
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    private Context mFontColorContext;
    private SpenColorPalleteView mColorPalleteView;
    private TextView mCloseButton;
    private RelativeLayout mPopupLayout, mTotalLayout;

    private ColorChangedListener mColorChangedListener;

    private ImageView mBgLayout;
    private SpenShowButtonBgObserver mSpenSettingObserver;
    /**
     * Horizontal padding passed to the button-background observer for the close button.
     */
    private int SHOW_BG_BUTTON_PADDING = 0;

    private static final String popupBg = "snote_popup_bg";
    private static final String showBgPath = "tw_btn_show_action_text_mtrl";
    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mUtilLayout;
    private SPenUtilText mUtilText;
    //* for screen reader
    private final View mAnchor;
    private AccessibilityManager mAccessibilityManager;

    public SpenTextFontColorPopup(Context context, View anchor, int color) {
        super(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        this.mFontColorContext = context;
        mCurrentColor = color;
        mAnchor = anchor;
        // An empty drawable background together with outside touchability lets a touch outside the
        // window dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        mUtilLayout = new SpenUtilLayout(context);
        mUtilText = new SPenUtilText(context);
        // The observer shares mUtilImage and uses it to build and release the close button's
        // drawables.
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);

        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        FONT_LAYOUT_WIDTH = mUtilLayout.getDimensionPixelSize("common_total_layout_width");
        FONT_LAYOUT_HEIGHT = mUtilLayout.getDimensionPixelSize("text_font_color_popup_height");
        FONT_LAYOUT_MARGINE_BOTTOM = mUtilLayout.getDimensionPixelSize("text_font_color_popup_margine_bottom");
        MIN_POSITION_Y = mUtilLayout.getDimensionPixelSize("text_font_color_popup_min_y");
        SHOW_BG_BUTTON_PADDING = mUtilLayout.getDimensionPixelSize("text_font_color_show_bg_padding");

        // totalLayout must run first, because it creates mPopupLayout, mCloseButton and
        // mColorPalleteView, which the next calls use.
        totalLayout();
        setContentView(mPopupLayout);
        setFocusable(true);
        setListener();
    }

    public void show(View parent) {

        // A nonzero accessory-keyboard state makes the popup focusable and hides the soft
        // keyboard; otherwise the popup stays unfocusable so it does not take input focus.
        if (isAccessoryKeyboardState() != 0) {
            setFocusable(true);
            InputMethodManager manager = (InputMethodManager) mFontColorContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(parent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            setFocusable(false);
        }

        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);
        // Example: anchor y 900, height 300, margin 20 gives 580; anchor y 200 gives -120, which
        // is raised to MIN_POSITION_Y.
        mPositionY = location[1] - FONT_LAYOUT_HEIGHT - FONT_LAYOUT_MARGINE_BOTTOM;
        if (mPositionY < MIN_POSITION_Y) mPositionY = MIN_POSITION_Y;

        // An x offset of 0 with CENTER_HORIZONTAL centers the popup horizontally.
        showAtLocation(mAnchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mPositionY);
        // The anchor holds the listener only once, however often show() runs; dismiss() removes it.
        mAnchor.addOnLayoutChangeListener(mLayoutChangeListener);

    }

    //* queried by reflection; returns 0 if the method is unavailable
    private int isAccessoryKeyboardState() {

        InputMethodManager mImm = (InputMethodManager) mAnchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Class c = mImm.getClass();
        try {
            Method mtd = c.getMethod("isAccessoryKeyboardState");
            try {
                // The result is cast to Integer and unboxed; any reflection failure below falls
                // through to the final return.
                return ((Integer) mtd.invoke(mImm)).intValue();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private boolean isTalkBackOn() {
        // Treated as on only when accessibility is enabled and touch exploration is active.
        return mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled();
    }

    private void setListener() {
        // Null checks guard against views that totalLayout did not create.
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(mCloseButtonClickListener);
        }
        if (mColorPalleteView != null) {
            mColorPalleteView.setColorChangeListener(mOnColorChangedListener);
        }
    }

    private SpenColorPalleteView.OnColorChangedListener mOnColorChangedListener = new SpenColorPalleteView.OnColorChangedListener() {

        @Override
        public void colorChanged(int color, int index)
        {
            Log.d(TAG, "Color: " + color + " - index: " + index);
            mCurrentColor = color;
            if (mColorChangedListener != null) {
                mColorChangedListener.onColorChanged(color, index);
            }

            // The listener is called before dismiss(), because close() clears
            // mColorChangedListener.
            if(index == COLOR_PICKER_ITEM){
                dismiss();
            }
        }
    };

    private final View.OnClickListener mCloseButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    //* keeps the popup above the anchor when the anchor's layout changes
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            int[] location;

            // mFontColorContext is null after close(), so a layout callback arriving after
            // dismissal does nothing.
            if (mFontColorContext != null) {
                location = new int[2];
                mAnchor.getLocationInWindow(location);

                mPositionY = location[1] - FONT_LAYOUT_HEIGHT - FONT_LAYOUT_MARGINE_BOTTOM;
                if (mPositionY < MIN_POSITION_Y) mPositionY = MIN_POSITION_Y;

                // Moves the popup to x 0 and the new y, and also resets it to the configured width
                // and height.
                update(0, mPositionY, FONT_LAYOUT_WIDTH, FONT_LAYOUT_HEIGHT);
            }
        }

    };

    @Override
    public void dismiss() {
        // The window is dismissed first, then the anchor listener is detached so no further
        // repositioning happens, and then resources are released.
        super.dismiss();
        mAnchor.removeOnLayoutChangeListener(mLayoutChangeListener);
        close();
    }

    @SuppressLint("InlinedApi") private void totalLayout() {

		/* Background setup */
        mPopupLayout = new RelativeLayout(mFontColorContext);
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forcing left-to-right keeps the popup's children from being mirrored in
            // right-to-left locales.
            mPopupLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The code expects this child order: 0 the background ImageView, 1 the title
        // RelativeLayout (title TextView, then the button layout), 2 the palette container. The
        // casts throw if the order differs.
        mTotalLayout = (RelativeLayout) mUtilLayout.getLayout("setting_font_color_layout_v40");

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(FONT_LAYOUT_WIDTH, FONT_LAYOUT_HEIGHT);
        mPopupLayout.setLayoutParams(mLayoutParams);

        mBgLayout = (ImageView) mTotalLayout.getChildAt(0);
        mBgLayout.setBackground(mUtilImage.setDrawableImg(popupBg));

        /* Title setup */
        RelativeLayout mTitleLayout = (RelativeLayout) mTotalLayout.getChildAt(1);
        TextView title = (TextView) mTitleLayout.getChildAt(0);

        //* get current user font
        try {
            int fontType = 1;
            // This is a vendor Typeface method, looked up by reflection; if it is absent, the catch
            // keeps the default title typeface.
            String selectedFont = (String) Typeface.class.getMethod("getFontPathFlipFont", Context.class, int.class).invoke(null, mAnchor.getContext(), fontType);
            // Keeps the last path segment, for example "a/b/default" becomes "default"; a string
            // without "/" splits to one element and stays unchanged.
            String[] temp = selectedFont.split("/");
            if (temp != null && temp.length - 1 > 0) {
                selectedFont = temp[temp.length - 1];
            }
            // A font named monotype, default or empty gets the bold font file from the system
            // fonts directory; any other user font gets Typeface.DEFAULT.
            if ("monotype".equalsIgnoreCase(selectedFont)
                    || "default".equalsIgnoreCase(selectedFont)
                    || "".equals(selectedFont)) {

                title.setTypeface(Typeface.createFromFile("/system/fonts/SECRobotoLight-Bold.ttf"));
            } else {
                title.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            // Exception covers reflection failures and a null result; NoSuchMethodError is an
            // Error, so it needs its own catch.
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        title.setText(mUtilText.setString("string_font_color"));

        RelativeLayout buttonLayout = (RelativeLayout)mTitleLayout.getChildAt(1);

        mCloseButton = (TextView) buttonLayout.getChildAt(0);
        // The visible label is upper-cased, while the content description keeps the string's
        // original case for screen readers.
        mCloseButton.setText(mUtilText.setString("string_close").toUpperCase());
        mCloseButton.setContentDescription(mUtilText.setString("string_close"));

        // Title and close text are shrunk together until both fit across the popup width.
        findMinValue(title, mCloseButton, FONT_LAYOUT_WIDTH);

        // On color is opaque black; off color is black at alpha 61 of 255.
        mSpenSettingObserver.addButtonBackground(mCloseButton, showBgPath, Color.BLACK, Color.argb(61, 0, 0, 0), SHOW_BG_BUTTON_PADDING);

        /* PalleteView setup */
        mColorPalleteView = new SpenColorPalleteView(mFontColorContext, "", mCurrentColor);
        mColorPalleteView.setColor(mCurrentColor);
        // With TalkBack on, the palette is told to handle its own focus for spoken navigation.
        if (isTalkBackOn()) mColorPalleteView.setColorFocusOnTalkback(true);

        RelativeLayout mpalletLayout = (RelativeLayout)mTotalLayout.getChildAt(2);
        mpalletLayout.addView(mColorPalleteView);
        // The same width and height params sized mPopupLayout above and now size mTotalLayout
        // inside it.
        mPopupLayout.addView(mTotalLayout, mLayoutParams);
    }

    private void close() {
        //*** release drawables and references held by the popup
        if(mUtilImage != null) {
            // Drawables are unbound while the views are still referenced, before the fields are
            // nulled.
            mUtilImage.unbindDrawables(mPopupLayout);
            mUtilImage.unbindDrawables(mBgLayout);
            mBgLayout = null;

            if (mColorPalleteView != null) {
                mColorPalleteView.close();
                mColorPalleteView=null;
            }

            if(mSpenSettingObserver != null) {
                mSpenSettingObserver.close();
                mSpenSettingObserver = null;
            }

            mFontColorContext = null;
            mAccessibilityManager = null;

            mColorChangedListener = null;
            mOnColorChangedListener = null;

            mUtilLayout = null;
            mUtilText = null;
            mUtilImage = null;
        }

    }

    private void findMinValue(TextView v1, TextView v2, int maxWidth) {
        // Starting sizes in pixels; each pass lowers both by 1 px.
        float currentFloat1 = v1.getTextSize();
        float currentFloat2 = v2.getTextSize();

        while(true) {
            // Both views are measured unconstrained to get their natural text widths.
            v1.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            v2.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int width1 = v1.getMeasuredWidth();
            int width2 = v2.getMeasuredWidth();

            // Example: maxWidth 320, widths 250 and 80 sum to 330, so both sizes drop by 1 px and
            // the views are measured again, until the sum is 320 or less.
            if(width1 + width2 <= maxWidth){
                break;
            }else{
                currentFloat1--;
                currentFloat2--;

                v1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
                v2.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);

            }
        }
        // Applies the final sizes again; after the break they equal the values last set inside the
        // loop.
        v1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
        v2.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);
    }

    public void setColorChangeListener(ColorChangedListener l) {
        this.mColorChangedListener = l;
    }

    /**
     * Receives the chosen color and its palette index; index 9 also closes the popup.
     */
    public interface ColorChangedListener{
        public void onColorChanged(int color, int index);
    }

}
