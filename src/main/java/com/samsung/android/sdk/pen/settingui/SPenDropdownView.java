package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the text dropdowns: a popup window shown below its anchor, kept inside the rect the
 * settings may move in. Any dismissal, also a tap outside, goes through dismiss().
 */
class SPenDropdownView {
    protected final Context mContext;
    protected final SpenUtilLayout mUtilLayout;
    protected final SPenUtilImage mUtilImage;
    /**
     * The SDK level is read once, when the view is made.
     */
    protected final int mSdkVersion = Build.VERSION.SDK_INT;
    protected PopupWindow window;
    private View mAnchor;
    private Rect mMoveableRect;

    SPenDropdownView(View anchor, int width, int height, Rect moveableRect) {
        mAnchor = anchor;
        mMoveableRect = moveableRect;
        mContext = anchor.getContext();
        mUtilLayout = new SpenUtilLayout(mContext);
        mUtilImage = new SPenUtilImage(mContext, "", 1.0f);
        window = new PopupWindow(width, height);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // An outside-touchable, focusable popup is dismissed by a tap outside it, which calls the
        // dismiss listener.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Routes platform dismissals through dismiss(). PopupWindow.dismiss does nothing
                // once the popup is hidden, so this cannot loop.
                dismiss();
            }
        });
    }

    protected void setContentView(View view) {
        window.setContentView(view);
    }

    /**
     * Shows the popup with its top left at the anchor's bottom left, moved back inside the
     * moveable rect (window coordinates) where it would leave it.
     */
    protected void show(View parent) {
        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1] + mAnchor.getHeight();
        // With no moveable rect, the popup sits at the anchor with no clamping.
        if (mMoveableRect != null) {
            // min keeps the right edge inside and max keeps the left edge inside, and the left
            // edge wins when the popup is wider than the rect. With a rect 0..500, a width of 200
            // and x of 400, x becomes 300.
            x = Math.max(mMoveableRect.left, Math.min(x, mMoveableRect.right - window.getWidth()));
            y = Math.max(mMoveableRect.top, Math.min(y, mMoveableRect.bottom - window.getHeight()));
        }
        // LEFT|TOP makes x,y the popup's top left in window coordinates.
        window.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
    }

    public void dismiss() {
        // window is null after close, so this then does nothing.
        if (window != null) {
            window.dismiss();
        }
    }

    protected void close() {
        if (window != null) {
            // Dropping the listener keeps a later platform dismissal from calling dismiss(). close
            // does not hide a showing popup itself.
            window.setOnDismissListener(null);
            window = null;
        }
        mAnchor = null;
        mMoveableRect = null;
    }
}
