/*
 * Radio button subclass that adds no behaviour; its constructors forward to the superclass, so it
 * can be used from code and from layout XML.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcRadioButton;

public class VHRadioButton extends HtcRadioButton {
    public VHRadioButton(Context context) {
        super(context);
    }

    public VHRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VHRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
