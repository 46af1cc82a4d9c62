/*
 * Shows a popup list of font names, each row drawn in the typeface that SpenFont returns for its
 * position. The constructor builds a full-size ListView inside a FrameLayout, attaches the inner
 * adapter, picks the divider by SDK level and sizes the window. show(parent, name) records the row
 * to highlight, scrolls to it and opens the popup. A tap passes the position to the listener and
 * dismisses, and dismiss() always runs close(), which clears references and empties the item list.
 * After that, show() has no effect.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SpenFont;

import java.util.ArrayList;
import java.util.List;

class SPenDropdownFontName extends SPenDropdownView implements AdapterView.OnItemClickListener {
    public interface NameDropdownSelectListner {
        public void onSelectItem(int position);
    }

    /**
     * The adapter turns each name into a single-line TextView from the platform spinner item
     * layout, reusing convertView when one is given. Text size and both side paddings equal
     * FONT_SIZE in pixels. For example, a 20px dimension gives 20px text with 20px padding on the
     * left and right, and LIST_ITEM_HEIGHT sets the minimum row height.
     */
    private class ListAdapter extends ArrayAdapter<String> {
        List<String> items = new ArrayList<String>();
        Context context;

        public ListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);

            items = objects;
            this.context = context;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(context);
                convertView = li.inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setText(items.get(position));
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setPadding((int) FONT_SIZE, 0, (int) FONT_SIZE, 0);
            tv.setMinimumHeight(LIST_ITEM_HEIGHT);

            // The typeface is chosen by position, so row i uses SpenFont typeface i. For each name
            // to appear in its own font, the order of the item list has to follow SpenFont's
            // indexing.
            tv.setTypeface(SpenFont.getTypeFace(position));

            // The pressed/focused selector background is set only when the SDK is exactly KITKAT
            // and the accessibility manager is either null or disabled. Under any other condition
            // the inflated layout keeps its own background.
            if (mSdkVersion == Build.VERSION_CODES.KITKAT) {
                if (mAccessibilityManager == null || !mAccessibilityManager.isEnabled()) {
                    convertView.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
                }
            }
            return convertView;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(context);
                convertView = li.inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setText(items.get(position));
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setPadding((int) FONT_SIZE, 0, (int) FONT_SIZE, 0);
            tv.setMinimumHeight(LIST_ITEM_HEIGHT);

            // getView, unlike getDropDownView, colours the row that show() recorded. When
            // mSelectedIndex is -1, no position matches and every row stays black.
            if (mSelectedIndex == position) {
                tv.setTextColor(SELECTED_ICON_COLOR);
            } else {
                tv.setTextColor(Color.BLACK);
            }

            tv.setTypeface(SpenFont.getTypeFace(position));

            if (mSdkVersion == Build.VERSION_CODES.KITKAT) {
                if (mAccessibilityManager == null || !mAccessibilityManager.isEnabled()) {
                    convertView.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
                }
            }
            return convertView;
        }
    }

    protected final static String mDefaultPath = "";

    private static final String mDropdownNormalPath = "";
    private static final String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";
    private static final String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";

    /**
     * This is a pixel dimension read once in the constructor. It serves as both the text size and
     * the horizontal padding of each row.
     */
    private final float FONT_SIZE;
    private static int SELECTED_ICON_COLOR = 0xFFFE4702;

    private ArrayList<String> mItemList = null;
    private View root = null;
    private FrameLayout mDropdownLayout = null;
    private ListView mListView = null;
    private ArrayAdapter<String> mAdapter = null;
    private NameDropdownSelectListner mListener = null;

    /**
     * The value is -1 before show() runs, and also whenever the requested name is missing from the
     * list.
     */
    private int mSelectedIndex = -1;
    private final int LIST_ITEM_HEIGHT;
    private AccessibilityManager mAccessibilityManager = null;

    public SPenDropdownFontName(View anchor, ArrayList<String> itemList, int width, int height, Rect moveableRect) {
        super(anchor, width, height, moveableRect);

        mItemList = itemList;
        // This can be null. The adapter tests for null before calling isEnabled().
        mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        FONT_SIZE = mUtilLayout.getDimensionPixelSize("text_dropdown_font_size");
        mDropdownLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams dropdownLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mDropdownLayout.setLayoutParams(dropdownLayoutParam);

        mListView = new ListView(mContext);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mDropdownLayout.addView(mListView);
        root = mDropdownLayout;
        setContentView(root);

        mAdapter = new ListAdapter(mContext, android.R.layout.simple_list_item_1, mItemList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // On KITKAT and older SDKs the list gets an image divider one pixel high. On newer SDKs it
        // has no divider at all.
        if (mSdkVersion <= Build.VERSION_CODES.KITKAT) {
            mListView.setDivider(mUtilImage.setDrawableImg("tw_list_divider_holo_light"));
            mListView.setDividerHeight(1);
        } else {
            mListView.setDivider(null);
        }

        window.setWidth(width);
        window.setHeight(height);
    }

    public void show(View parent, String setItem) {
        // This check fails after dismiss(), because close() has cleared mItemList. A dismissed
        // instance therefore cannot be reopened.
        if (mItemList != null) {
            int index = mItemList.indexOf(setItem);
            if (index != -1) {
                mListView.setSelection(index);
            }
            // The value is stored even when it is -1. As a result, showing a name that is not in
            // the list removes any earlier highlight.
            mSelectedIndex = index;

            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            super.show(parent);
        }
    }

    public void changeOrientation(Configuration config) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is reported before dismiss(), because close() clears mListener afterwards.
        if (mListener != null) {
            mListener.onSelectItem(position);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        close();
    }

    @Override
    protected void close() {
        // Once this runs, every view and adapter reference is null. The popup has to be built
        // again with a new instance.
        root = null;
        mAdapter = null;

        mDropdownLayout = null;
        mListView = null;
        mListener = null;
        mAccessibilityManager = null;
        // clear() acts on the caller's own list object, because the constructor stored the
        // reference without copying it.
        if (mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }
        super.close();
    }

    public void setOnItemSelectListner(NameDropdownSelectListner listner) {
        mListener = listner;

    }
}
