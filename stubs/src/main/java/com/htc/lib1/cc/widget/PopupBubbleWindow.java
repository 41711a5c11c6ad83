// Stand-in for the HTC Common Control SDK: PopupBubbleWindow, a popup window with a bubble pointing to its anchor.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class PopupBubbleWindow extends PopupWindow {
    private int mExpandDirection;

    public interface OnDismissListener extends PopupWindow.OnDismissListener {
    }

    public interface OnUserDismissListener {
        void onDismiss();
    }

    public PopupBubbleWindow() {
        super();
    }

    public PopupBubbleWindow(Context context) {
        this(context, null);
    }

    public PopupBubbleWindow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.popupWindowStyle);
    }

    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundDrawable(new ColorDrawable(0xff333333));
    }

    public void setExpandDirection(int direction) {
        mExpandDirection = direction;
    }

    public void dismissWithoutAnimation() {
        setAnimationStyle(0);
        dismiss();
    }
}
