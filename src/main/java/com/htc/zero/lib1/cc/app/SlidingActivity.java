/*
 * An Activity that hands its lifecycle, view lookup, content setup and key handling to a
 * SlidingActivityHelper, which owns the SlidingMenu. onCreate applies the font scale and records
 * it, then builds the helper. onResume checks the scale again and recreates the activity if it
 * changed. mHelper is only assigned in onCreate, so every delegating method needs onCreate to have
 * run first.
 */
package com.htc.zero.lib1.cc.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;
import com.htc.lib1.cc.util.HtcWrapConfigurationUtil;
import com.htc.lib1.cc.widget.SlidingMenu;
import com.htc.lib1.theme.NavBarColorUtil;

/**
 * @hide
 */
public class SlidingActivity extends Activity {

    /**
     * The configuration's fontScale as read just after applyHtcFontscale; onResume passes it to
     * the change check.
     */
    private float mAfterFontScale;
    private SlidingActivityHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavBarColorUtil.setNavBarBkg(getWindow());

        // Runs before the helper exists, so mAfterFontScale is set before onResume can compare
        // against it.
        applyHtcFontscale();
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
    }

    protected void applyHtcFontscale() {
        boolean applied = HtcWrapConfigurationUtil.applyHtcFontscale(this);
        // Reads the scale actually in effect, whether or not applied came back true.
        mAfterFontScale = getResources().getConfiguration().fontScale;
        if (HtcBuildFlag.Htc_DEBUG_flag) Log.d("SlidingActivity", "applyHtcFontscale: applied=" + applied + " mAfterFontScale=" + mAfterFontScale);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkHtcFontscaleChanged();
    }

    protected void checkHtcFontscaleChanged() {

        if (HtcWrapConfigurationUtil.checkHtcFontscaleChanged(this, mAfterFontScale)) {
            // Posting defers recreate() to the next animation frame, so it runs after onResume
            // returns rather than inside it.
            getWindow().getDecorView().postOnAnimation( new Runnable() {
                @Override
                public void run() {
                    if (HtcBuildFlag.Htc_DEBUG_flag) Log.d("SlidingActivity", "checkHtcFontscaleChanged: recreating..." );
                    recreate();
                }
            });
        }
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }



    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // When the activity's own hierarchy lacks the id, the helper's lookup is tried; null comes
        // back only if both miss.
        return (v != null) ? v : mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    /**
     * Sets the above view content view.
     *
     * @param layoutResID
     *            The desired content to be displayed
     */
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout's root params; the one-argument overload
        // then supplies MATCH_PARENT in both dimensions.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * Sets the above view content view.
     *
     * @param view
     *            The desired content to display.
     */
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the above view content view.
     *
     * @param view
     *            The desired content to display.
     * @param params
     *            Layout params for the content
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every setContentView overload ends here, so the helper registers each above view after
        // the window has it.
        super.setContentView(view, params);
        mHelper.registerAboveContentView(view, params);
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        // Behind content goes only to the helper, never to the window's content view.
        mHelper.setBehindContentView(view, layoutParams);
    }

    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    /**
     * Lets the helper handle the key first, then falls back to the default handling.
     */

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = mHelper.onKeyUp(keyCode, event);
        return (ret) ? ret : super.onKeyUp(keyCode, event);
    }
}
