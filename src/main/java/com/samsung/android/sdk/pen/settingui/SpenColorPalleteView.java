/*
 * Builds a two-page color palette widget from an inflated layout. It holds eight color swatches
 * filled from one of two resource color tables, a gradient palette button, a color-picker button,
 * previous/next arrows that switch the visible table, and two cursor views that mark the selected
 * and the focused button. The constructor runs initView, then setListener, then setColor, and that
 * order matters because each step reads fields the one before it set. Touch, focus and hover
 * listeners move a cursor by copying a button's margins. A completed tap records the selection and
 * reports the color and button index through OnColorChangedListener.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Array;

/**
 * Children of the inflated layout are found by position, so the layout resource must keep this
 * order: back-arrow container, ten color buttons, next-arrow container, selection cursor, focus
 * cursor.
 */
class SpenColorPalleteView extends RelativeLayout {
    /**
     * Tint for an arrow icon whose button is disabled; BUTTON_COLOR_NORMAL is the tint for an
     * enabled arrow.
     */
    private static final int BUTTON_COLOR_DIM = 1300793480;
    private static final int BUTTON_COLOR_NORMAL = Color.GRAY;
    /**
     * Counts every palette button, including index 8 (gradient) and index 9 (picker);
     * COLOR_ITEM_NUM_MAX counts only the table swatches, indexes 0 to 7.
     */
    private static final int COLOR_BUTTON_MAX = 10;
    private static final int COLOR_ITEM_NUM_MAX = 8;
    private static final String COLOR_PALETTE_LAYOUT_VERSION = "setting_color_palette_layout_v41";
    private static final int COLOR_TABLE_NUM = 2;
    /**
     * Color button i gets id IB_COLOR_BUTTON_ID + i, so focus neighbours are found by adding to or
     * subtracting from this base.
     */
    private static final int IB_COLOR_BUTTON_ID = 12071003;
    private static final int IB_NEXT_COLOR_BUTTON_ID = 12071002;
    private static final int IB_PREVIOUS_COLOR_BUTTON_ID = 12071001;
    /**
     * Static, so every constructor overwrites the arrow icon size for all instances with values
     * read from layout integer resources.
     */
    private static int NEXT_BUTTON_HEIGHT = 0;
    private static int NEXT_BUTTON_WIDTH = 0;
    /**
     * Static and shared by all instances: each initColorTable replaces it and any instance's close
     * clears it.
     */
    private static String[][] mColorTableSetStringName = null;
    private static final String mColorFocusStringPath = "snote_color_focus";
    private static final String mColorGradientStringPath = "snote_color_gradient_2";
    private static final String mColorSelectedStringPath = "snote_color_select";
    private static final String mColorSpoidDimStringPath = "snote_color_spoid_dim_sdk4";
    private static final String mColorSpoidStringPath = "snote_color_spoid_sdk4";
    private static final String mNextStringPath = "snote_color_palette_arrow_next";
    private static final String mPreviousStringPath = "snote_color_palette_arrow_previous";
    private final String mCustom_imagepath;
    private final int SDK_VERSION = Build.VERSION.SDK_INT;
    private Button mBackButton;
    private ImageView mBackButtonImage;
    /**
     * Indexed by button position 0 to 9, which is the layout child index minus one.
     */
    private RelativeLayout[] mColorButtons;
    private OnColorChangedListener mColorChangedListener;
    /**
     * Indexed [table][item], 2 by 8, holding opaque ARGB colors loaded from resources.
     */
    private int[][] mColorTableSet = null;
    /**
     * Indexed [table][button], 2 by 10; this is the text set as each button's content description
     * for the shown table.
     */
    protected String[][] mColorContentDescritionTableSet = null;
    private View mColorFocusedCursor;
    private View mColorSelectedCursor;
    /**
     * Kept opaque by setColor; a tap on button 8 or 9 leaves it unchanged, so the listener then
     * receives the previous color.
     */
    private int mCurrentColor = Color.BLACK;
    /**
     * Index of the table currently painted on the swatches, either 0 or 1.
     */
    private int mCurrentTable = 0;
    private Button mNextButton;
    private ImageView mNextButtonImage;
    private RelativeLayout mTotalLayout;
    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mUtilLayout;
    private SPenUtilText mUtilText;
    private SpenUtilTypedArray mUtilTypedArray;
    /**
     * Hover moves the focus cursor the same way focus changes do, which lets accessibility
     * exploration show where it is.
     */
    private final View.OnHoverListener mColorButtonHoverListener = new View.OnHoverListener() {
        public boolean onHover(View v, MotionEvent e) {
            if (SpenColorPalleteView.this.isTalkbackEnable && SpenColorPalleteView.this.mColorFocusedCursor != null) {
                // The focus cursor follows the hovered button only while talkback focus is on.
                if (e.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    LayoutParams mLayoutParams = (LayoutParams) v.getLayoutParams();
                    LayoutParams mFocusColorParams = (LayoutParams) SpenColorPalleteView.this.mColorFocusedCursor.getLayoutParams();
                    mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
                    mFocusColorParams.topMargin = mLayoutParams.topMargin;
                    SpenColorPalleteView.this.mColorFocusedCursor.setVisibility(View.VISIBLE);
                    SpenColorPalleteView.this.mColorFocusedCursor.setLayoutParams(mFocusColorParams);
                } else if (e.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    SpenColorPalleteView.this.mColorFocusedCursor.setVisibility(View.GONE);
                }
            }
            return false;
        }
    };
    /**
     * The next arrow only acts on table 0: it enables the back arrow, dims and disables itself,
     * advances to table 1 and repaints. On table 1 the button is disabled, and the guard also
     * makes a click there do nothing.
     */
    private final View.OnClickListener mNextPalletButtonClickListenter = new View.OnClickListener() {
        public void onClick(View v) {
            if (SpenColorPalleteView.this.mCurrentTable < 1) {
                if (SpenColorPalleteView.this.mCurrentTable == 0) {
                    SpenColorPalleteView.this.mBackButton.setEnabled(true);
                    SpenColorPalleteView.this.mBackButtonImage.setColorFilter(BUTTON_COLOR_NORMAL, PorterDuff.Mode.SRC_ATOP);
                }
                if (SpenColorPalleteView.this.mCurrentTable == 0) {
                    SpenColorPalleteView.this.mNextButton.setEnabled(false);
                    SpenColorPalleteView.this.mNextButtonImage.setColorFilter(BUTTON_COLOR_DIM, PorterDuff.Mode.SRC_ATOP);
                }
                SpenColorPalleteView.this.mCurrentTable = SpenColorPalleteView.this.mCurrentTable + 1;
                SpenColorPalleteView.this.setColorTable();
            }
        }
    };
    /**
     * Mirror of the next arrow: from table 1 it re-enables next, disables back, returns to table 0
     * and repaints.
     */
    private final View.OnClickListener mBackPalletButtonClickListenter = new View.OnClickListener() {
        public void onClick(View v) {
            if (SpenColorPalleteView.this.mCurrentTable > 0) {
                if (SpenColorPalleteView.this.mCurrentTable == 1) {
                    SpenColorPalleteView.this.mNextButton.setEnabled(true);
                    SpenColorPalleteView.this.mNextButtonImage.setColorFilter(BUTTON_COLOR_NORMAL, PorterDuff.Mode.SRC_ATOP);
                }
                if (SpenColorPalleteView.this.mCurrentTable == 1) {
                    SpenColorPalleteView.this.mBackButton.setEnabled(false);
                    SpenColorPalleteView.this.mBackButtonImage.setColorFilter(BUTTON_COLOR_DIM, PorterDuff.Mode.SRC_ATOP);
                }
                SpenColorPalleteView.this.mCurrentTable = SpenColorPalleteView.this.mCurrentTable - 1;
                SpenColorPalleteView.this.setColorTable();
            }
        }
    };
    /**
     * Keyboard or accessibility focus on a color button shows the focus cursor over it by copying
     * the button's left and top margins; losing focus hides the cursor.
     */
    private final View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (SpenColorPalleteView.this.mColorFocusedCursor != null) {
                if (hasFocus) {
                    LayoutParams mLayoutParams = (LayoutParams) v.getLayoutParams();
                    LayoutParams mFocusColorParams = (LayoutParams) SpenColorPalleteView.this.mColorFocusedCursor.getLayoutParams();
                    mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
                    mFocusColorParams.topMargin = mLayoutParams.topMargin;
                    SpenColorPalleteView.this.mColorFocusedCursor.setVisibility(View.VISIBLE);
                    SpenColorPalleteView.this.mColorFocusedCursor.setLayoutParams(mFocusColorParams);
                    return;
                }
                SpenColorPalleteView.this.mColorFocusedCursor.setVisibility(View.GONE);
            }
        }
    };
    private final View.OnTouchListener mColorTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
            // On down the focus cursor jumps to the touched button by copying its margins. On move
            // the cursor is hidden once the finger leaves the button's bounds.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                LayoutParams mLayoutParams = (LayoutParams) v.getLayoutParams();
                LayoutParams mFocusColorParams = (LayoutParams) SpenColorPalleteView.this.mColorFocusedCursor.getLayoutParams();
                mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
                mFocusColorParams.topMargin = mLayoutParams.topMargin;
                SpenColorPalleteView.this.mColorFocusedCursor.setVisibility(View.VISIBLE);
                SpenColorPalleteView.this.mColorFocusedCursor.setLayoutParams(mFocusColorParams);
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                if (e.getX() < 0.0f || e.getX() > v.getWidth() || e.getY() < 0.0f || e.getY() > v.getHeight()) {
                    SpenColorPalleteView.this.mColorFocusedCursor.setVisibility(View.GONE);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                SpenColorPalleteView.this.mColorFocusedCursor.setVisibility(View.GONE);
                // A release counts as a tap only if it ends strictly inside the button, so
                // dragging off a button and lifting cancels the selection.
                if (e.getAction() == MotionEvent.ACTION_UP && e.getX() > 0.0f && e.getX() < v.getWidth() && e.getY() > 0.0f && e.getY() < v.getHeight()) {
                    for (int j = 0; j < SpenColorPalleteView.this.mColorButtons.length; j++) {
                        if (v.equals(SpenColorPalleteView.this.mColorButtons[j])) {
                            // The picker button (index 9) never takes the selection cursor. The
                            // gradient button (index 8) does, but it has no table color, so only
                            // indexes below 8 record mSelectedTable and mCurrentColor.
                            if (j != 9) {
                                SpenColorPalleteView.this.setColorSelected(j);
                            }
                            if (j < COLOR_ITEM_NUM_MAX) {
                                SpenColorPalleteView.this.mSelectedTable = SpenColorPalleteView.this.mCurrentTable;
                                SpenColorPalleteView.this.mCurrentColor = SpenColorPalleteView.this.mColorTableSet[SpenColorPalleteView.this.mCurrentTable][j];
                            }
                            if (SpenColorPalleteView.this.mColorChangedListener != null) {
                                SpenColorPalleteView.this.mColorChangedListener.colorChanged(SpenColorPalleteView.this.mCurrentColor, j);
                            }
                            return true;
                        }
                    }
                }
            }
            return true;
        }
    };
    /**
     * Set through setColorFocusOnTalkback; when false, hover events leave the focus cursor alone.
     */
    private boolean isTalkbackEnable = false;
    /**
     * Button index of the current selection; 8 means the gradient button, used when setColor finds
     * no table match.
     */
    private int mSelectedItemIndex = 0;
    /**
     * Table that holds the selection, which can differ from mCurrentTable after the user pages
     * with the arrows.
     */
    private int mSelectedTable = 0;

    /**
     * Receives the resulting color and the tapped button index (0 to 9) after each completed tap
     * on a color button.
     */
    interface OnColorChangedListener {
        void colorChanged(int color, int index);
    }

    public SpenColorPalleteView(Context context, String customImagePath, int color) {
        super(context);
        this.mCustom_imagepath = customImagePath;
        this.mUtilImage = new SPenUtilImage(context, this.mCustom_imagepath, 1.0f);
        this.mUtilLayout = new SpenUtilLayout(context);
        this.mUtilText = new SPenUtilText(context);
        this.mUtilTypedArray = new SpenUtilTypedArray(context);
        // These sizes must be read before initView, which scales the arrow icons with them.
        NEXT_BUTTON_WIDTH = this.mUtilLayout.getInteger("color_pallete_next_image_width");
        NEXT_BUTTON_HEIGHT = this.mUtilLayout.getInteger("color_pallete_next_image_height");
        initView();
        setListener();
        setColor(color);
    }

    protected void setColorFocusOnTalkback(boolean setColorFocusOnTalkback) {
        this.isTalkbackEnable = setColorFocusOnTalkback;
    }

    /**
     * Loads the two 8-color tables and the per-button name tables from resources whose names end
     * in 1 and 2. It then builds content descriptions as each button's name plus the "tap to
     * apply" string with its periods removed. Buttons 8 and 9 use fixed palette and picker strings
     * instead of table names. Finally it paints table 0 because mCurrentTable starts at 0.
     */
    private void initColorTable() {
        this.mColorTableSet = (int[][]) Array.newInstance(Integer.TYPE, new int[]{COLOR_TABLE_NUM, COLOR_ITEM_NUM_MAX});
        int i = 0;
        while (i < this.mColorTableSet.length) {
            this.mUtilTypedArray.setColorArray(this.mColorTableSet[i], "spen_setting_v40_color_table_".concat(new Integer(i + 1).toString()));
            i++;
        }
        this.mColorTableSetStringName = (String[][]) Array.newInstance(String.class, new int[]{COLOR_TABLE_NUM, COLOR_BUTTON_MAX});
        this.mColorContentDescritionTableSet = (String[][]) Array.newInstance(String.class, new int[]{COLOR_TABLE_NUM, COLOR_BUTTON_MAX});
        i = 0;
        while (i < this.mColorTableSetStringName.length) {
            this.mUtilTypedArray.setStringArray(this.mColorTableSetStringName[i], "spen_setting_v40_color_table_string_".concat(new Integer(i + 1).toString()));
            i++;
        }
        String string_color_tap_to_apply = this.mUtilText.setString("string_color_tap_to_apply").replace(".", "");
        i = 0;
        while (i < this.mColorContentDescritionTableSet.length) {
            int j = 0;
            while (j < COLOR_BUTTON_MAX) {
                if (j == 8) {
                    this.mColorContentDescritionTableSet[i][j] = this.mUtilText.setString("string_color_palette") + " " + string_color_tap_to_apply;
                } else if (j == 9) {
                    this.mColorContentDescritionTableSet[i][j] = this.mUtilText.setString("string_color_picker_tts") + " " + string_color_tap_to_apply;
                } else {
                    this.mColorContentDescritionTableSet[i][j] = this.mUtilText.setString(this.mColorTableSetStringName[i][j]) + " " + string_color_tap_to_apply;
                }
                j++;
            }
            i++;
        }
        setColorTable();
    }

    /**
     * Repaints the swatches for mCurrentTable. The selection cursor is hidden only when the
     * selection is a table swatch on the other table. For example, after selecting item 3 on table
     * 0 and paging to table 1, the cursor is hidden; a gradient selection (index 8) stays visible
     * on both pages.
     */
    private void setColorTable() {
        if (this.mSelectedItemIndex < COLOR_ITEM_NUM_MAX && this.mSelectedTable != this.mCurrentTable) {
            this.mColorSelectedCursor.setVisibility(View.GONE);
        } else {
            this.mColorSelectedCursor.setVisibility(View.VISIBLE);
        }
        GradientDrawable mGradient;
        int i = 0;
        while (i < COLOR_ITEM_NUM_MAX) {
            // On versions after KitKat, initView wrapped each swatch in a RippleDrawable, so the
            // shape whose color is set is that ripple's layer 0; earlier versions use the shape
            // directly.
            if (this.SDK_VERSION > Build.VERSION_CODES.KITKAT) {
                mGradient = (GradientDrawable) ((RippleDrawable) this.mColorButtons[i].getChildAt(0).getBackground()).getDrawable(0);
            } else {
                mGradient = (GradientDrawable) this.mColorButtons[i].getChildAt(0).getBackground();
            }
            mGradient.setColor(this.mColorTableSet[this.mCurrentTable][i]);
            i++;
        }
        i = 0;
        while (i < COLOR_BUTTON_MAX) {
            this.mColorButtons[i].setContentDescription(this.mColorContentDescritionTableSet[this.mCurrentTable][i]);
            i++;
        }
    }

    /**
     * Must run after initView because it attaches listeners to buttons that initView located; null
     * checks skip anything the layout did not supply.
     */
    private void setListener() {
        if (this.mNextButton != null) {
            this.mNextButton.setOnClickListener(this.mNextPalletButtonClickListenter);
        }
        if (this.mBackButton != null) {
            this.mBackButton.setOnClickListener(this.mBackPalletButtonClickListenter);
        }
        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            if (this.mColorButtons[i] != null) {
                this.mColorButtons[i].setOnTouchListener(this.mColorTouchListener);
                this.mColorButtons[i].setOnFocusChangeListener(this.mColorFocusChangeListener);
                this.mColorButtons[i].setOnHoverListener(this.mColorButtonHoverListener);
            }
        }
    }

    /**
     * Wires the inflated layout by child position and assigns ids and focus order. It sets
     * backgrounds, ripples on versions after KitKat and plain drawables before, and places the
     * selection and focus cursors. The cursors are fetched before initColorTable runs because its
     * setColorTable call shows or hides the selection cursor.
     */
    private void initView() {
        this.mTotalLayout = (RelativeLayout) this.mUtilLayout.getLayout(COLOR_PALETTE_LAYOUT_VERSION);
        this.mTotalLayout.setBackgroundColor(Color.TRANSPARENT);
        // Forced left-to-right so that the margin-based cursor placement and the left/right focus
        // chain keep the same geometry under right-to-left locales.
        if (this.SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        this.mColorButtons = new RelativeLayout[COLOR_BUTTON_MAX];
        RippleDrawable mButtonRipple = null;
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        this.mBackButtonImage = (ImageView) ((RelativeLayout) this.mTotalLayout.getChildAt(0)).getChildAt(0);
        this.mBackButton = (Button) ((RelativeLayout) this.mTotalLayout.getChildAt(0)).getChildAt(1);
        // Starts on table 0, so previous begins disabled and dimmed while next begins enabled.
        this.mBackButton.setEnabled(false);
        this.mBackButtonImage.setImageDrawable(this.mUtilImage.setDrawableImg(mPreviousStringPath, NEXT_BUTTON_WIDTH, NEXT_BUTTON_HEIGHT));
        if (this.SDK_VERSION > Build.VERSION_CODES.KITKAT) {
            mButtonRipple = new RippleDrawable(this.mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)), null, shapeDrawable);
            this.mBackButton.setBackground(mButtonRipple);
        }
        this.mBackButtonImage.setColorFilter(BUTTON_COLOR_DIM, PorterDuff.Mode.SRC_ATOP);
        this.mBackButton.setContentDescription(this.mUtilText.setString("string_previous"));
        this.mBackButton.setId(IB_PREVIOUS_COLOR_BUTTON_ID);
        this.mBackButton.setNextFocusRightId(IB_COLOR_BUTTON_ID);
        this.mNextButtonImage = (ImageView) ((RelativeLayout) this.mTotalLayout.getChildAt(11)).getChildAt(0);
        this.mNextButton = (Button) ((RelativeLayout) this.mTotalLayout.getChildAt(11)).getChildAt(1);
        this.mNextButtonImage.setImageDrawable(this.mUtilImage.setDrawableImg(mNextStringPath, NEXT_BUTTON_WIDTH, NEXT_BUTTON_HEIGHT));
        if (this.SDK_VERSION > Build.VERSION_CODES.KITKAT) {
            mButtonRipple = new RippleDrawable(this.mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)), null, shapeDrawable);
            this.mNextButton.setBackground(mButtonRipple);
        }
        this.mNextButtonImage.setColorFilter(BUTTON_COLOR_NORMAL, PorterDuff.Mode.SRC_ATOP);
        this.mNextButton.setContentDescription(this.mUtilText.setString("string_next"));
        this.mNextButton.setId(IB_NEXT_COLOR_BUTTON_ID);
        // Focus moving left from the next arrow lands on button 4, the end of the top row.
        this.mNextButton.setNextFocusLeftId(IB_COLOR_BUTTON_ID + 4);
        this.mColorSelectedCursor = this.mTotalLayout.getChildAt(12);
        this.mColorSelectedCursor.setBackground(this.mUtilImage.setDrawableImg(mColorSelectedStringPath));
        this.mColorFocusedCursor = this.mTotalLayout.getChildAt(13);
        this.mColorFocusedCursor.setBackground(this.mUtilImage.setDrawableImg(mColorFocusStringPath));
        int i = 0;
        while (i < COLOR_BUTTON_MAX) {
            RelativeLayout mButton = (RelativeLayout) this.mTotalLayout.getChildAt(i + 1);
            mButton.setId(IB_COLOR_BUTTON_ID + i);
            // Buttons form two rows of five. Indexes 0 and 5 lead left to the back arrow, indexes
            // 4 and 9 lead right to the next arrow, and down/up links join i with i + 5. For
            // example, button 2 goes down to button 7, and button 7 goes up to button 2.
            if (i == 0 || i == 5) {
                mButton.setNextFocusLeftId(IB_PREVIOUS_COLOR_BUTTON_ID);
                mButton.setNextFocusRightId((IB_COLOR_BUTTON_ID + i) + 1);
            } else if (i == 4 || i == 9) {
                mButton.setNextFocusLeftId((IB_COLOR_BUTTON_ID + i) - 1);
                mButton.setNextFocusRightId(IB_NEXT_COLOR_BUTTON_ID);
            } else {
                mButton.setNextFocusLeftId((IB_COLOR_BUTTON_ID + i) - 1);
                mButton.setNextFocusRightId((IB_COLOR_BUTTON_ID + i) + 1);
            }
            if (i < 5) {
                mButton.setNextFocusDownId((IB_COLOR_BUTTON_ID + i) + 5);
            } else {
                mButton.setNextFocusUpId((IB_COLOR_BUTTON_ID + i) - 5);
            }
            if (this.SDK_VERSION > Build.VERSION_CODES.KITKAT) {
                if (i == 8) {
                    mButton.getChildAt(0).setBackground(new RippleDrawable(this.mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)), this.mUtilImage.setDrawableImg(mColorGradientStringPath), null));
                } else if (i == 9) {
                    int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_focused}, new int[]{-android.R.attr.state_pressed}, new int[]{-android.R.attr.state_focused}};
                    int rippleColor = Color.argb(41, 0, 0, 0);
                    // Only the pressed state gets the ripple color; the other states stay transparent
                    mButton.getChildAt(0).setBackground(new RippleDrawable(new ColorStateList(states, new int[]{rippleColor, 0, 0, 0}), this.mUtilImage.setDrawableImg(mColorSpoidStringPath), null));
                } else {
                    mButton.getChildAt(0).setBackground(new RippleDrawable(this.mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)), this.mUtilImage.setDrawableImg("color_circle_shape"), null));
                }
            } else if (i == 8) {
                mButton.getChildAt(0).setBackground(this.mUtilImage.setDrawableImg(mColorGradientStringPath));
            } else if (i == 9) {
                mButton.getChildAt(0).setBackground(this.mUtilImage.setDrawableImg(mColorSpoidStringPath));
            } else {
                mButton.getChildAt(0).setBackground(this.mUtilImage.setDrawableImg("color_circle_shape"));
            }
            this.mColorButtons[i] = mButton;
            i++;
        }
        initColorTable();
        addView(this.mTotalLayout);
    }

    /**
     * Shows a color chosen outside the widget. Alpha is forced to full, for example 0x00FF0000
     * becomes 0xFFFF0000, before it is compared with the tables. When the color matches a swatch,
     * the page switches to that swatch's table, the arrows are enabled or dimmed to match, and the
     * swatch is selected. Otherwise the gradient button is selected and the page and arrows are
     * left as they were.
     */
    public void setColor(int color) {
        this.mCurrentColor = color | 0xff000000;
        int index = -1;
        for (int table = 0; table < COLOR_TABLE_NUM; table++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                if (this.mCurrentColor == this.mColorTableSet[table][j]) {
                    this.mCurrentTable = table;
                    index = j;
                    // This break leaves only the inner loop, so the scan goes on through later
                    // tables and the last match found sets mCurrentTable and index.
                    break;
                }
            }
        }
        if (index == -1) {
            setColorSelected(8);
            return;
        }
        if (this.mCurrentTable == 0) {
            this.mBackButton.setEnabled(false);
            this.mBackButtonImage.setColorFilter(BUTTON_COLOR_DIM, PorterDuff.Mode.SRC_ATOP);
        } else {
            this.mBackButton.setEnabled(true);
            this.mBackButtonImage.setColorFilter(BUTTON_COLOR_NORMAL, PorterDuff.Mode.SRC_ATOP);
        }
        if (this.mCurrentTable == 1) {
            this.mNextButton.setEnabled(false);
            this.mNextButtonImage.setColorFilter(BUTTON_COLOR_DIM, PorterDuff.Mode.SRC_ATOP);
        } else {
            this.mNextButton.setEnabled(true);
            this.mNextButtonImage.setColorFilter(BUTTON_COLOR_NORMAL, PorterDuff.Mode.SRC_ATOP);
        }
        setColorSelected(index);
        // Recorded before setColorTable so that the selection cursor check sees matching tables
        // and keeps the cursor visible.
        this.mSelectedTable = this.mCurrentTable;
        setColorTable();
    }

    /**
     * Records the index and moves the selection cursor onto button index by copying its margins.
     * This works because the cursor and the buttons share the same parent RelativeLayout and are
     * placed by left and top margins.
     */
    private void setColorSelected(int index) {
        this.mSelectedItemIndex = index;
        LayoutParams mLayoutParams = (LayoutParams) this.mColorButtons[index].getLayoutParams();
        LayoutParams mFocusColorParams = (LayoutParams) this.mColorSelectedCursor.getLayoutParams();
        mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
        mFocusColorParams.topMargin = mLayoutParams.topMargin;
        this.mColorSelectedCursor.setVisibility(View.VISIBLE);
        this.mColorSelectedCursor.setLayoutParams(mFocusColorParams);
    }

    public void setColorChangeListener(OnColorChangedListener li) {
        this.mColorChangedListener = li;
    }

    /**
     * Releases references and unbinds drawables. The mUtilImage check makes a repeated call do
     * nothing, and the other methods that read these fields must be called before it.
     */
    protected void close() {
        if (this.mUtilImage != null) {
            this.mColorTableSet = null;
            mColorTableSetStringName = null;
            this.mColorContentDescritionTableSet = null;
            this.mColorButtons = null;
            this.mUtilLayout = null;
            this.mUtilText = null;
            this.mUtilTypedArray = null;
            this.mColorChangedListener = null;
            this.mUtilImage.unbindDrawables(this);
            this.mUtilImage = null;
        }
    }

    /**
     * Swaps the picker button between its normal and dimmed image and sets whether it accepts
     * input. Either image is set directly, without the ripple wrapper initView gives it on newer
     * versions.
     */
    public void setColorPickerEnable(boolean enable) {
        if (enable) {
            this.mColorButtons[9].getChildAt(0).setBackground(this.mUtilImage.setDrawableImg(mColorSpoidStringPath));
            this.mColorButtons[9].setEnabled(true);
            return;
        }
        this.mColorButtons[9].getChildAt(0).setBackground(this.mUtilImage.setDrawableImg(mColorSpoidDimStringPath));
        this.mColorButtons[9].setEnabled(false);
    }

    public void setMontblancColorPalette(boolean screenshotMode) {
    }
}
