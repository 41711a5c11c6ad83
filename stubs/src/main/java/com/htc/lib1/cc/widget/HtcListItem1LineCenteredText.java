// Stand-in for the HTC Common Control SDK: HtcListItem1LineCenteredText, one line of text with an optional view beside it.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem1LineCenteredText extends LinearLayout {
    private final TextView mText;
    private View mView;

    public HtcListItem1LineCenteredText(Context context) {
        this(context, null);
    }

    public HtcListItem1LineCenteredText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItem1LineCenteredText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mText = new TextView(context);
        mText.setSingleLine(true);
        mText.setEllipsize(TextUtils.TruncateAt.END);
        mText.setTextAppearance(android.R.style.TextAppearance_Medium);
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void setTextStyle(int resId) {
        mText.setTextAppearance(resId);
    }

    public void setTextNoContentStyle() {
        mText.setTextColor(Color.GRAY);
    }

    public void setGravityCenterHorizontal(boolean center) {
        mText.setGravity(center ? Gravity.CENTER_HORIZONTAL : Gravity.START);
    }

    public void setView(View view) {
        if (mView != null) {
            removeView(mView);
        }
        mView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
