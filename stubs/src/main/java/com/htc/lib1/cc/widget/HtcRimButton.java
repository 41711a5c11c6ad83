// Stand-in for the HTC Common Control SDK: HtcRimButton, a text button with a rim background.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcRimButton extends Button {

    public HtcRimButton(Context context) {
        super(context);
    }

    public HtcRimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcRimButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setButtonBackgroundResource(int normal, int pressed, int disabled) {
        setBackgroundResource(normal);
    }
}
