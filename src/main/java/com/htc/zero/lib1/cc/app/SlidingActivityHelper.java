package com.htc.zero.lib1.cc.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.cc.widget.SlidingMenu;

/**
 * Puts the activity's content above a SlidingMenu whose drawer holds the behind view. The
 * activity registers both views in onCreate; onPostCreate moves the content into the menu.
 */
public class SlidingActivityHelper {

    private final Activity mActivity;
    private SlidingMenu mSlidingMenu;
    private View mViewAbove;
    private View mViewBehind;
    private boolean mOnPostCreateCalled = false;

    public SlidingActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(mActivity);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        if (mViewBehind == null || mViewAbove == null) {
            throw new IllegalStateException("Both setBehindContentView must be called "
                    + "in onCreate in addition to setContentView.");
        }
        mOnPostCreateCalled = true;
        // The content's parent gets the menu in its place, and the content goes above the drawer.
        ViewGroup parent = (ViewGroup) mViewAbove.getParent();
        if (parent != null) {
            parent.removeView(mViewAbove);
            parent.addView(mSlidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mSlidingMenu.setContent(mViewAbove);
        boolean open = savedInstanceState != null
                && savedInstanceState.getBoolean("SlidingActivityHelper.open");
        if (open) {
            mSlidingMenu.showMenu();
        } else {
            mSlidingMenu.showContent(false);
        }
    }

    public View findViewById(int id) {
        return mSlidingMenu != null ? mSlidingMenu.findViewById(id) : null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("SlidingActivityHelper.open", mSlidingMenu.isMenuShowing());
    }

    public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
        if (!mOnPostCreateCalled) {
            mViewAbove = view;
        }
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mViewBehind = view;
        mSlidingMenu.setMenu(mViewBehind);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Back closes an open drawer and consumes the key.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent(true);
            return true;
        }
        return false;
    }
}
