// Stand-in for the HTC Common Control SDK: HtcFooterTextButton, a footer button that can be highlighted.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HtcFooterTextButton extends HtcFooterButton {
    private boolean mColorOn;

    public HtcFooterTextButton(Context context) {
        super(context);
    }

    public HtcFooterTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcFooterTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColorOn(boolean on) {
        mColorOn = on;
    }
}
