// Stand-in for the HTC Common Control SDK: HtcImageButton, an image button with an icon.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HtcImageButton extends ImageButton {

    public HtcImageButton(Context context) {
        super(context);
    }

    public HtcImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HtcImageButton(Context context, int resId, boolean isDiscrete) {
        super(context);
        if (resId != 0) {
            setImageResource(resId);
        }
    }

    public HtcImageButton(Context context, int resId, boolean isDiscrete, int resColor) {
        this(context, resId, isDiscrete);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
