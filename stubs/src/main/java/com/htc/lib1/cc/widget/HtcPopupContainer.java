// Stand-in for the HTC Common Control SDK: HtcPopupContainer, a floating bubble that follows an anchor (e.g. a seek bar thumb).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class HtcPopupContainer extends FrameLayout {
    private final PopupWindow mPopup;
    private int mAlignType;

    public HtcPopupContainer(Context context) {
        this(context, null);
    }

    public HtcPopupContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcPopupContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPopup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setAlignType(int alignType) {
        mAlignType = alignType;
    }

    public void setContentView(View view) {
        removeAllViews();
        if (view != null) {
            addView(view);
        }
    }

    public void showAsDropDown(View anchor) {
        mPopup.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, int x, int y) {
        mPopup.showAsDropDown(anchor, x, y);
    }

    /** Moves the bubble over the anchor's progress position; shows it if asked and not shown yet. */
    public void updateLocationForAnchor(HtcProgressBar anchor, boolean show) {
        int max = Math.max(1, anchor.getMax());
        int x = anchor.getPaddingLeft() + (anchor.getWidth() - anchor.getPaddingLeft() - anchor.getPaddingRight())
                * anchor.getProgress() / max - getWidth() / 2;
        int y = -anchor.getHeight() - getHeight();
        if (mPopup.isShowing()) {
            mPopup.update(anchor, x, y, -1, -1);
        } else if (show) {
            mPopup.showAsDropDown(anchor, x, y);
        }
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
