package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SPenSeekBarView extends RelativeLayout {

    protected static String mDefaultPath = "";

    protected SPenUtilText mStringUtil;
    private static final int SEEKBAR_COLOR = 0xFF00A0CE;
    private static final int SEEKBAR_COLOR_DIM = 0xFFC9C9C9;
    private static final String HIGHLIGHT_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Marker";
    private static final String MAGIC_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.MagicPen";
    protected static final int SPEN_SEEKBAR_TYPE_SIZE = -1;
    protected static final int SPEN_SEEKBAR_TYPE_ERASER = -4;
    protected static final int SPEN_SEEKBAR_TYPE_REMOVER = -3;
    protected static final int SPEN_SEEKBAR_TYPE_ALPHA = 0;
    protected static final int SPEN_SEEKBAR_TYPE_CURSIVE = 2;
    protected static final int SPEN_SEEKBAR_TYPE_SUSTENANCE = 3;
    protected static final int SPEN_SEEKBAR_TYPE_DUMMY = 4;
    protected static final int SPEN_SEEKBAR_TYPE_MODULATION = 6;

    private final int mSdkVersion = Build.VERSION.SDK_INT;

    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mSpenUtilLayout;
    private int mSeekbarType = SPEN_SEEKBAR_TYPE_ALPHA;
    private static final float SCREEN_UNIT = 360;

    protected int mCurrentProcess = 0;
    private boolean mAutoDecrement = false;
    private boolean mAutoIncrement = false;
    private static final int REP_DELAY = 20;
    private final Handler repeatUpdateHandler = new Handler();
    private float mMaxPensize = 1.0f;
    private float mMinPensize = 10.0f;
    private int mCanvasSize = 1440;
    private String mPenName = "";
    private int mPenAlpha = 100;
    private boolean isSeekbarEnable = true;

    private static final String plusBgPath = mDefaultPath + "snote_popup_progress_btn_plus_normal";
    private static final String plusBgPressPath = mDefaultPath + "snote_popup_progress_btn_plus_press";
    private static final String plusBgFocusPath = mDefaultPath + "snote_popup_progress_btn_plus_focus";
    private static final String plusBgDimPath = mDefaultPath + "snote_popup_progress_btn_plus_dim";
    private final String plusCtrlPath = mDefaultPath + "snote_popup_progress_btn_plus_mtrl";
    private static final String minusBgPath = mDefaultPath + "snote_popup_progress_btn_minus_normal";
    private static final String minusBgPressPath = mDefaultPath + "snote_popup_progress_btn_minus_press";
    private static final String minusBgFocusPath = mDefaultPath + "snote_popup_progress_btn_minus_focus";
    private static final String minusBgDimPath = mDefaultPath + "snote_popup_progress_btn_minus_dim";
    private final String minusCtrlPath = mDefaultPath + "snote_popup_progress_btn_minus_mtrl";
    private final String thumbBgLinePath = mDefaultPath + "snote_popup_progress_handler_line";
    private final String thumbBgPath = mDefaultPath + "snote_popup_progress_handler";

    private Drawable bgDrawable;
    private InsetDrawable thumbColorDrawable;
    private GradientDrawable mSeekBarColor;
    private String progressBgPath = mDefaultPath + "pen_seekbar_bg_shape";


    private TextView mPenSeekbarTextView;
    private int mSeekbarHeight;
    private int mSeekbar_Offset;
    protected SeekBar mSeekBar;
    protected Context mContext;
    private RelativeLayout mDividerLineLayout1;
    private static final int ERASER_PROGRESS_MAX = 99;
    private static final int REMOVER_PROGRESS_MAX = 9;
    private static final int PEN_ALPHA_MAX = 99;
    private static final int BEAUTIFY_ADVANCE_CURSIVE_MAX_VALUE = 12;
    private static final int BEAUTIFY_ADVANCE_SUSTENANCE_MAX_VALUE = 16;
    private static final int BEAUTIFY_ADVANCE_DUMMY_MAX_VALUE = 20;
    private static final int BEAUTIFY_ADVANCE_MODULATION_MAX_VALUE = 100;
    private static int BUTTON_SIZE;
    private static final int BUTTON_COLOR_NORMAL = 0xFF888888;
    private static final int BUTTON_COLOR_DIM = 0x66888888;
    private static int RIPPLE_EFFECT_OPACITY;

    private RelativeLayout seekbarLayout;
    private ImageView mMinusButtonImage;
    private ImageView mPlusButtonImage;
    private Button mMinusButton;
    private Button mPlusButton;
    private static int SEEKBAR_HEIGHT;
    private static int SEEKBAR_PADDING_SIDE;
    private static int SEEKBAR_PADDING_TOP;
    private static int SEEKBAR_PADDING_BOTTOM;
    private static int SEEKBAR_THUMB_INSET;
    private static int SEEKBAR_THUMB_OFFSET;
    private static int SEEKBAR_PROGRESS_WIDTH;
    private static int SEEKBAR_PROGRESS_HEIGHT_SIZE;
    private static int SEEKBAR_PROGRESS_HEIGHT_ALPHA;
    private static int PROGRESS_TEXT_WIDTH_NORMAL;
    private static int PROGRESS_TEXT_WIDTH_BEAUTIFY;
    private static int PROGRESS_TEXT_HEIGHT;
    private static int PROGRESS_TEXT_MARGIN_TOP;
    private static int PROGRESS_TEXT_SIZE;
    private static int SEEKBAR_LAYOUT_HEIGHT;
    private static int PROGRESS_BAR_TEXT_CHECK_WIDTH;
    private static int PROGRESS_BAR_TEXT_DELTA_POSITION_X;

    protected interface SPenSeekBarChangeListner {
        void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser, int type);

        void onStartTrackingTouch(SeekBar seekbar, int type);

        void onStopTrackingTouch(SeekBar seekbar, int type);

        void onUpdate(boolean moveFinish, int progress);
    }

    private SPenSeekBarChangeListner mSPenSeekBarChangeListner;

    protected void setSPenSeekBarChangeListener(SPenSeekBarChangeListner mListener) {
        this.mSPenSeekBarChangeListner = mListener;
    }

    // constructor
    public SPenSeekBarView(Context context, float mRatio, SpenUtilImageLoader loader, int seekbarType) {
        super(context);
        mContext = context;
        mUtilImage = new SPenUtilImage(mContext, "", mRatio);
        mStringUtil = new SPenUtilText(mContext);
        mSpenUtilLayout = new SpenUtilLayout(mContext);
        this.mSeekbarType = seekbarType;
        initView();
    }

    public SPenSeekBarView(Context context, float mRatio, SpenUtilImageLoader loader, int seekbarType, String bgProgressPath) {
        super(context);
        mContext = context;
        mUtilImage = new SPenUtilImage(mContext, "", mRatio);
        mStringUtil = new SPenUtilText(mContext);
        mSpenUtilLayout = new SpenUtilLayout(mContext);
        this.mSeekbarType = seekbarType;
        this.progressBgPath = bgProgressPath;
        initView();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void initView() {
        SEEKBAR_LAYOUT_HEIGHT = mSpenUtilLayout.getDimensionPixelSize("seekbar_layout_height");
        RIPPLE_EFFECT_OPACITY = mSpenUtilLayout.getInteger("common_ripple_effect_opacity");
        PROGRESS_TEXT_WIDTH_NORMAL = mSpenUtilLayout.getDimensionPixelSize("seekbar_progress_text_width_normal");
        PROGRESS_TEXT_WIDTH_BEAUTIFY = mSpenUtilLayout.getDimensionPixelSize("seekbar_progress_text_width_beautify");
        PROGRESS_TEXT_HEIGHT = mSpenUtilLayout.getDimensionPixelSize("seekbar_progress_text_height");
        PROGRESS_TEXT_MARGIN_TOP = mSpenUtilLayout.getDimensionPixelSize("seekbar_progress_text_margin_top");
        PROGRESS_TEXT_SIZE = mSpenUtilLayout.getDimensionPixelSize("seekbar_progress_text_size");
        BUTTON_SIZE = mSpenUtilLayout.getInteger("seekbar_button_size");
        SEEKBAR_HEIGHT = mSpenUtilLayout.getDimensionPixelSize("seekbar_height");
        SEEKBAR_PADDING_SIDE = mSpenUtilLayout.getDimensionPixelSize("seekbar_padding_side");
        SEEKBAR_PADDING_TOP = mSpenUtilLayout.getDimensionPixelSize("seekbar_padding_top");
        SEEKBAR_PADDING_BOTTOM = mSpenUtilLayout.getDimensionPixelSize("seekbar_padding_bottom");
        SEEKBAR_THUMB_INSET = mSpenUtilLayout.getDimensionPixelSize("seekbar_thumb_inset");
        SEEKBAR_THUMB_OFFSET = mSpenUtilLayout.getDimensionPixelSize("seekbar_thumb_offset");
        SEEKBAR_PROGRESS_WIDTH = mSpenUtilLayout.getInteger("seekbar_progress_width");
        SEEKBAR_PROGRESS_HEIGHT_SIZE = mSpenUtilLayout.getInteger("seekbar_progress_height_size");
        SEEKBAR_PROGRESS_HEIGHT_ALPHA = mSpenUtilLayout.getInteger("seekbar_progress_height_alpha");
        mSeekbarHeight = SEEKBAR_PROGRESS_HEIGHT_SIZE;
        mSeekbar_Offset = mSpenUtilLayout.getInteger("common_seekbar_text_offset");
        PROGRESS_BAR_TEXT_CHECK_WIDTH = mSpenUtilLayout.getDimensionPixelSize("seekbar_progress_text_check_width");
        PROGRESS_BAR_TEXT_DELTA_POSITION_X = mSpenUtilLayout.getDimensionPixelSize("seekbar_progress_text_delta_position_x");

        seekbarLayout();
        setSeekbarListener();

        if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            mSeekBar.setMax(PEN_ALPHA_MAX);
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_CURSIVE) {
            mSeekBar.setMax(BEAUTIFY_ADVANCE_CURSIVE_MAX_VALUE);
            mSeekbar_Offset = mSpenUtilLayout.getInteger("common_seekbar_text_cursive_offset");
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_SUSTENANCE) {
            mSeekBar.setMax(BEAUTIFY_ADVANCE_SUSTENANCE_MAX_VALUE);
            mSeekbar_Offset = mSpenUtilLayout.getInteger("common_seekbar_text_sustance_offset");
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_DUMMY) {
            mSeekBar.setMax(BEAUTIFY_ADVANCE_DUMMY_MAX_VALUE);
            mSeekbar_Offset = mSpenUtilLayout.getInteger("common_seekbar_text_dummy_offset");
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_MODULATION) {
            mSeekBar.setMax(BEAUTIFY_ADVANCE_MODULATION_MAX_VALUE);
            mSeekbar_Offset = mSpenUtilLayout.getInteger("common_seekbar_text_modulation_offset");
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER) {
            mSeekBar.setMax(REMOVER_PROGRESS_MAX);
            mDividerLineLayout1.setVisibility(View.GONE);
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ERASER) {
            mSeekBar.setMax(ERASER_PROGRESS_MAX);
            setColor(SEEKBAR_COLOR);
            mDividerLineLayout1.setVisibility(View.GONE);
        }
        
        final Configuration config = getResources().getConfiguration();
        if (mSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public void setPenInfo(SpenSettingPenInfo mInfo, float maxPenSize, float minPenSize, int Size) {
        this.mMaxPensize = maxPenSize;
        this.mMinPensize = minPenSize;
        this.mCanvasSize = Size;
        this.mPenName = mInfo.name;
        float pensize = mInfo.size;
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
            mSeekBar.setMax(Math.round((mMaxPensize - mMinPensize) * 10));
            int progress = Math.round((((pensize * SCREEN_UNIT / mCanvasSize) - mMinPensize) * 10));
            mSeekBar.setProgress(progress);
            setColor(mInfo.color | 0xFF000000);
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            mPenAlpha = ((mInfo.color >> 24) & 0xff);
            mSeekBar.setProgress(Math.round(mPenAlpha / (float) 255 * PEN_ALPHA_MAX));
            setColor(mInfo.color);
            setAlpha(mPenAlpha);
            if (MAGIC_PEN_NAME.equals(mPenName)) {
                mDividerLineLayout1.setVisibility(View.GONE);
            } else {
                mDividerLineLayout1.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setAlpha(int alpha) {
        bgDrawable.setAlpha(alpha);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    protected void setColor(int color) {
        this.thumbColorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        this.mSeekBarColor.setColor(color);
    }

    protected void setText(String text) {
        mPenSeekbarTextView.setText(text);
    }

    @SuppressWarnings("deprecation")
    protected void setEnableSeekbar(boolean isEnable) {
        if (isEnable) {
            setColor(SEEKBAR_COLOR);
            mSeekBar.setEnabled(true);
            mPenSeekbarTextView.setVisibility(View.VISIBLE);

            int deltaX = 0;
            Paint mPaint = new Paint();
            int mTextWidth = mUtilImage.getIntValueAppliedDensity(mPaint.measureText(mPenSeekbarTextView.getText().toString()));
            if(mTextWidth > PROGRESS_BAR_TEXT_CHECK_WIDTH) {
                deltaX = PROGRESS_BAR_TEXT_DELTA_POSITION_X;
            }

            mPenSeekbarTextView.setX(getThumbCentralX() + mSeekbar_Offset - deltaX);
            mPenSeekbarTextView.setY(PROGRESS_TEXT_MARGIN_TOP);
            if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                mPlusButton.setSelected(false);
                mPlusButtonImage.setSelected(false);
                mPlusButton.setEnabled(false);
                setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
                if (mAutoIncrement) {
                    mAutoIncrement = false;
                }
            } else {
                mPlusButton.setEnabled(true);
                setButtonColorState(mPlusButtonImage, BUTTON_COLOR_NORMAL);
            }

            if (mSeekBar.getProgress() == 0) {
                mMinusButtonImage.setSelected(false);
                mMinusButton.setSelected(false);
                mMinusButton.setEnabled(false);
                setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
                if (mAutoDecrement) {
                    mAutoDecrement = false;
                }
            } else {
                mMinusButton.setEnabled(true);
                setButtonColorState(mMinusButtonImage, BUTTON_COLOR_NORMAL);
            }
        } else {
            setColor(SEEKBAR_COLOR_DIM);
            mSeekBar.setEnabled(false);
            mPlusButton.setEnabled(false);
            setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
            mMinusButton.setEnabled(false);
            setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
            mPenSeekbarTextView.setVisibility(View.GONE);
        }
        isSeekbarEnable = isEnable;
    }

    private void setSeekbarListener() {
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
            mSeekBar.setOnKeyListener(mSeekbarKeyListner);
        }
        if (mPlusButton != null) {
            mPlusButton.setOnClickListener(mPlusButtonClickListener);
            mPlusButton.setOnLongClickListener(mPlusButtonLongClickListener);
            mPlusButton.setOnTouchListener(mPlusButtonOnTouchListener);
            mPlusButton.setOnKeyListener(mPlusButtonOnKeyListener);
        }
        if (mMinusButton != null) {
            mMinusButton.setOnClickListener(mMinusButtonClickListener);
            mMinusButton.setOnLongClickListener(mMinusButtonLongClickListener);
            mMinusButton.setOnTouchListener(mMinusButtonOnTouchListener);
            mMinusButton.setOnKeyListener(mMinusButtonOnKeyListener);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void seekbarLayout() {
        seekbarLayout = (RelativeLayout) mSpenUtilLayout.getLayout("setting_seekbar_layout_v40");
        RelativeLayout.LayoutParams sizeDisplayLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SEEKBAR_LAYOUT_HEIGHT);
        seekbarLayout.setLayoutParams(sizeDisplayLayoutParam);

        RelativeLayout mPlusButtonLayout = (RelativeLayout) seekbarLayout.getChildAt(2);
        mPlusButtonImage = (ImageView) mPlusButtonLayout.getChildAt(0);
        mPlusButton = (Button) mPlusButtonLayout.getChildAt(1);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        if (mSdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            mPlusButtonImage.setBackgroundDrawable(mUtilImage.setDrawableDimImg(plusBgPath, plusBgPressPath, plusBgFocusPath, plusBgDimPath, BUTTON_SIZE, BUTTON_SIZE));
            mPlusButton.setBackgroundColor(Color.TRANSPARENT);
        } else if (mSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            mPlusButtonImage.setImageDrawable(mUtilImage.setDrawableImg(plusCtrlPath, BUTTON_SIZE, BUTTON_SIZE));
            mPlusButton.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, shapeDrawable));
            setButtonColorState(mPlusButtonImage, BUTTON_COLOR_NORMAL);
        } else {
            mPlusButtonImage.setBackground(mUtilImage.setDrawableDimImg(plusBgPath, plusBgPressPath, plusBgFocusPath, plusBgDimPath, BUTTON_SIZE, BUTTON_SIZE));
            mPlusButton.setBackgroundColor(Color.TRANSPARENT);
        }

        RelativeLayout mMinusButtonLayout = (RelativeLayout) seekbarLayout.getChildAt(1);
        mMinusButtonImage = (ImageView) mMinusButtonLayout.getChildAt(0);
        mMinusButton = (Button) mMinusButtonLayout.getChildAt(1);
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
            mPlusButton.setContentDescription(mStringUtil.setString("string_thick"));
            mMinusButton.setContentDescription(mStringUtil.setString("string_thin"));
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            mPlusButton.setContentDescription(mStringUtil.setString("string_opaque"));
            mMinusButton.setContentDescription(mStringUtil.setString("string_transparent"));
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER || mSeekbarType == SPEN_SEEKBAR_TYPE_ERASER) {
            mPlusButton.setContentDescription(mStringUtil.setString("string_large"));
            mMinusButton.setContentDescription(mStringUtil.setString("string_small"));
        } else {
            mPlusButton.setContentDescription(mStringUtil.setString("string_plus"));
            mMinusButton.setContentDescription(mStringUtil.setString("string_minus"));
        }
        if (mSdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            mMinusButtonImage.setBackgroundDrawable(mUtilImage.setDrawableDimImg(minusBgPath, minusBgPressPath, minusBgFocusPath, minusBgDimPath, BUTTON_SIZE, BUTTON_SIZE));
            mMinusButton.setBackgroundColor(Color.TRANSPARENT);
        } else if (mSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            mMinusButtonImage.setImageDrawable(mUtilImage.setDrawableImg(minusCtrlPath, BUTTON_SIZE, BUTTON_SIZE));
            mMinusButton.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, shapeDrawable));
            setButtonColorState(mMinusButtonImage, BUTTON_COLOR_NORMAL);
        } else {
            mMinusButtonImage.setBackground(mUtilImage.setDrawableDimImg(minusBgPath, minusBgPressPath, minusBgFocusPath, minusBgDimPath, BUTTON_SIZE, BUTTON_SIZE));
            mMinusButton.setBackgroundColor(Color.TRANSPARENT);
        }
        mSeekBarColor = new GradientDrawable();
        mSeekBar = penSeekbar(mSeekBarColor);

        mPenSeekbarTextView = (TextView) seekbarLayout.getChildAt(0);
        mPenSeekbarTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        mPenSeekbarTextView.setTextColor(Color.rgb(86, 87, 91));
        mPenSeekbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PROGRESS_TEXT_SIZE);
        RelativeLayout.LayoutParams penSizeTextParam;
        if (mSeekbarType > 0) {
            mPenSeekbarTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            penSizeTextParam = new RelativeLayout.LayoutParams(PROGRESS_TEXT_WIDTH_BEAUTIFY, LayoutParams.WRAP_CONTENT);
        } else {
            mPenSeekbarTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            penSizeTextParam = new RelativeLayout.LayoutParams(PROGRESS_TEXT_WIDTH_NORMAL, PROGRESS_TEXT_HEIGHT);
            if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
                RelativeLayout seekbarTextLayout = (RelativeLayout) seekbarLayout.getChildAt(5);
                seekbarTextLayout.setVisibility(View.VISIBLE);
            }
        }

        mDividerLineLayout1 = (RelativeLayout) seekbarLayout.getChildAt(4);

        penSizeTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
        mPenSeekbarTextView.setIncludeFontPadding(false);
        mPenSeekbarTextView.setLayoutParams(penSizeTextParam);
        addView(seekbarLayout);
    }

    private SeekBar penSeekbar(GradientDrawable mPenSeekbarColor) {
       final SeekBar seekBar = (SeekBar) seekbarLayout.getChildAt(3);

        seekBar.setMinimumHeight(SEEKBAR_HEIGHT);
        seekBar.setPadding(SEEKBAR_PADDING_SIDE, SEEKBAR_PADDING_TOP, SEEKBAR_PADDING_SIDE, SEEKBAR_PADDING_BOTTOM);

        thumbColorDrawable = new InsetDrawable(mUtilImage.setDrawableImg(thumbBgPath), SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET);
        InsetDrawable thumbBgDrawable = new InsetDrawable(mUtilImage.setDrawableImg(thumbBgLinePath), SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET);
        LayerDrawable mThumbDrawable;
        if (mSdkVersion < Build.VERSION_CODES.LOLLIPOP_MR1) {
            ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
            mShapeDrawable.setIntrinsicWidth(SEEKBAR_HEIGHT);
            mShapeDrawable.setIntrinsicHeight(SEEKBAR_HEIGHT);
            InsetDrawable thumbTransDrawable = new InsetDrawable(mShapeDrawable, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET);
            mThumbDrawable = new LayerDrawable(new Drawable[] { thumbTransDrawable, thumbColorDrawable, thumbBgDrawable });
        } else {
            mThumbDrawable = new LayerDrawable(new Drawable[] { thumbColorDrawable, thumbBgDrawable });
        }

        seekBar.setThumb(mThumbDrawable);
        seekBar.setThumbOffset(SEEKBAR_THUMB_OFFSET);

        mPenSeekbarColor.setColor(Color.TRANSPARENT);
        mPenSeekbarColor.setStroke(1, Color.parseColor("#b4bcc0"));

        ClipDrawable localClipDrawable = new ClipDrawable(mPenSeekbarColor, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // bg
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            bgDrawable = mUtilImage.setDrawableImg(progressBgPath, SEEKBAR_PROGRESS_WIDTH, SEEKBAR_PROGRESS_HEIGHT_ALPHA);
            mSeekbarHeight = SEEKBAR_PROGRESS_HEIGHT_ALPHA;
        } else {
            mSeekbarHeight = SEEKBAR_PROGRESS_HEIGHT_SIZE;
            bgDrawable = mUtilImage.setDrawableImg(progressBgPath);
        }
        InsetDrawable bgInsetDrawable = new InsetDrawable(bgDrawable, 0,0,0,0);

        // fix the track height through the hidden ProgressBar height fields
        Field fMinHeight;
        Field fMaxHeight;
        try {
            fMinHeight = ProgressBar.class.getDeclaredField("mMinHeight");
            fMinHeight.setAccessible(true);
            fMaxHeight = ProgressBar.class.getDeclaredField("mMaxHeight");
            fMaxHeight.setAccessible(true);
            try {
                fMinHeight.setInt(seekBar, mUtilImage.getIntValueAppliedDensity(mSeekbarHeight));
                fMaxHeight.setInt(seekBar, mUtilImage.getIntValueAppliedDensity(mSeekbarHeight));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LayerDrawable localLayerDrawable = new LayerDrawable(new Drawable[] { bgInsetDrawable, localClipDrawable });

        seekBar.setProgressDrawable(localLayerDrawable);

        if (mSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Method method = AbsSeekBar.class.getMethod("setSplitTrack", boolean.class);
                try {
                    method.invoke(seekBar, false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            seekBar
                    .setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, null));
        }

        seekBar.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                boolean val = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        seekBar.setSelected(true);
                        if (!mPenName.equals(HIGHLIGHT_PEN_NAME) && mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
                            setAlpha(mPenAlpha);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:

                    case MotionEvent.ACTION_UP:
                        seekBar.setSelected(false);
                        val = false;
                        break;
                    default:
                        val = false;
                }
                return val;
            }
        });
        return seekBar;
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekbar) {
            mSeekBarChangeListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
            if (mSPenSeekBarChangeListner != null) {
                mSPenSeekBarChangeListner.onStopTrackingTouch(seekbar, mSeekbarType);
            }
        }

        public void onStartTrackingTouch(SeekBar seekbar) {
            if (mSPenSeekBarChangeListner != null) {
                mSPenSeekBarChangeListner.onStartTrackingTouch(seekbar, mSeekbarType);
            }
        }

        @SuppressWarnings("deprecation")
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            mCurrentProcess = progress;
            StringBuilder sb = new StringBuilder();
            if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA || mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
                if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
                    sb.append(String.format("%d", Math.round(mMinPensize * 10) + progress));
                } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
                    sb.append(String.format("%d", (progress + 1)));
                    sb.append("%");
                }
                mPenSeekbarTextView.setText(sb.toString());
            } else {
                if (mSeekbarType == SPEN_SEEKBAR_TYPE_CURSIVE) {
                    sb.append(mStringUtil.setString("string_cursive"));
                    sb.append(" ");
                    sb.append(progress);
                    mPenSeekbarTextView.setText(sb.toString());
                } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_SUSTENANCE) {
                    sb.append(mStringUtil.setString("string_sustenance"));
                    sb.append(" ");
                    sb.append(progress);
                    mPenSeekbarTextView.setText(sb.toString());
                } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_DUMMY) {
                    sb.append(mStringUtil.setString("string_dummy"));
                    sb.append(" ");
                    sb.append(progress);
                    mPenSeekbarTextView.setText(sb.toString());
                } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_MODULATION) {
                    sb.append(mStringUtil.setString("string_modulation"));
                    sb.append(" ");
                    sb.append(progress);
                    mPenSeekbarTextView.setText(sb.toString());
                } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ERASER) {
                    sb.append(String.format("%d", progress + 1));
                    mPenSeekbarTextView.setText(sb.toString());
                } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER) {
                    sb.append(String.format("%d", progress + 1));
                    mPenSeekbarTextView.setText(sb.toString());
                }
            }

            int deltaX = 0;
            Paint mPaint = new Paint();
            int mTextWidth = mUtilImage.getIntValueAppliedDensity(mPaint.measureText(mPenSeekbarTextView.getText().toString()));
            if(mTextWidth > PROGRESS_BAR_TEXT_CHECK_WIDTH) {
                deltaX = PROGRESS_BAR_TEXT_DELTA_POSITION_X;
            }

            mSeekBar.setContentDescription(mPenSeekbarTextView.getText().toString() + "\u0000");
            mPenSeekbarTextView.setX(getThumbCentralX() + mSeekbar_Offset - deltaX);
            mPenSeekbarTextView.setY(PROGRESS_TEXT_MARGIN_TOP);

            if (mSPenSeekBarChangeListner != null) {
                mSPenSeekBarChangeListner.onProgressChanged(seekbar, progress, fromUser, mSeekbarType);
                if ((fromUser == false) && (!mAutoDecrement) && (!mAutoIncrement)) {
                    mSPenSeekBarChangeListner.onUpdate(true, mSeekBar.getProgress());
                } else {
                    mSPenSeekBarChangeListner.onUpdate(false, mSeekBar.getProgress());
                }
            }

            mPenAlpha = Math.round(((progress * 255) / (float) PEN_ALPHA_MAX));
            if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                mPlusButtonImage.setSelected(false);
                mPlusButton.setSelected(false);
                if (!mAutoIncrement) {
                    mPlusButton.setEnabled(false);
                    setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
                } else {
                    mPlusButtonImage.setAlpha(0.45f);
                }
            } else if (isSeekbarEnable) {
                mPlusButtonImage.setAlpha(1.0f);
                mPlusButton.setEnabled(true);
                setButtonColorState(mPlusButtonImage, BUTTON_COLOR_NORMAL);
            }
            if (mSeekBar.getProgress() == 0) {
                mMinusButtonImage.setSelected(false);
                mMinusButton.setSelected(false);
                if (!mAutoDecrement) {
                    mMinusButton.setEnabled(false);
                    setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
                } else {
                    mMinusButtonImage.setAlpha(0.45f);
                }
            } else if (isSeekbarEnable) {
                mMinusButtonImage.setAlpha(1.0f);
                mMinusButton.setEnabled(true);
                setButtonColorState(mMinusButtonImage, BUTTON_COLOR_NORMAL);
            }
        }
    };

    private OnClickListener mPlusButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
            mSeekBar.incrementProgressBy(1);
        }
    };

    private OnClickListener mMinusButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
            mSeekBar.incrementProgressBy(-1);
        }
    };

    private OnLongClickListener mPlusButtonLongClickListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            mAutoIncrement = true;
            mPlusButtonImage.setSelected(true);
            mPlusButton.setSelected(true);
            repeatUpdateHandler.post(new RptUpdater());
            return false;
        }
    };

    private OnLongClickListener mMinusButtonLongClickListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            mAutoDecrement = true;
            mMinusButtonImage.setSelected(true);
            mMinusButton.setSelected(true);
            repeatUpdateHandler.post(new RptUpdater());
            return false;
        }
    };

    private OnTouchListener mPlusButtonOnTouchListener = new OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int state = event.getAction();
            if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_CANCEL
                    || event.getX() < 0 || event.getY() < 0 || event.getX() > mPlusButton.getWidth()
                    || event.getY() > mPlusButton.getHeight()) {
                if (mAutoIncrement) {
                    mPlusButtonImage.setSelected(false);
                    mPlusButton.setSelected(false);
                    mAutoIncrement = false;
                    mSPenSeekBarChangeListner.onUpdate(true, mSeekBar.getProgress());
                    if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                        mPlusButtonImage.setAlpha(1.0f);
                        mPlusButton.setEnabled(false);
                        setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
                    }
                    mPlusButton.playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            return false;
        }
    };

    private OnTouchListener mMinusButtonOnTouchListener = new OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int state = event.getAction();
            if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_CANCEL
                    || event.getX() < 0 || event.getY() < 0
                    || event.getX() > mMinusButton.getWidth()
                    || event.getY() > mMinusButton.getHeight()) {
                if (mAutoDecrement) {
                    mMinusButtonImage.setSelected(false);
                    mMinusButton.setSelected(false);
                    mAutoDecrement = false;
                    mSPenSeekBarChangeListner.onUpdate(true, mSeekBar.getProgress());
                    if (mSeekBar.getProgress() == 0) {
                        mMinusButtonImage.setAlpha(1.0f);
                        mMinusButton.setEnabled(false);
                        setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
                    }
                    mMinusButton.playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            return false;
        }
    };

    private OnKeyListener mPlusButtonOnKeyListener = new OnKeyListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mAutoIncrement) {
                            mPlusButtonImage.setSelected(false);
                            mPlusButton.setSelected(false);
                            mAutoIncrement = false;
                            mSPenSeekBarChangeListner.onUpdate(true, mSeekBar.getProgress());
                            if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                                mPlusButtonImage.setAlpha(1.0f);
                                mPlusButton.setEnabled(false);
                                setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };


    private OnKeyListener mMinusButtonOnKeyListener = new OnKeyListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mAutoDecrement) {
                            mMinusButtonImage.setSelected(false);
                            mMinusButton.setSelected(false);
                            mAutoDecrement = false;
                            mSPenSeekBarChangeListner.onUpdate(true,
                                    mSeekBar.getProgress());
                            if (mSeekBar.getProgress() == 0) {
                                mMinusButtonImage.setAlpha(1.0f);
                                mMinusButton.setEnabled(false);
                                setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };


    class RptUpdater implements Runnable {
        public void run() {
            try {
                if (mSeekBar != null) {
                    if (mAutoIncrement) {
                        mSeekBar.incrementProgressBy(1);
                        repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
                    } else if (mAutoDecrement) {
                        mSeekBar.incrementProgressBy(-1);
                        repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private OnKeyListener mSeekbarKeyListner = new OnKeyListener() {
        @SuppressLint("NewApi")
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean val = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (mSeekBar.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mSeekBar.getProgress() == 0) {
                            break;
                        }
                        mSeekBar.incrementProgressBy(-1);
                    }
                    val = true;
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (mSeekBar.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                            break;
                        }
                        mSeekBar.incrementProgressBy(1);
                    }
                    val = true;
                    break;
                }
                default:
                    break;
            }
            return val;
        }
    };

    private int getThumbCentralX() {
        return (mSeekBar != null) ? (int) ((mSeekBar.getThumbOffset() / 2) + mSeekBar.getThumb().getBounds().exactCenterX()) : 0;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        try {
            if (visibility == VISIBLE && mPenSeekbarTextView != null && mSeekBar != null) {
                mPenSeekbarTextView.post(new Runnable() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void run() {
                        if (mUtilImage != null && mPenSeekbarTextView != null) {
                            int deltaX = 0;

                            Paint mPaint = new Paint();
                            int mTextWidth = mUtilImage.getIntValueAppliedDensity(mPaint.measureText(mPenSeekbarTextView.getText().toString()));
                            if (mTextWidth > PROGRESS_BAR_TEXT_CHECK_WIDTH) {
                                deltaX = PROGRESS_BAR_TEXT_DELTA_POSITION_X;
                            }

                            mPenSeekbarTextView.setX(getThumbCentralX() + mSeekbar_Offset - deltaX);
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void setButtonColorState(ImageView v, int color) {
        if (mSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            v.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (color == BUTTON_COLOR_DIM) {
                v.setAlpha(0.45f);
            } else {
                v.setAlpha(1.0f);
            }
        }
    }

    protected void close() {
        if(mUtilImage != null) {
            mUtilImage.unbindDrawables(mPenSeekbarTextView);
            mPenSeekbarTextView = null;

            mUtilImage.unbindDrawables(mMinusButtonImage);
            mMinusButtonImage = null;

            mUtilImage.unbindDrawables(mMinusButton);
            mMinusButton = null;

            mUtilImage.unbindDrawables(mPlusButtonImage);
            mPlusButtonImage = null;

            mUtilImage.unbindDrawables(mPlusButton);
            mPlusButton = null;

            mUtilImage.unbindDrawables(mSeekBar);
            mSeekBar = null;

            mSeekBarColor = null;

            mStringUtil = null;

            mSpenUtilLayout = null;
            mUtilImage = null;
        }
    }
}
