/*
 * Theme observer that only sets the activity's mIsThemeChanged flag for resource type 1;
 * recreation waits until the activity's next onResume.
 */
package com.htc.trimslow.activity;

import com.htc.lib1.cc.util.HtcCommonUtil;

class ThemeChangeHandler implements HtcCommonUtil.ThemeChangeObserver {

    final HtcCustomizeStyleActivity activity;

    ThemeChangeHandler(HtcCustomizeStyleActivity context) {
        activity = context;
    }

    @Override
    public void onThemeChange(int res_type) {
        // 1 is the theme resource type
        if (res_type == 1) {
            activity.mIsThemeChanged = true;
        }
    }
}
