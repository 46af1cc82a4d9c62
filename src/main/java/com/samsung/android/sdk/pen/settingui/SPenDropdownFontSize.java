/*
 * Shows a popup list of font sizes whose entries are numeric strings. The constructor wraps a
 * ListView in a FrameLayout, attaches an adapter that reformats each entry as an integer, sets the
 * divider by SDK level and sizes the window. show(parent, size) stores the index of the matching
 * entry, scrolls to it and opens the popup, and getView paints that row in the highlight colour. A
 * click forwards the position to the listener and then dismisses. dismiss() chains to close(),
 * which empties the item list and nulls the references.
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

import java.util.ArrayList;
import java.util.List;

class SPenDropdownFontSize extends SPenDropdownView implements AdapterView.OnItemClickListener {
    public interface SizeDropdownSelectListner {
        public void onSelectItem(int position);
    }

    /**
     * Each adapter row uses the platform spinner item layout with single-line, end-ellipsized
     * text, FONT_SIZE pixel text and a minimum height of LIST_ITEM_HEIGHT.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class ListAdapter extends ArrayAdapter<String> {
        List<String> items = new ArrayList<String>();
        Context context;

        public ListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);

            items = objects;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(context);
                convertView = li.inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // Integer.parseInt makes the displayed text the integer form of the entry, so "012"
            // shows as "12". A non-numeric entry throws NumberFormatException while the row is
            // being built.
            tv.setText(String.format("%d", Integer.parseInt(items.get(position))));
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // In drop-down rows only the left side gets FONT_SIZE padding and the right padding is
            // zero. getView pads both sides.
            tv.setPadding((int) FONT_SIZE, 0, 0, 0);
            tv.setMinimumHeight(LIST_ITEM_HEIGHT);

            // The selector background is applied solely on SDK level KITKAT, and then only when
            // accessibility is disabled or no manager was obtained.
            if (mSdkVersion == Build.VERSION_CODES.KITKAT) {
                if (mAccessibilityManager == null || !mAccessibilityManager.isEnabled()) {
                    convertView.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
                }
            }

            return convertView;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(context);
                convertView = li.inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setText(String.format("%d", Integer.parseInt(items.get(position))));
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setPadding((int) FONT_SIZE, 0, (int) FONT_SIZE, 0);
            tv.setMinimumHeight(LIST_ITEM_HEIGHT);

            // The index saved by show() picks the single row drawn in SELECTED_ICON_COLOR. If that
            // index is -1, nothing is highlighted.
            if (mSelectedIndex == position) {
                tv.setTextColor(SELECTED_ICON_COLOR);
            } else {
                tv.setTextColor(Color.BLACK);
            }

            if (mSdkVersion == Build.VERSION_CODES.KITKAT) {
                if (mAccessibilityManager == null || !mAccessibilityManager.isEnabled()) {
                    convertView.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
                }
            }

            return convertView;
        }
    }

    protected static boolean isAutoScroll = true;

    protected final static String mDefaultPath = "";

    private static final String mDropdownNormalPath = "";
    private static final String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";
    private static final String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";

    /**
     * FONT_SIZE is fixed at construction from a dimension resource in pixels. It is used as both
     * the text size and the padding.
     */
    private final float FONT_SIZE;
    private static int SELECTED_ICON_COLOR = 0xFFFE4702;

    private ArrayList<String> mItemList = null;
    private View root = null;
    private FrameLayout mDropdownLayout = null;
    private ListView mListView = null;
    private ArrayAdapter<String> mAdapter = null;
    private SizeDropdownSelectListner mListener = null;
    /**
     * This index is shared with the adapter. show() writes it and getView reads it on each bind.
     */
    private int mSelectedIndex = -1;
    private final int LIST_ITEM_HEIGHT;
    private AccessibilityManager mAccessibilityManager = null;

    public SPenDropdownFontSize(View anchor, ArrayList<String> itemList, int width, int height, Rect moveableRect) {
        super(anchor, width, height, moveableRect);

        mItemList = itemList;
        // getSystemService may return null here, which is why both adapter methods test the
        // manager for null first.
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
        // SDK levels up to KITKAT draw a one-pixel image divider between rows, and later levels
        // remove the divider.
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
        // Because close() nulls mItemList, this check blocks any show() after the popup has been
        // dismissed.
        if (mItemList != null) {
            int index = mItemList.indexOf(setItem);
            // The index is saved before the range check, so a size missing from the list sets -1
            // and clears the old highlight without scrolling.
            mSelectedIndex = index;

            if (index != -1) {
                mListView.setSelection(mSelectedIndex);
            }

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
        // The callback fires first, because dismiss() leads to close(), which discards mListener.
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
        root = null;
        mAdapter = null;

        mDropdownLayout = null;
        mListView = null;
        mListener = null;
        mAccessibilityManager = null;
        // mItemList refers to the constructor argument itself, so clear() leaves the caller
        // holding an empty list.
        if (mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }

        super.close();
    }

    public void setOnItemSelectListner(SizeDropdownSelectListner listner) {
        mListener = listner;
    }
}
