// Stand-in for Clans FloatingActionButton (AAR only): FloatingActionMenu, a round button that opens a column of action buttons.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {
    private ImageButton mMenuButton;
    private boolean mOpened;
    private boolean mCloseOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMenuButton = new ImageButton(getContext());
        mMenuButton.setImageResource(android.R.drawable.ic_input_add);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
        addView(mMenuButton);
        showButtons(false);
    }

    private void showButtons(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mMenuButton) {
                child.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * The animate flag is ignored here: the buttons appear or vanish at once, where the library
     * animates them when the flag is true.
     */
    public void toggle(boolean animate) {
        mOpened = !mOpened;
        showButtons(mOpened);
    }

    public void setClosedOnTouchOutside(boolean close) {
        mCloseOnTouchOutside = close;
        setClickable(close);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCloseOnTouchOutside && mOpened && event.getActionMasked() == MotionEvent.ACTION_UP) {
            toggle(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
