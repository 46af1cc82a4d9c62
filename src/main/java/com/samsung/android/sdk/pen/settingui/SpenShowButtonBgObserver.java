/*
 * Styles a set of button views according to the system "show_button_background" setting and
 * restyles them whenever that setting changes. The constructor enables tracking only when the API
 * level is at least LOLLIPOP and the floating feature flag reports support; only then does it
 * create the lists and register as an observer. addButtonBackground records a view's styling
 * arguments and applies them at once, and onChange replays every recorded entry. close() unbinds
 * the tracked views, drops the lists and unregisters, after which onChange does nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.samsung.android.feature.FloatingFeature;

import java.util.ArrayList;

class SpenShowButtonBgObserver extends ContentObserver {

    private static final int mSdkVersion = Build.VERSION.SDK_INT;

    /**
     * Set only in the constructor; every other member branches on it, so when it stays false no
     * view is tracked and no observer is registered.
     */
    private boolean SHOW_BTN_BG = false; //* Show button background feature

    private final SPenUtilImage mImageUtil;
    /**
     * Five parallel lists: index i of each holds one button's arguments, and they stay aligned
     * because addButtonBackground appends to all five together.
     */
    private ArrayList<View> mViewList;
    private ArrayList<String> mImagePathList;
    private ArrayList<Integer> mOnColorList, mOffColorList;
    private ArrayList<Integer> mPaddingList;

    private ContentResolver mContentResolver;

    public SpenShowButtonBgObserver(Context context, SPenUtilImage utilImage) {
        // new Handler() binds to the constructing thread's Looper, so onChange runs on that
        // thread, and construction throws on a thread without a Looper.
        super(new Handler());
        mImageUtil = utilImage;

        if (mSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isSupport = false;
            try {
                isSupport = FloatingFeature.getInstance().getEnableStatus("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");
                if (isSupport) {
                    SHOW_BTN_BG = true;
                }
            } catch (NoClassDefFoundError e) {
                // On builds without the FloatingFeature class, the feature simply stays off.
                e.printStackTrace();
            }
        }

        if (SHOW_BTN_BG) {
            mViewList = new ArrayList<View>();
            mImagePathList = new ArrayList<String>();
            mOnColorList = new ArrayList<Integer>();
            mOffColorList = new ArrayList<Integer>();
            mPaddingList = new ArrayList<Integer>();

            mContentResolver = context.getContentResolver();
            // notifyForDescendants is false, so only this exact settings URI triggers onChange.
            mContentResolver.registerContentObserver(Settings.System.getUriFor("show_button_background"), false, this);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The lists are null when the feature is off or after close().
        if (mViewList != null) {
            for (int i = 0; i < mViewList.size(); i++) {
                setButtonBackground(mViewList.get(i),
                        mImagePathList.get(i), mOnColorList.get(i), mOffColorList.get(i), mPaddingList.get(i));
            }
        }
    }

    public void setButtonBackground(View view, String pressedPath, int onColor, int offColor, int padding) {

        if (mSdkVersion > Build.VERSION_CODES.KITKAT) { //* only for versions after API level 19
            // The setting is read fresh on each call; a missing value reads as 0, which selects
            // the off style.
            if (SHOW_BTN_BG && Settings.System.getInt(mContentResolver, "show_button_background", 0) > 0) {
                // On: ripple tinted with onColor over the image named by pressedPath. Off: a
                // ripple tinted with offColor and no content.
                view.setBackground(new RippleDrawable(
                        mImageUtil.getColorStateList(onColor),
                        mImageUtil.setDrawableImg(pressedPath),
                        null
                ));
            } else {
                view.setBackground(new RippleDrawable(mImageUtil.getColorStateList(offColor), null, null));
            }

            //* set Padding
            if (padding != 0) {
                // Only horizontal padding is set, and top and bottom are forced to 0; a padding of
                // 0 leaves the view's padding untouched.
                view.setPadding(padding, 0, padding, 0);
            }
        }
    }

    public void addButtonBackground (View view, String pressedPath, int onColor, int offColor, int padding) {
        if (SHOW_BTN_BG) {
            mViewList.add(view);
            mImagePathList.add(pressedPath);
            mOnColorList.add(onColor);
            mOffColorList.add(offColor);
            mPaddingList.add(padding);
        }
        // With the feature off the view is styled once here and never updated later.
        setButtonBackground(view, pressedPath, onColor, offColor, padding);
    }

    public void close() {
        if (SHOW_BTN_BG) {
            for (int i = 0; i < mViewList.size(); i++) {
                mImageUtil.unbindDrawables(mViewList.get(i));
            }
            mViewList.clear();
            mImagePathList.clear();
            mOnColorList.clear();
            mOffColorList.clear();
            mPaddingList.clear();

            mViewList = null;
            mImagePathList = null;
            mOnColorList = null;
            mOffColorList = null;
            mPaddingList = null;

            mContentResolver.unregisterContentObserver(this);
            mContentResolver = null;
        }
    }
}
