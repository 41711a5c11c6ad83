// Stand-in for the HTC Common Control SDK: ActionBarText, the action bar title with an optional second line.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBarText extends LinearLayout {
    private final TextView mPrimary;
    private final TextView mSecondary;

    public ActionBarText(Context context) {
        this(context, null);
    }

    public ActionBarText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mPrimary = new TextView(context);
        mPrimary.setSingleLine(true);
        mPrimary.setEllipsize(TextUtils.TruncateAt.END);
        mPrimary.setTextAppearance(android.R.style.TextAppearance_Medium);
        // the title sits on the dark action bar
        mPrimary.setTextColor(Color.WHITE);
        mSecondary = new TextView(context);
        mSecondary.setSingleLine(true);
        mSecondary.setEllipsize(TextUtils.TruncateAt.END);
        mSecondary.setTextColor(Color.LTGRAY);
        mSecondary.setVisibility(View.GONE);
        addView(mPrimary);
        addView(mSecondary);
    }

    public void setPrimaryText(String text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    public void setPrimaryVisibility(int visibility) {
        mPrimary.setVisibility(visibility);
    }

    public void setSecondaryText(String text) {
        mSecondary.setText(text);
        mSecondary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setSecondaryText(int resId) {
        setSecondaryText(getResources().getString(resId));
    }

    public void setSecondaryVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }
}
