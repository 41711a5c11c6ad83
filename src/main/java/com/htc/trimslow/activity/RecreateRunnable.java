/*
 * Task posted by HtcCustomizeStyleActivity.onResume that recreates the activity, first sending
 * HtcCommonUtil a change notice for the HTC category when the theme changed.
 */
package com.htc.trimslow.activity;

import com.htc.lib1.cc.util.HtcCommonUtil;

class RecreateRunnable implements Runnable {
    final HtcCustomizeStyleActivity activity;
    final boolean isThemeChanged;

    RecreateRunnable(HtcCustomizeStyleActivity context, boolean themeChanged) {
        activity = context;
        isThemeChanged = themeChanged;
    }

    @Override
    public void run() {
        if (isThemeChanged) {
            HtcCommonUtil.notifyChange(activity.getApplicationContext(), HtcCustomizeStyleActivity.HTC_CATEGORY_ID);
        }
        activity.recreate();
    }
}
