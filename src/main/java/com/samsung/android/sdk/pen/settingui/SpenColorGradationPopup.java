/*
 * Shows a full-screen dialog for picking a color, built from a color wheel, a brightness seek bar,
 * an old/new preview pair and a row of recent colors. The wheel and the seek bar share one HSV
 * triple, mHsv. Wheel touches set hue and saturation, the seek bar sets value, and each change is
 * written to mCurrentColor and the "new" preview. Done passes mCurrentColor to the registered
 * listener, stores it first in the recent-color list in SharedPreferences, then dismisses. While
 * shown, layout changes of the parent view trigger a rebuild of every view when the screen
 * orientation changes, and close() releases everything afterwards.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class SpenColorGradationPopup extends Dialog{
	/**
	 * Fill for recent-color slots that hold 0, which marks an empty slot in the stored list.
	 */
	private static final int DEFAULT_COLOR = 0xffe6e6e6;
	/**
	 * Stays RTL once any focused recent-color button reports RTL, so later focus moves keep
	 * placing the cursor from the right edge.
	 */
	private int mCurrenLayoutDirection = View.LAYOUT_DIRECTION_LTR;

	// Consumes the down event so the seek bar cannot be dragged by touch.
	private View.OnTouchListener mColorSeekBarOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return event.getAction() == MotionEvent.ACTION_DOWN;
		}
	};

	private SeekBar.OnSeekBarChangeListener mOnColorSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress runs 0..255 and maps onto HSV value 0..1, for example 128 gives 128 / 255 ≈
			// 0.502, while hue and saturation stay as the wheel left them.
			mHsv[2] = (float) progress / 255;
			mCurrentColor = Color.HSVToColor(mHsv);
			pickedColorView.setBackgroundColor(mCurrentColor);
			pickedColorView.invalidate();
		}
	};

	/**
	 * Moves the shared highlight view mColorFocusedCursor over the recent-color button that gains
	 * focus and hides it when focus leaves. The highlight is larger than a button by
	 * COLOR_FOCUS_WHEEL_THICKNESS on each side, so its margin is the button's margin minus that
	 * thickness.
	 */
	private View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (mColorFocusedCursor != null) {
				if (hasFocus) {
					RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					RelativeLayout.LayoutParams mColorFocusedCursorParams =
							(RelativeLayout.LayoutParams) mColorFocusedCursor.getLayoutParams();
					mColorFocusedCursorParams.topMargin = mLayoutParams.topMargin - COLOR_FOCUS_WHEEL_THICKNESS;
					if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1 && v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
						mCurrenLayoutDirection = View.LAYOUT_DIRECTION_RTL;
						mColorFocusedCursorParams.rightMargin = mLayoutParams.rightMargin - COLOR_FOCUS_WHEEL_THICKNESS;
						mColorFocusedCursorParams.leftMargin = 0;
					} else if (mCurrenLayoutDirection == View.LAYOUT_DIRECTION_RTL) {
						mColorFocusedCursorParams.rightMargin = mLayoutParams.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
						mColorFocusedCursorParams.leftMargin = 0;
					} else {
						mColorFocusedCursorParams.leftMargin = mLayoutParams.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
						mColorFocusedCursorParams.rightMargin = 0;
					}
					mColorFocusedCursor.setLayoutParams(mColorFocusedCursorParams);
					mColorFocusedCursor.setVisibility(View.VISIBLE);
				} else {
					mColorFocusedCursor.setVisibility(View.GONE);
				}
			}
		}
	};

	private View.OnClickListener mRecentColorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finds which button was clicked by position; button i shows mColorTableSet[i], so the
			// same index gives its color.
			for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i ++) {
				if (v.equals(mColorButtons[i])) {
					// Moves the seek bar, its gradient and the wheel cursor to the chosen color
					// before the preview and mCurrentColor are updated.
					setColorForGradient(mColorTableSet[i]);
					pickedColorView.setBackgroundColor(mColorTableSet[i]);
					mCurrentColor = mColorTableSet[i];
					break;
				}
			}
		}
	};

	private View.OnClickListener mDoneButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener is optional; when none was set, Done still saves the recent colors and
			// closes.
			if (mColorPickerGradientChangedListener != null) {
				mColorPickerGradientChangedListener.onColorChanged(mCurrentColor);
			}
			saveRecentColors();
			// dismiss() already calls close(), and close() does nothing once mUtilImage is null,
			// so the second call has no effect.
			dismiss();
			close();
		}
	};

	private Context mColorGradationContext = null;
	private ColorPickerGradientChangedListener mColorPickerGradientChangedListener = null;

	private int mCurrentColor = Color.WHITE;
	private View pickedColorView;
	private RelativeLayout pickerRound;
	private SeekBar mColorSeekBar;
	private GradientDrawable progressDrawable;
	private int[] mColors;
	private TextView doneTextView;

	private RelativeLayout mRecentColorLayout;
	private ImageView[] mColorButtons;
	private RelativeLayout mParentlayout;
	private View mShowParent;
	private View mColorFocusedCursor;
	private ViewGroup totalLayout = null;
	private GradientView mGradientView;

	private TextView mCurrentColorTextView;
	private TextView mNewColorTextView;
	/**
	 * Hue in degrees, saturation and value in 0..1, shared by the wheel, the seek bar and
	 * setColorForGradient.
	 */
	private float[] mHsv = new float[3];

	private final int SDK_VERSION = Build.VERSION.SDK_INT;
	private final SharedPreferences mSharedPreferences;
	private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * True when show() hid a soft keyboard, so that dismiss() can bring it back.
	 */
	private boolean mIsSoftInputShow = false;

	private static String TAG = "SpenColorGradationPopup";

	private static final String colorFocusStringPath = "snote_popup_color_picker_focused";
	private static final String colorPickerBg = "snote_popup_bg";
	private static final String colorPickerPreviewBg = "color_picker_preview_bg";
	private static final String thumbColorSeekbar = "color_picker_point_circle_2";
	private static final String pointCircle = "color_picker_point";
	private static final String showActionTextPath = "tw_btn_show_action_text_mtrl";

	private static final String COLOR_PICKER_LAYOUT_VERSION = "setting_color_picker_layout_v41";
	/**
	 * These sizes are static but are set again by every constructor call from layout resources, so
	 * the latest instance decides them for all.
	 */
	private static int PORTRAIT_POINT_SIZE_DP;
	private static int THUMB_SEEK_SIZE;
	private static int SEEKBAR_OFFSET;
	private static int TRACK_SEEK_HEIHT;
	private static int PORTRAIT_WHEEL_SIZE;
	private static int PORTRAIT_POINT_SIZE;
	private static int COLOR_FOCUS_WHEEL_THICKNESS;
	private static int DONE_BUTTON_PADDING = 0;
	private static int SCROLL_VIEW_MARGIN_TOP = 0;

	/**
	 * Diameter of the area the cursor may reach; half of it is taken off the wheel radius to give
	 * ORBITAL_RADIUS.
	 */
	protected static int CONTENT_POINT_SIZE;
	private final int mRadius;
	private final int ORBITAL_RADIUS;

	private SPenUtilImage mUtilImage;
	private SPenUtilText mUtilText;
	private SpenUtilLayout mUtilLayout;
	private SpenShowButtonBgObserver mSpenSettingObserver;

	private static final String RECENT_COLORS = "RECENT_COLORS";
	/**
	 * Number of recent-color slots, matched to the buttons at children 1..7 of the recent-color
	 * layout and to the tokens stored in preferences.
	 */
	private static int RECENT_COLOR_BUTTON_MAX = 7;
	private int[] mColorTableSet = null;
	/**
	 * The color given to the constructor as is, shown in the "current" preview half.
	 */
	private final int mOldColor;

	public interface ColorPickerGradientChangedListener {
		public void onColorChanged(int color);
	}
	public SpenColorGradationPopup(Context context, int color) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mColorGradationContext = context;
		// The recent-color list is kept in a preferences file named after the package, so every
		// picker in the app shares it.
		mSharedPreferences = context.getSharedPreferences(context.getPackageName() + RECENT_COLORS, Context.MODE_PRIVATE);
		mUtilImage = new SPenUtilImage(context, "", 1.0f);
		mUtilText = new SPenUtilText(context);
		mUtilLayout = new SpenUtilLayout(context);
		// The alpha byte is forced to opaque, so 0x00ff0000 becomes 0xffff0000, while mOldColor
		// keeps the value passed in.
		mCurrentColor = 0xff000000 | color;
		mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
		mOldColor = color;
		mCurrentOrientation = context.getResources().getConfiguration().orientation;

		PORTRAIT_POINT_SIZE_DP = mUtilLayout.getInteger("color_picker_popup_point_circle_size");
		THUMB_SEEK_SIZE = mUtilLayout.getInteger("color_picker_popup_seekbar_thumb_size");
		SEEKBAR_OFFSET = mUtilLayout.getDimensionPixelSize("color_picker_popup_seekbar_offset");
		TRACK_SEEK_HEIHT = mUtilLayout.getDimensionPixelSize("color_picker_popup_seekbar_track_height");
		PORTRAIT_WHEEL_SIZE = mUtilLayout.getDimensionPixelSize("color_picker_popup_wheel_size");
		PORTRAIT_POINT_SIZE = mUtilLayout.getDimensionPixelSize("color_picker_popup_point_size_v41");
		COLOR_FOCUS_WHEEL_THICKNESS = mUtilLayout.getDimensionPixelSize("color_picker_popup_color_focus_wheel_thickness");
		DONE_BUTTON_PADDING = mUtilLayout.getDimensionPixelSize("common_done_button_padding");
		SCROLL_VIEW_MARGIN_TOP = mUtilLayout.getDimensionPixelSize("color_picker_popup_scroll_view_margin_top");
		CONTENT_POINT_SIZE = mUtilLayout.getDimensionPixelSize("color_picker_popup_content_point_size_v41_2");

		// Example: a wheel of 220 px gives mRadius 110, and with CONTENT_POINT_SIZE 20 the cursor
		// circle has radius 110 - 10 = 100.
		mRadius = PORTRAIT_WHEEL_SIZE / 2;
		ORBITAL_RADIUS = mRadius - (CONTENT_POINT_SIZE / 2);
		// initView builds mParentlayout and the seek-bar gradient, which setContentView and
		// setColorForGradient below depend on. The seek-bar listener is attached last, so the
		// setProgress inside setColorForGradient does not yet call back.
		initView();
		setContentView(mParentlayout);
		setColorForGradient(color);
		setListener();
	}

	@SuppressLint("InlinedApi")
	public void show(View parent) {
		InputMethodManager imm =
				(InputMethodManager)mColorGradationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow returns true only when a keyboard was actually hidden, and that
		// result decides whether dismiss() shows one again.
		mIsSoftInputShow = imm.hideSoftInputFromWindow(parent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		show();
		// Orientation changes are detected through layout changes of the parent, until close().
		mShowParent = parent;
		parent.addOnLayoutChangeListener(mLayoutChangeListener);
	}

	/**
	 * Splits the color into mHsv and moves the seek bar to its value, e.g. 0xff808080 gives V ≈
	 * 0.502 and progress 128. The right end of the bar gradient is drawn at full value, so the bar
	 * always runs from black to the brightest version of the hue and saturation. Last, the wheel
	 * cursor moves to the new hue and saturation.
	 */
	private void setColorForGradient(int color) {
		Color.colorToHSV(color, mHsv);
		mColorSeekBar.setProgress((int) (mHsv[2] * 255));
		int colorIgnoreV = Color.HSVToColor(new float[] { mHsv[0], mHsv[1], 1 });
		mColors[1] = colorIgnoreV;

		progressDrawable.setColors(mColors);
		mColorSeekBar.setProgressDrawable(progressDrawable);

		mGradientView.updateCursorPosition();
	}

	private void setListener() {
		if (doneTextView != null) {
			doneTextView.setOnClickListener(mDoneButtonClickListener);
		}
		if (mColorSeekBar != null) {
			mColorSeekBar.setOnSeekBarChangeListener(mOnColorSeekBarChangeListener);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initView() {
		// The layout's first child is the dialog body. Its children are read by index: 0 title
		// bar, 1 preview, 2 wheel area, 3 seek bar, 4 recent colors, and the code below and the
		// init methods rely on that order.
		ViewGroup totalLayoutContainer = (ViewGroup) mUtilLayout.getLayout(COLOR_PICKER_LAYOUT_VERSION);
		totalLayout = (ViewGroup) totalLayoutContainer.getChildAt(0);
		totalLayout.setBackground(mUtilImage.setDrawableImg(colorPickerBg));

		// Hides the background container from accessibility; a no-break space is used as its
		// description where that API is missing.
		if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
			totalLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		} else {
			totalLayout.setContentDescription("\u00a0");
		}

		// The body is wrapped in horizontal and vertical scroll views so it can still be reached
		// when the screen is too small for it.
		HorizontalScrollView scrollViewL = new HorizontalScrollView(mColorGradationContext);
		scrollViewL.addView(totalLayoutContainer);

		ScrollView scrollView = new ScrollView(mColorGradationContext);
		scrollView.addView(scrollViewL);

		RelativeLayout.LayoutParams scrollViewParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Landscape centers the panel; portrait pins it near the top with SCROLL_VIEW_MARGIN_TOP
		// and centers it only horizontally.
		if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			scrollViewParams.setMargins(0, SCROLL_VIEW_MARGIN_TOP, 0, 0);
			scrollViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		scrollViewParams.alignWithParent = true;
		scrollView.setLayoutParams(scrollViewParams);

		mParentlayout = new RelativeLayout(mColorGradationContext);
		// Semi-transparent black (alpha 76 of 255) that dims the screen behind the panel.
		mParentlayout.setBackgroundColor(Color.argb(76, 0, 0, 0));
		mParentlayout.addView(scrollView);

		RelativeLayout titlebarlayout = (RelativeLayout) totalLayout.getChildAt(0);
		TextView titleTextView = (TextView) titlebarlayout.getChildAt(0);
		titleTextView.setText(mUtilText.setString("string_color_picker_tts"));
		try {
			// Reads the current system font path through a Typeface method that may not exist, and
			// keeps only the last path segment. Monotype, default or empty selects a font file
			// from the system fonts folder, while any other font uses Typeface.DEFAULT. A missing
			// method or a failed call is only logged, and the title keeps its layout font.
			String selectedFont = (String) Typeface.class.getMethod("getFontPathFlipFont", Context.class, int.class).invoke(null, mColorGradationContext, 1);
			String[] temp = selectedFont.split("/");
			if (temp != null) {
				if (temp.length - 1 > 0) {
					selectedFont = temp[temp.length - 1];
				}
			}
			if ("monotype".equalsIgnoreCase(selectedFont) || "default".equalsIgnoreCase(selectedFont) || "".equals(selectedFont)) {
				titleTextView.setTypeface(Typeface.createFromFile("/system/fonts/SECRobotoLight-Bold.ttf"));
			} else {
				titleTextView.setTypeface(Typeface.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}

		doneTextView = (TextView) titlebarlayout.getChildAt(1);
		doneTextView.setFocusable(true);
		doneTextView.setText(mUtilText.setString("string_done").toUpperCase());
		doneTextView.setContentDescription(
				mUtilText.setString("string_done") + " " + mUtilText.setString("string_button"));
		// The button background from the observer is added only from Lollipop on.
		if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
			mSpenSettingObserver.addButtonBackground(doneTextView, showActionTextPath,
					Color.BLACK, Color.argb(0x3d, 0, 0, 0), DONE_BUTTON_PADDING);
		}

		RelativeLayout mColorPreviewLayout = (RelativeLayout) totalLayout.getChildAt(1);
		// Landscape uses the preview background image, and portrait uses a flat light gray.
		if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mColorPreviewLayout.setBackground(mUtilImage.setDrawableImg(colorPickerPreviewBg));
		} else {
			mColorPreviewLayout.setBackgroundColor(0xfff0f0f0);
		}
		LinearLayout layoutOldNew = (LinearLayout) mColorPreviewLayout.getChildAt(0);
		mCurrentColorTextView = (TextView) mColorPreviewLayout.getChildAt(1);
		mCurrentColorTextView.setText(mUtilText.setString("string_color_current"));
		mNewColorTextView = (TextView) mColorPreviewLayout.getChildAt(2);
		mNewColorTextView.setText(mUtilText.setString("string_color_new"));
		View oldColorView = layoutOldNew.getChildAt(0);
		oldColorView.setBackgroundColor(mOldColor);
		pickedColorView = layoutOldNew.getChildAt(1);
		pickedColorView.setBackgroundColor(mCurrentColor);

		RelativeLayout layoutColorPicker = (RelativeLayout) totalLayout.getChildAt(2);
		pickerRound = (RelativeLayout) layoutColorPicker.getChildAt(0);
		pickerRound.setSoundEffectsEnabled(true);
		pickerRound.setContentDescription(
				mUtilText.setString("string_select_color") + " " + mUtilText.setString("string_color_tap_to_apply"));
		// The wheel view is added after the layout's own children, so child 0 of pickerRound is
		// still the layout's frame.
		mGradientView = new GradientView(mColorGradationContext);
		pickerRound.addView(mGradientView);

		FrameLayout winframe = (FrameLayout) pickerRound.getChildAt(0);
		// Forces left-to-right on the wheel frame so that hue angles do not mirror in RTL locales.
		if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			winframe.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		initColorSeekBar();
		initColorPalette();
	}

	private void initColorSeekBar() {
		ViewGroup seekBarLayout = (ViewGroup) totalLayout.getChildAt(3);
		mColorSeekBar = (SeekBar) seekBarLayout.getChildAt(0);

		if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
			Method m;
			try {
				// Calls setSplitTrack(false) through reflection so the track is drawn under the
				// thumb without a gap. Any failure is only logged.
				m = AbsSeekBar.class.getMethod("setSplitTrack", new Class[]{boolean.class});
				try {
					m.invoke(mColorSeekBar, new Object[]{false});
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
		}

		// Index 0 stays black and index 1 is replaced by the chosen hue at full value, giving the
		// brightness scale shown on the track.
		mColors = new int[] {Color.BLACK, Color.WHITE};
		progressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mColors);
		progressDrawable.setCornerRadius(TRACK_SEEK_HEIHT);
		progressDrawable.setStroke(1, 0xff8d8d8d);
		mColorSeekBar.setBackground(null);
		mColorSeekBar.setProgressDrawable(progressDrawable);
		mColorSeekBar.setThumb(mUtilImage.setDrawableImg(thumbColorSeekbar, THUMB_SEEK_SIZE, THUMB_SEEK_SIZE));
		mColorSeekBar.setThumbOffset(SEEKBAR_OFFSET);
		// The seek bar ignores direct touch; its progress changes only through code, such as a
		// wheel touch or a recent-color pick.
		mColorSeekBar.setOnTouchListener(mColorSeekBarOnTouchListener);
	}

	private void initColorPalette() {
		// Null when nothing has been saved yet; the recent-color row is then hidden and
		// mColorButtons stays null.
		mColorTableSet = loadRecentColors();
		mRecentColorLayout = (RelativeLayout) totalLayout.getChildAt(4);
		mColorFocusedCursor = new View(mColorGradationContext);
		// The focus highlight is sized from the first color button plus
		// COLOR_FOCUS_WHEEL_THICKNESS on each side, and it is added as the last child so it draws
		// above the buttons.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				mRecentColorLayout.getChildAt(1).getLayoutParams().width + (COLOR_FOCUS_WHEEL_THICKNESS * 2),
				mRecentColorLayout.getChildAt(1).getLayoutParams().height + (COLOR_FOCUS_WHEEL_THICKNESS * 2));
		mColorFocusedCursor.setLayoutParams(layoutParams);
		mColorFocusedCursor.setBackground(mUtilImage.setDrawableImg(colorFocusStringPath));
		mColorFocusedCursor.setVisibility(View.GONE);
		mRecentColorLayout.addView(mColorFocusedCursor);

		((TextView) mRecentColorLayout.getChildAt(0)).setText(mUtilText.setString("string_recent_color"));
		if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
			((TextView) mRecentColorLayout.getChildAt(0)).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		} else {
			((TextView) mRecentColorLayout.getChildAt(0)).setContentDescription("\u00a0");
		}

		if (mColorTableSet != null) {
			mRecentColorLayout.setVisibility(View.VISIBLE);
			mColorButtons = new ImageView[RECENT_COLOR_BUTTON_MAX];
			for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i ++) {
				// Child 0 is the label, so buttons start at child 1.
				ImageView colorButton = (ImageView) mRecentColorLayout.getChildAt(i + 1);
				GradientDrawable mGradient = null;
				// After KitKat the circle is wrapped in a ripple, and its first layer is the
				// GradientDrawable that is tinted. Before that, the circle itself is the
				// background.
				if (SDK_VERSION > Build.VERSION_CODES.KITKAT) {
					colorButton.setBackground(new RippleDrawable(
							mUtilImage.getColorStateList(Color.argb(0x3d, 0, 0, 0)),
							mUtilImage.setDrawableImg("color_circle_shape"), null));
					mGradient = (GradientDrawable) ((RippleDrawable) colorButton.getBackground()).getDrawable(0);
				} else {
					colorButton.setBackground(mUtilImage.setDrawableImg("color_circle_shape"));
					mGradient = (GradientDrawable) colorButton.getBackground();
				}
				// A stored 0 marks an empty slot: it is drawn in DEFAULT_COLOR, cannot be clicked
				// or focused, and is hidden from accessibility.
				if (mColorTableSet[i] != 0) {
					mGradient.setColor(mColorTableSet[i]);
					colorButton.setOnClickListener(mRecentColorClickListener);
					colorButton.setFocusable(true);
					colorButton.setOnFocusChangeListener(mColorFocusChangeListener);
					colorButton.setContentDescription(
							mUtilText.setString("string_color") + " " + mUtilText.setString("string_color_tap_to_apply"));
				} else {
					mGradient.setColor(DEFAULT_COLOR);
					colorButton.setEnabled(false);
					colorButton.setFocusable(false);
					if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
						colorButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					} else {
						colorButton.setContentDescription("\u00a0");
					}
				}
				mColorButtons[i] = colorButton;
			}
		} else {
			mRecentColorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the index of the recent-color button that has focus, or -1 when the row is absent or
	 * none is focused. The rebuild on orientation change uses it to restore focus.
	 */
	private int getFocusedRecentColorIndex() {
		int index = -1;

		for (int i = 0; mColorButtons != null && i < mColorButtons.length; ++i) {
			final ImageView button = mColorButtons[i];

			if (button != null) {
				if (button.hasFocus()) {
					index = i;
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Runs its body once, since the guard fails after mUtilImage is set to null. It detaches the
	 * parent layout listener, drops the listeners and views and unbinds their drawables. The
	 * GradientView touch handler and the layout listener check mColorGradationContext, so they
	 * stop acting after this.
	 */
	protected void close() {
		Log.d(TAG, "Color gradient picker close!");
		if (mUtilImage != null) {
			mColorGradationContext = null;
			if (mShowParent != null) {
				mShowParent.removeOnLayoutChangeListener(mLayoutChangeListener);
				mShowParent = null;
			}
			if (mSpenSettingObserver != null) {
				mSpenSettingObserver.close();
				mSpenSettingObserver = null;
			}
			if (mColorFocusChangeListener != null) {
				mColorFocusChangeListener = null;
			}
			if (mDoneButtonClickListener != null) {
				mDoneButtonClickListener = null;
			}
			if (mColorPickerGradientChangedListener != null) {
				mColorPickerGradientChangedListener = null;
			}
			if (mRecentColorClickListener != null) {
				mRecentColorClickListener = null;
			}
			if (mColorSeekBarOnTouchListener != null) {
				mColorSeekBarOnTouchListener = null;
			}
			if (mOnColorSeekBarChangeListener != null) {
				mOnColorSeekBarChangeListener = null;
			}

			mUtilImage.unbindDrawables(pickedColorView);
			pickedColorView = null;
			mUtilImage.unbindDrawables(doneTextView);
			doneTextView = null;
			mUtilImage.unbindDrawables(mRecentColorLayout);
			mRecentColorLayout = null;
			mUtilImage.unbindDrawables(pickerRound);
			pickerRound = null;
			mUtilImage.unbindDrawables(totalLayout);
			totalLayout = null;
			mUtilImage.unbindDrawables(mParentlayout);
			mParentlayout = null;

			if (mGradientView != null) {
				mGradientView.close();
				mGradientView = null;
			}
			if (mColorButtons != null) {
				for (int i = 0; i < mColorButtons.length; i ++) {
					mUtilImage.unbindDrawables(mColorButtons[i]);
					mColorButtons[i] = null;
				}
				mColorButtons = null;
			}
			progressDrawable = null;
			mColorFocusedCursor = null;
			mColors = null;
			mHsv = null;
			mColorTableSet = null;
			mUtilLayout = null;
			mUtilText = null;
			mUtilImage = null;
		}
	}

	/**
	 * On each layout of the parent it compares the current orientation with the saved one, and
	 * only on a change rebuilds the whole view tree for the new orientation.
	 */
	private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
								   int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (mColorGradationContext != null) {
				int orientation =
						mColorGradationContext.getResources().getConfiguration().orientation;
				if (orientation != mCurrentOrientation) {
					mCurrentOrientation = orientation;
					if (mParentlayout != null) {
						// Focus must be read before removeAllViews, because after that the old
						// views are gone and initView replaces the fields.
						boolean isTextFocus = doneTextView.isFocused();
						int colorBtnFocused = getFocusedRecentColorIndex();
						mParentlayout.removeAllViews();
						initView();
						setContentView(mParentlayout);
						// The new views need their listeners again. With the seek-bar listener now
						// attached, the setProgress in setColorForGradient also runs
						// onProgressChanged. That recomputes mCurrentColor with its value rounded
						// down to a step of 1/255.
						setListener();
						setColorForGradient(mCurrentColor);
						if (isTextFocus) {
							doneTextView.requestFocus();
						}
						// Only one focus is restored: the Done button takes priority over a
						// recent-color button.
						if (!isTextFocus && colorBtnFocused != -1) {
							mColorButtons[colorBtnFocused].requestFocus();
						}
					}
				}
			}
		}
	};

	/**
	 * Draws the color wheel: a hue disc of radius mRadius, a white-to-transparent radial overlay
	 * of radius ORBITAL_RADIUS that fades saturation toward the center, and a cursor bitmap.
	 * Touches write hue and saturation into mHsv.
	 */
	public class GradientView extends View {
		private float mCurX;
		private float mCurY;
		private Paint mCursorPaint;
		private int[] mHueColors;
		private Paint mHuePaint;
		private Paint mSaturationPaint;
		private Bitmap mCursorBitmap;

		public GradientView(Context context) {
			super(context);
			mCursorPaint = new Paint();
			mHueColors = new int[] {
					Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
					Color.GREEN, Color.YELLOW, Color.RED
			};
			// Sweep gradients run clockwise on screen from 3 o'clock, so listing the hues
			// backwards puts HSV hue counter-clockwise from the right. This is the mapping used by
			// updateCursorPosition and onTouchEvent.
			Shader hueShader = new SweepGradient(mRadius, mRadius, mHueColors, null);
			mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mHuePaint.setShader(hueShader);
			mHuePaint.setStyle(Paint.Style.FILL);
			Shader saturationShader =
					new RadialGradient(mRadius, mRadius, ORBITAL_RADIUS, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
			mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mSaturationPaint.setShader(saturationShader);
			mCursorBitmap =
					((BitmapDrawable) mUtilImage.setDrawableImg(pointCircle, PORTRAIT_POINT_SIZE_DP, PORTRAIT_POINT_SIZE_DP)).getBitmap();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mRadius * 2, mRadius * 2);
			setLayoutParams(layoutParams);
		}

		public void close() {
			mCursorPaint = null;
			mHueColors = null;
			mHuePaint = null;
			mSaturationPaint = null;
			mUtilImage.unbindDrawables(this);

			if (mCursorBitmap != null) {
				mCursorBitmap.recycle();
				mCursorBitmap = null;
			}
		}

		/**
		 * Converts hue and saturation to a point: the hue angle is taken counter-clockwise from
		 * the right, and the distance is saturation times ORBITAL_RADIUS. Example: mRadius 110,
		 * ORBITAL_RADIUS 100, hue 90 and saturation 0.5 give distance 50 and the point (110, 60),
		 * straight above the center. The y term is subtracted because screen y grows downward.
		 */
		protected void updateCursorPosition() {
			float distance = ORBITAL_RADIUS * mHsv[1];
			double angle = mHsv[0] * Math.PI / 180;
			mCurX = (int) (mRadius + distance * (Math.cos(angle)));
			mCurY = (int) (mRadius - distance * (Math.sin(angle)));
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawCircle(mRadius, mRadius, mRadius, mHuePaint);
			canvas.drawCircle(mRadius, mRadius, ORBITAL_RADIUS, mSaturationPaint);
			// The bitmap is placed so that its center, at half of PORTRAIT_POINT_SIZE, lies on the
			// cursor point.
			canvas.drawBitmap(mCursorBitmap, mCurX - (PORTRAIT_POINT_SIZE / 2), mCurY - (PORTRAIT_POINT_SIZE / 2), mCursorPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// After close() the view consumes touches without touching the released state.
			if (mColorGradationContext == null) {
				return true;
			}
			mCurX = event.getX();
			mCurY =  event.getY();
			float distance = (float) Math.sqrt(Math.pow((mCurX - mRadius), 2) + Math.pow((mCurY - mRadius), 2));
			// A press starting outside the disc is not consumed, so this gesture does not reach
			// the wheel.
			if (event.getAction() == MotionEvent.ACTION_DOWN && distance > mRadius) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (getParent() != null) {
					// Keeps the surrounding scroll views from taking over a drag on the wheel.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A new press resets brightness to full, so the picked hue is seen at full value;
				// the seek bar follows at 255.
				mHsv[2] = 1;
				mColorSeekBar.setProgress(255);
			}
			// Keep the cursor inside the saturation circle.
			if (distance > ORBITAL_RADIUS) {
				// Scales the touch vector down to length ORBITAL_RADIUS along the same direction.
				mCurX = mRadius + ORBITAL_RADIUS * (event.getX() - mRadius) / distance;
				mCurY = mRadius + ORBITAL_RADIUS * (event.getY() - mRadius) / distance;
			}
			// Inverse of updateCursorPosition: atan2 of (dy, -dx) plus 180 gives degrees
			// counter-clockwise from the right. Example: a touch 50 px straight above the center
			// has dy = -50 and dx = 0, giving -90 + 180 = 90. A touch to the right gives 180 + 180
			// = 360, which HSV treats as red.
			mHsv[0] = (float) (Math.atan2(mCurY - mRadius, mRadius - mCurX) * 180 / Math.PI) + 180;
			mHsv[1] = distance / ORBITAL_RADIUS;
			mCurrentColor = Color.HSVToColor(mHsv);
			mColors[1] = mCurrentColor;
			progressDrawable.setColors(mColors);
			mColorSeekBar.setProgressDrawable(progressDrawable);
			pickedColorView.setBackgroundColor(mCurrentColor);
			pickedColorView.invalidate();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pickerRound.playSoundEffect(SoundEffectConstants.CLICK);
			}
			invalidate();
			return true;
		}
	}

	public void setColorPickerGradientChangeListener(
			ColorPickerGradientChangedListener listener) {
		this.mColorPickerGradientChangedListener = listener;
	}

	/**
	 * Moves mCurrentColor to the front of the list. If it is found at index k within the first six
	 * slots, slots 0..k-1 shift right by one and overwrite it. Otherwise k is 6, so the last color
	 * is dropped. Example: [A,B,C,D,E,F,G] with C becomes [C,A,B,D,E,F,G], and with a new X
	 * becomes [X,A,B,C,D,E,F]. Without a stored list, a list of seven zeros is started.
	 */
	private void saveRecentColors() {
		if (mColorTableSet != null) {
			int order = 0;
			for (order = 0; order < RECENT_COLOR_BUTTON_MAX - 1; order ++) {
				if (mCurrentColor == mColorTableSet[order]) {
					break;
				}
			}
			for (int i = order; i > 0; i --) {
				mColorTableSet[i] = mColorTableSet[i - 1];
			}
		} else {
			mColorTableSet = new int[RECENT_COLOR_BUTTON_MAX];
			Arrays.fill(mColorTableSet, 0);
		}
		mColorTableSet[0] = mCurrentColor;
		// Stored as seven signed decimal ints separated by spaces, which is the format
		// loadRecentColors splits on.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i ++) {
			buffer.append(mColorTableSet[i]).append(" ");
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(RECENT_COLORS, buffer.toString());
		editor.commit();
	}

	/**
	 * Parses the first RECENT_COLOR_BUTTON_MAX space-separated tokens as ints, or returns null
	 * when nothing is stored.
	 */
	private int[] loadRecentColors() {
		if (mSharedPreferences.contains(RECENT_COLORS)) {
			String[] token = mSharedPreferences.getString(RECENT_COLORS, "").split(" ");
			int[] recentColorList = new int[RECENT_COLOR_BUTTON_MAX];
			for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i ++) {
				recentColorList[i] = Integer.parseInt(token[i]);
			}
			return recentColorList;
		}
		return null;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mIsSoftInputShow) {
			try {
				InputMethodManager imm =
						(InputMethodManager) mColorGradationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInputUnchecked(0, null);
				mIsSoftInputShow = false;
			} catch (NoSuchMethodError ex) {
				ex.printStackTrace();
			}
		}
		close();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		close();
	}
}
