// Stand-in for the HTC Common Control SDK: HtcCompoundButton, a two-state button.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class HtcCompoundButton extends CompoundButton {

    public HtcCompoundButton(Context context) {
        this(context, null);
    }

    public HtcCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public HtcCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnCheckedChangeListener(final HtcCompoundButton$OnCheckedChangeListener listener) {
        if (listener == null) {
            super.setOnCheckedChangeListener(null);
            return;
        }
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged((HtcCompoundButton) buttonView, isChecked);
            }
        });
    }
}
