// Stand-in for the HTC Common Control SDK: ActionBarSearch, a search field with a clear icon for the action bar.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ActionBarSearch extends LinearLayout {
    private final AutoCompleteTextView mText;
    private final ImageView mClear;

    public ActionBarSearch(Context context) {
        this(context, null);
    }

    public ActionBarSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mText = new AutoCompleteTextView(context);
        mText.setSingleLine(true);
        mClear = new ImageView(context);
        mClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mText.setText("");
            }
        });
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mClear);
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return mText;
    }

    public void setClearIconVisibility(int visibility) {
        mClear.setVisibility(visibility);
    }
}
