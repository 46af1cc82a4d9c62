/*
 * Supplies the alignment dropdown's three rows to a list view. Each row is a new icon view whose
 * image is the drawable named after the alignment, tinted by whether that alignment equals the one
 * given to the constructor. The resource helpers are created once in the constructor and cleared
 * by close. getView needs them, so close must come after the last row is drawn.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The rows of the alignment dropdown: left, centre and right (the order of the caller's item
 * list), each an icon, the current alignment drawn in the selection colour.
 */
class SpenDropdownAlignListAdapter extends BaseAdapter {
    /**
     * Each name serves twice: as the suffix of the drawable "text_align_<name>" and as the value
     * compared, ignoring case, with the current alignment. Position i of the list is index i here.
     */
    private static final String[] ALIGNS = { "left", "center", "right" };
    /**
     * ARGB colours with full alpha. With SRC_ATOP the icon keeps its shape and takes this colour.
     */
    private static final int SELECTED_ICON_COLOR = 0xFFFE4702;
    private static final int ICON_COLOR = 0xFF424242;

    private Context mContext;
    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mUtilLayout;
    private final String mAlign;

    public SpenDropdownAlignListAdapter(Context context, String customImagePath, String align) {
        mContext = context;
        mUtilImage = new SPenUtilImage(context, customImagePath, 1.0f);
        mUtilLayout = new SpenUtilLayout(context);
        mAlign = align;
    }

    @Override
    public int getCount() {
        return ALIGNS.length;
    }

    @Override
    public Object getItem(int position) {
        return ALIGNS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused. Each call builds a new row, so no colour filter carries over
        // from one position to another.
        ImageView row = new ImageView(mContext);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height")));
        row.setScaleType(ImageView.ScaleType.CENTER);
        row.setImageDrawable(mUtilImage.setDrawableImg("text_align_" + ALIGNS[position]));
        // A null or unmatched align leaves every row in the normal colour, because
        // equalsIgnoreCase returns false for both.
        boolean current = ALIGNS[position].equalsIgnoreCase(mAlign);
        row.setColorFilter(current ? SELECTED_ICON_COLOR : ICON_COLOR, PorterDuff.Mode.SRC_ATOP);
        return row;
    }

    public void close() {
        mContext = null;
        mUtilImage = null;
        mUtilLayout = null;
    }
}
