/*
 * Base activity that applies the HTC font scale and theme when created and recreates itself when
 * either changes. onCreate records the applied font scale and registers a ThemeChangeHandler,
 * which only sets mIsThemeChanged. onResume checks the stored scale and that flag; if either
 * changed, it posts a RecreateRunnable to the decor view and clears the flag. onDestroy
 * unregisters the observer.
 */
package com.htc.trimslow.activity;

import android.app.Activity;
import android.os.Bundle;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;
import com.htc.trimslow.utils.Log;

/**
 * Base class of activity that support HTC themes and font-scale.</br>
 */
public abstract class HtcCustomizeStyleActivity extends Activity {
    private final static String TAG = HtcCustomizeStyleActivity.class.getSimpleName();

    public static final int HTC_CATEGORY_ID = 0x03;

    private float mHtcFontScale = 0;
    boolean mIsThemeChanged = false;
    private HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new ThemeChangeHandler(this);

    protected boolean mIsSkip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Font scale and theme are applied before super.onCreate, so they are already set when the
        // base class runs.
        onCreateApplyFontscale();
        onCreateApplyTheme();
        super.onCreate(savedInstanceState);
    }

    private void onCreateApplyFontscale() {
        HtcWrapConfiguration.applyHtcFontscale(this);
        // Stored as the baseline that onResume checks against.
        mHtcFontScale = getResources().getConfiguration().fontScale;
        Log.d(TAG, "mHtcFontScale: " + mHtcFontScale);
    }

    private void onCreateApplyTheme() {
        HtcCommonUtil.initTheme(this, HTC_CATEGORY_ID);
        // 1 is the theme resource type
        HtcCommonUtil.registerThemeChangeObserver(this, 1, mThemeChangeObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isHtcFontscaleChanged = HtcWrapConfiguration.checkHtcFontscaleChanged(this, mHtcFontScale);
        boolean isThemeChanged = mIsThemeChanged;
        if (isHtcFontscaleChanged || isThemeChanged) {
            Log.d(TAG, "recreate activity");
            // The theme flag is copied into the runnable now because it is cleared on the next
            // line, before the posted recreate runs.
            getWindow().getDecorView().post(new RecreateRunnable(this, isThemeChanged));
            mIsThemeChanged = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HtcCommonUtil.unregisterThemeChangeObserver(1,
            mThemeChangeObserver);
    }
}
