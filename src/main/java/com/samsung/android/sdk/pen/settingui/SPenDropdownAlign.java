/*
 * Shows a popup list of text-alignment choices anchored to a view. The constructor builds a
 * horizontally centered, single-column GridView inside a RelativeLayout, attaches an alignment
 * adapter and sizes the popup window. show(parent, item) scrolls to that item's position in the
 * supplied list and opens the popup, and a tap reports the position to the registered listener and
 * then dismisses. Dismissing also runs close(), which drops the views, empties the item list and
 * closes the adapter, so a later show() on the same instance does nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class SPenDropdownAlign extends SPenDropdownView implements AdapterView.OnItemClickListener {
    public interface TextDropdownSelectListner {
        public void onSelectItem(int position);
    }

    private View root = null;
    private GridView mGridView = null;
    private ArrayList<String> mItemList = null;

    private SpenDropdownAlignListAdapter mTextAlignImageAdapter = null;
    /**
     * This field is static, so each construction overwrites the one value shared by all instances.
     * It is read from a dimension resource and used as the grid's fixed width.
     */
    private static int LIST_WIDTH = 0;
    private TextDropdownSelectListner mListener = null;

    public SPenDropdownAlign(View anchor, ArrayList<String> itemList, int width, int height, String align, Rect moveableRect) {
        super(anchor, width, height, moveableRect);
        LIST_WIDTH = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_width");

        mItemList = itemList;
        RelativeLayout dropdownLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams dropdownLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dropdownLayout.setLayoutParams(dropdownLayoutParam);

        mGridView = new GridView(mContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LIST_WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGridView.setLayoutParams(param);
        mGridView.setNumColumns(1);
        dropdownLayout.addView(mGridView);

        root = dropdownLayout;
        setContentView(root);

        // The adapter receives the current align value rather than mItemList. mItemList serves
        // only for the position lookup in show().
        mTextAlignImageAdapter = new SpenDropdownAlignListAdapter(mContext, "", align);
        mGridView.setAdapter(mTextAlignImageAdapter);
        mGridView.setOnItemClickListener(this);

        window.setWidth(width);
        window.setHeight(height);
    }

    public void show(View parent, String setItem) {
        // close() sets mItemList to null, so once dismissed this guard turns show() into a no-op.
        if (mItemList != null) {
            // indexOf compares with equals. A setItem absent from the list gives -1, and the grid
            // then keeps its current scroll position.
            int index = mItemList.indexOf(setItem);
            if (index != -1) {
                mGridView.setSelection(index);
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
        // The listener is notified before dismiss(), because close() sets mListener to null.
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
        mGridView = null;

        mListener = null;

        // mItemList is the very list object the caller passed to the constructor, so clear()
        // empties the caller's list as well.
        if (mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }
        if (mTextAlignImageAdapter != null) {
            mTextAlignImageAdapter.close();
            mTextAlignImageAdapter = null;
        }
        super.close();
    }

    public void setOnItemSelectListner(TextDropdownSelectListner listner) {
        mListener = listner;
    }
}
