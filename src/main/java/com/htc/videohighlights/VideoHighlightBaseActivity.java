/*
 * Base activity that applies the app's fixed style, translucent status bar, navigation bar
 * background and font scale when created. From onResume it restarts the activity when the applied
 * theme or font scale no longer matches, finishing this instance and starting a new one with the
 * same intent.
 */
package com.htc.videohighlights;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.theme.NavBarColorUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.ObtainThemeListener;
import com.htc.zeroediting.util.SystemUtils;
import com.htc.zeroediting.util.ThemeColorsUtils;

public abstract class VideoHighlightBaseActivity extends Activity {

	private ObtainThemeListener mThemeListener;

	private static final String LOG_TAG = "VideoHighlightBaseActivity";

	private int mThemeId = 0;

	private boolean mAppliedHtcFontscale = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		NavBarColorUtil.setNavBarBkg(getWindow());

		if (SystemUtils.isSamsungGalaxyS5()) {
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		mThemeId = R.style.vh_VHCategoryZoe;

		// Theme colors are set up from the same style id before setTheme, and setWindowBackground
		// at the end of onCreate reads them.
		ThemeColorsUtils.init(mThemeId);

		setTheme(mThemeId);
		HtcCommonUtil.initTheme(this, mThemeId);
		mThemeListener = ObtainThemeListener.getInstance(getApplicationContext());
		HtcCommonUtil.setObtianThemeListener(mThemeListener);

		HtcCommonUtil.notifyChange(this, 4);

		Log.d(LOG_TAG, "BaseApp onCreate, mThemeId=" + mThemeId);

		try {
			// Remembers whether the font scale was applied so onResume can compare against it; if
			// the call throws, the flag stays false.
			mAppliedHtcFontscale = HtcWrapConfiguration.applyHtcFontscale(this);
		} catch (Exception e) {
			Log.d(LOG_TAG, "applyHtcFontscale exception");
		}

		setWindowBackground();
	}

	@Override
	public void onResume() {

		boolean restartApp = false;

		// The theme comparison applies only when mThemeId differs from vh_VHCategoryZoe.
		if ((mThemeId != R.style.vh_VHCategoryZoe && HtcCommonUtil
				.getHtcThemeId(this, 3) != mThemeId)) {
			restartApp = true;
		}

		try {
			if (HtcWrapConfiguration.checkHtcFontscaleChanged(this, mAppliedHtcFontscale)) {
				restartApp = true;
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "checkHtcFontscaleChanged exception");
		}

		Log.d(LOG_TAG, "BaseApp onResume, restartApp=" + restartApp);

		if (restartApp) {
			// Posted to a later animation frame so the restart runs after super.onResume below has
			// completed.
			getWindow().getDecorView().postOnAnimation(new Runnable() {
				@Override
				public void run() {
					reCreate();
				}
			});
		}

		super.onResume();
	}

	public void reCreate() {
		Log.d(LOG_TAG, "BaseApp reCreate");
		// Finishes this instance and then starts a fresh one with the same intent and extras.
		Intent i = getIntent();
		finish();
		startActivity(i);
	}

	protected void setWindowBackground() {
		
		getWindow().getDecorView().setBackground(ThemeColorsUtils.getMultiplyColor(this));	
		
	}
}
