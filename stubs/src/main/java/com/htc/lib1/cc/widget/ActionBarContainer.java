// Stand-in for the HTC Common Control SDK: ActionBarContainer, the action bar's custom row with start, center and end slots.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ActionBarContainer extends LinearLayout {
    private static final int SLOT_BACK = 0;
    private static final int SLOT_START = 1;
    private static final int SLOT_CENTER = 2;
    private static final int SLOT_END = 3;
    private static final int SLOT_PROGRESS = 4;

    private ImageView mBackUp;
    private ProgressBar mProgress;
    private View.OnClickListener mBackUpListener;

    private static class SlotParams extends LinearLayout.LayoutParams {
        final int slot;

        SlotParams(int slot, int width, float weight) {
            super(width, ViewGroup.LayoutParams.MATCH_PARENT, weight);
            this.slot = slot;
            gravity = Gravity.CENTER_VERTICAL;
        }
    }

    public ActionBarContainer(Context context) {
        this(context, null);
    }

    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private void addToSlot(View view, int slot) {
        if (view == null) {
            return;
        }
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
            if (lp instanceof SlotParams && ((SlotParams) lp).slot <= slot) {
                index = i + 1;
            }
        }
        addView(view, index, new SlotParams(slot, slot == SLOT_CENTER ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                slot == SLOT_CENTER ? 1f : 0f));
    }

    public void addStartView(View view) {
        addToSlot(view, SLOT_START);
    }

    public void addLeftView(View view) {
        addToSlot(view, SLOT_START);
    }

    public void addCenterView(View view) {
        addToSlot(view, SLOT_CENTER);
    }

    public void addEndView(View view) {
        addToSlot(view, SLOT_END);
    }

    public void setBackUpEnabled(boolean enabled) {
        if (enabled && mBackUp == null) {
            mBackUp = new ImageView(getContext());
            mBackUp.setImageResource(android.R.drawable.ic_menu_revert);
            mBackUp.setContentDescription("back");
            mBackUp.setOnClickListener(mBackUpListener);
        }
        if (mBackUp != null) {
            if (enabled && mBackUp.getParent() == null) {
                addToSlot(mBackUp, SLOT_BACK);
            } else if (!enabled) {
                removeView(mBackUp);
            }
        }
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        mBackUpListener = listener;
        if (mBackUp != null) {
            mBackUp.setOnClickListener(listener);
        }
    }

    public void setProgressVisibility(int visibility) {
        if (mProgress == null) {
            mProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        }
        if (mProgress.getParent() == null) {
            addToSlot(mProgress, SLOT_PROGRESS);
        }
        mProgress.setVisibility(visibility);
    }
}
