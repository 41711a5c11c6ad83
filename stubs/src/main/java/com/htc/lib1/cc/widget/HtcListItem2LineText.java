// Stand-in for the HTC Common Control SDK: HtcListItem2LineText, a primary and a secondary line of text.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem2LineText extends LinearLayout {
    private final TextView mPrimary;
    private final TextView mSecondary;

    public HtcListItem2LineText(Context context) {
        this(context, (AttributeSet) null);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        mPrimary = new TextView(context);
        mPrimary.setSingleLine(true);
        mPrimary.setEllipsize(TextUtils.TruncateAt.END);
        mPrimary.setTextAppearance(android.R.style.TextAppearance_Medium);
        mSecondary = new TextView(context);
        mSecondary.setSingleLine(true);
        mSecondary.setEllipsize(TextUtils.TruncateAt.END);
        mSecondary.setTextAppearance(android.R.style.TextAppearance_Small);
        addView(mPrimary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public HtcListItem2LineText(Context context, int mode) {
        this(context, (AttributeSet) null);
    }

    public void setPrimaryText(CharSequence text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(String text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    public String getPrimaryText() {
        return mPrimary.getText().toString();
    }

    public TextView getPrimaryTextView() {
        return mPrimary;
    }

    public TextView getSecondaryTextView() {
        return mSecondary;
    }

    public void setSecondaryText(CharSequence text) {
        mSecondary.setText(text);
    }

    public void setSecondaryText(String text) {
        mSecondary.setText(text);
    }

    public void setSecondaryText(int resId) {
        mSecondary.setText(resId);
    }

    public void setSecondaryTextSingleLine(boolean singleLine) {
        mSecondary.setSingleLine(singleLine);
    }

    public void setSecondaryTextVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }

    public void setPrimaryTextStyle(int resId) {
        mPrimary.setTextAppearance(resId);
    }
}
