// Stand-in for the HTC Common Control SDK: HtcFooter, the bottom bar that lays its buttons out side by side.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class HtcFooter extends LinearLayout {
    private boolean mReverseLandscape;

    public HtcFooter(Context context) {
        this(context, null);
    }

    public HtcFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        super.addView(child, index, lp);
    }

    public void ReverseLandScapeSequence(boolean reverse) {
        mReverseLandscape = reverse;
    }
}
