// Stand-in for the HTC Common Control SDK: HtcIndicatorButton, an expand/collapse arrow.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HtcIndicatorButton extends ImageView {
    private boolean mExpanded;

    public HtcIndicatorButton(Context context) {
        super(context);
    }

    public HtcIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcIndicatorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        setRotation(expanded ? 180f : 0f);
    }
}
