// Stand-in for the HTC Common Control SDK: HtcProgressButton, a round button that shows progress around its icon.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HtcProgressButton extends SeekBar {
    private Drawable mBackground;

    public HtcProgressButton(Context context) {
        super(context);
    }

    public HtcProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HtcProgressButton(Context context, boolean largeIcon, int textOption) {
        super(context);
    }

    public void setImageResource(int resId) {
        mBackground = getContext().getDrawable(resId);
        setThumb(mBackground);
    }
}
