// Stand-in for the HTC Common Control SDK: QuickTipPopup, a bubble with a hint text and a close button.
package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.PopupBubbleWindow;

public class QuickTipPopup extends PopupBubbleWindow {
    private final TextView mText;
    private final TextView mClose;
    private byte mOrientation;
    private OnUserDismissListener mUserDismissListener;

    public QuickTipPopup(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        mText = new TextView(context);
        mText.setTextColor(0xffffffff);
        mClose = new TextView(context);
        mClose.setText("\u2715");
        mClose.setTextColor(0xffffffff);
        mClose.setPadding(pad, 0, 0, 0);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserDismissListener != null) {
                    mUserDismissListener.onDismiss();
                }
                dismiss();
            }
        });
        content.addView(mText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        content.addView(mClose);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setCloseVisibility(boolean visible) {
        mClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOrientation(byte orientation) {
        mOrientation = orientation;
    }

    public void setOnUserDismissListener(OnUserDismissListener listener) {
        mUserDismissListener = listener;
    }
}
