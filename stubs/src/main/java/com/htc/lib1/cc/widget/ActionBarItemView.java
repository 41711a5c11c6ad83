// Stand-in for the HTC Common Control SDK: ActionBarItemView, an icon button in the action bar.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ActionBarItemView extends ImageButton {
    private int mSupportMode;

    public ActionBarItemView(Context context) {
        this(context, null);
    }

    public ActionBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.actionButtonStyle);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setSupportMode(int mode) {
        mSupportMode = mode;
    }
}
