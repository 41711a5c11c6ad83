// Stand-in for the HTC Common Control SDK: HtcListItemSeparator, a section header row with text and an optional button.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItemSeparator extends LinearLayout {
    private final TextView mText;
    private HtcIconButton mIconButton;

    public HtcListItemSeparator(Context context) {
        this(context, null);
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mText = new TextView(context);
        mText.setAllCaps(true);
        mText.setTypeface(Typeface.DEFAULT_BOLD);
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** index: the text slot; this stand-in has one. */
    public void setText(int index, String text) {
        mText.setText(text);
    }

    public void setText(int index, int resId) {
        mText.setText(resId);
    }

    public void setIconButton(HtcIconButton button) {
        if (mIconButton != null) {
            removeView(mIconButton);
        }
        mIconButton = button;
        if (button != null) {
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
