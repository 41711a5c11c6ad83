package com.htc.videohighlights.widget;

import android.content.Context;
import android.view.View;

import com.htc.lib1.cc.widget.ActionBarContainer;

/**
 * ActionBarContainer with the right-slot name callers use. A click performed on the container
 * itself is the back-up click.
 */
public class VHActionBarContainerWrapper extends ActionBarContainer {
    private View.OnClickListener mBackUpListener;

    public VHActionBarContainerWrapper(Context context) {
        super(context);
    }

    public void addRightView(View view) {
        addEndView(view);
    }

    @Override
    public void setBackUpOnClickListener(View.OnClickListener listener) {
        mBackUpListener = listener;
        super.setBackUpOnClickListener(listener);
    }

    @Override
    public boolean performClick() {
        if (mBackUpListener != null) {
            mBackUpListener.onClick(this);
            return true;
        }
        return super.performClick();
    }
}
