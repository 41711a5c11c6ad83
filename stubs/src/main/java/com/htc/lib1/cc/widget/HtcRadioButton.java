// Stand-in for the HTC Common Control SDK: HtcRadioButton, a radio button.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HtcRadioButton extends RadioButton {

    public HtcRadioButton(Context context) {
        super(context);
    }

    public HtcRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
