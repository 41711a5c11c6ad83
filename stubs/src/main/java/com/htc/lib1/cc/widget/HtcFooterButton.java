// Stand-in for the HTC Common Control SDK: HtcFooterButton, a text button for an HtcFooter.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class HtcFooterButton extends Button {

    public HtcFooterButton(Context context) {
        this(context, null);
    }

    public HtcFooterButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonBarButtonStyle);
    }

    public HtcFooterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
    }
}
