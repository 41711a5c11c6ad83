// Stand-in for the HTC Common Control SDK: HtcCheckBox, a check box.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

public class HtcCheckBox extends HtcCompoundButton {

    public HtcCheckBox(Context context) {
        super(context);
    }

    public HtcCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HtcCheckBox(Context context, int mode) {
        super(context);
    }

    /** Builds the button from the parts given: checked mark over the rest background, by state. */
    public void setButtonDrawables(Drawable rest, Drawable pressed, Drawable disabled, Drawable mark,
            Drawable markDisabled, boolean isAnimated) {
        StateListDrawable d = new StateListDrawable();
        if (mark != null) {
            d.addState(new int[] { android.R.attr.state_checked }, mark);
        }
        if (pressed != null) {
            d.addState(new int[] { android.R.attr.state_pressed }, pressed);
        }
        if (rest != null) {
            d.addState(new int[0], rest);
        }
        setButtonDrawable(d);
    }
}
