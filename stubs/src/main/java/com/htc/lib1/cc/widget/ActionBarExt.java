// Stand-in for the HTC Common Control SDK: ActionBarExt, puts an ActionBarContainer into the activity's action bar.
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

public class ActionBarExt {
    private final Activity mActivity;
    private final ActionBar mActionBar;
    private final ActionBarContainer mContainer;

    public ActionBarExt(Activity activity, ActionBar actionBar) {
        mActivity = activity;
        mActionBar = actionBar;
        ActionBarContainer container = null;
        if (actionBar != null) {
            View custom = actionBar.getCustomView();
            if (custom instanceof ActionBarContainer) {
                container = (ActionBarContainer) custom;
            } else {
                container = new ActionBarContainer(actionBar.getThemedContext());
                actionBar.setCustomView(container, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            }
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        } else {
            container = new ActionBarContainer(activity);
        }
        mContainer = container;
    }

    public ActionBarContainer getCustomContainer() {
        return mContainer;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(drawable);
        }
    }

    public void setFullScreenEnabled(boolean enabled) {
        if (enabled) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setTransparentEnabled(boolean enabled) {
        if (mActionBar != null && enabled) {
            mActionBar.setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
