// Stand-in for the HTC Common Control SDK: HtcOverlapLayout, a root layout that can leave room for the status and action bars.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HtcOverlapLayout extends FrameLayout {
    private boolean mInsetStatusBar;
    private boolean mActionBarVisible;

    public HtcOverlapLayout(Context context) {
        super(context);
    }

    public HtcOverlapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcOverlapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInsetStatusBar(boolean inset) {
        mInsetStatusBar = inset;
        setFitsSystemWindows(inset);
        requestLayout();
    }

    public void isActionBarVisible(boolean visible) {
        mActionBarVisible = visible;
    }
}
