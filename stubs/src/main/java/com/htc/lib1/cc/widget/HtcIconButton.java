// Stand-in for the HTC Common Control SDK: HtcIconButton, a button showing an icon (and optional text).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class HtcIconButton extends Button {
    private boolean mColorOn;

    public HtcIconButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public HtcIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public HtcIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
    }

    public HtcIconButton(Context context, int resId, boolean isDiscrete) {
        this(context);
        setIconResource(resId);
    }

    public HtcIconButton(Context context, int resId, boolean isDiscrete, int resColor) {
        this(context, resId, isDiscrete);
    }

    public void setColorOn(boolean on) {
        mColorOn = on;
    }

    public void setIconDrawable(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setIconDrawable(Drawable normal, Drawable pressed, Drawable focused, Drawable disabled) {
        setIconDrawable(normal);
    }

    public void setIconResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void setIconResource(int normal, int pressed, int focused, int disabled) {
        setIconResource(normal);
    }
}
