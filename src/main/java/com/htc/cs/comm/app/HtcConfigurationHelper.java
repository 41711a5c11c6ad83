/*
 * Keeps an activity's theme and font scale in step with the system: the activity forwards its
 * create, resume and configuration-change callbacks to the three onActivity methods. Create
 * applies the font scale, records the resulting scale and theme id, and sets the theme. Resume
 * compares current values with those recorded and recreates the activity when either differs.
 */
package com.htc.cs.comm.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.htc.cs.R;
import com.htc.cs.logging.Logger;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public class HtcConfigurationHelper {
	
	Activity mActivity;
	private boolean mTranslucent;
	/**
	 * Zero until onActivityCreate, so the first call sets the theme unless the lookup also returns
	 * 0.
	 */
	private int mThemeId;
	private float mHtcFontScale;
	private Logger mLogger = Logger.getLogger(this);

	public HtcConfigurationHelper(Activity activity, boolean translucent) {
		if (activity == null)
			throw new IllegalArgumentException("'activity' is null.");
		mActivity = activity;
		mTranslucent = translucent;
	}
	
	public HtcConfigurationHelper(Activity activity) {
		this(activity, false);
	}

	public void onActivityCreate(Bundle savedInstanceState) {
		try {
			// Failures here are logged at debug level and swallowed, so the activity still starts.
			HtcWrapConfiguration.applyHtcFontscale(mActivity);
		} catch (Exception e) {
			mLogger.debug(e);
		}

		mHtcFontScale = mActivity.getResources().getConfiguration().fontScale;
		mLogger.debug("fontScale=", mHtcFontScale);
		
		final int resId = HtcCommonUtil.getHtcThemeId(mActivity, 0);
		if (mThemeId != resId) {
			mThemeId = resId;
			mLogger.debug("Applying theme resId=", mThemeId);
			mActivity.setTheme(mThemeId);
		}
		// Applied after setTheme with force true, so the translucent style's attributes override
		// the theme's.
		if (mTranslucent)
			mActivity.getTheme().applyStyle(R.style.AppTranslucentThemeStyle, true);
	}
	
	public void onActivityResume() {
		try {
			// Compares against values recorded in onActivityCreate; calling this first compares
			// against 0 for both.
			if (HtcWrapConfiguration.checkHtcFontscaleChanged(mActivity, mHtcFontScale) ||
					mThemeId != HtcCommonUtil.getHtcThemeId(mActivity, 0)) {
				mLogger.debug("Re-create activity for theme / font changes.");
				// Recreation is deferred to the decor view's next animation frame rather than run
				// inside onResume.
				mActivity.getWindow().getDecorView().postOnAnimation(new Runnable() {
					@Override
					public void run() {
						mActivity.recreate();
					}
				});
			}
		} catch (Exception e) {
			mLogger.debug(e);
		}
	}
	
	/**
	 * Reapplies the font scale but leaves mHtcFontScale as recorded at creation, which is what
	 * onActivityResume compares against.
	 */
	public void onActivityConfigurationChanged(Configuration newConfig) {
		try {
			HtcWrapConfiguration.applyHtcFontscale(mActivity);
		} catch (Exception e) {
			mLogger.debug(e);
		}
	}
}
