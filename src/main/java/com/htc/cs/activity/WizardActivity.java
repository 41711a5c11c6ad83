/*
 * Hosts the common setup for wizard screens built on HtcWizardActivity. onCreate creates the
 * configuration and account helpers before calling super.onCreate. It then wires the footer
 * buttons, sets up a translucent status bar and registers the window with ViewServer; onDestroy
 * removes that window again. Later lifecycle callbacks log and forward to these helpers. Both the
 * footer back button and the system back key record a BACK event and finish the activity.
 * Subclasses override onBtnNextClick for forward navigation.
 */
package com.htc.cs.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.debug.hv.ViewServer;
import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.R;
import com.htc.cs.comm.app.HtcConfigurationHelper;
import com.htc.cs.identity.AddAccountActivityHelper;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.logging.Logger;
import com.htc.lib1.cc.widget.HtcOverlapLayout;
import com.htc.lib1.cc.widget.setupwizard.HtcWizardActivity;

/**
 * Wizard style activity in CS.<br/>
 * 
 * 1. Support of htc Activity life cycle set up at once <br/>
 * 2. AddAccountActivityHelper Object ready <br/>
 * 3. Translucent status bar<br/>
 * 
 * @see AddAccountActivityHelper
 * @see HtcConfigurationHelper
 */
public abstract class WizardActivity extends HtcWizardActivity {

	protected Logger								mLogger				= Logger.getLogger(this);
	protected AddAccountActivityHelper				mActivityHelper;
	private HtcConfigurationHelper					mConfigHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mLogger.verboseS("Intent = ", getIntent());
		this.mLogger.verbose("savedInstanceState = ", savedInstanceState);

		// Both helpers are set up before super.onCreate. onConfigurationChanged, onResume and
		// onSaveInstanceState use them without null checks, so they must be assigned here.
		this.mConfigHelper = new HtcConfigurationHelper(this);
		this.mConfigHelper.onActivityCreate(savedInstanceState);

		this.mActivityHelper = AddAccountActivityHelper.get(this, GepIdentityPlatformSpecificResources.get());
		this.mActivityHelper.onActivityCreate(savedInstanceState);

		super.onCreate(savedInstanceState);
		
		// The footer buttons call public methods that subclasses can override, rather than holding
		// their own logic.
		setupFooterOnClickListener();
		
		hideProgress(true);
		// This runs after super.onCreate because it reads the first child of the content view,
		// which has to exist by then.
		setTranslucentStatusBar();
        ViewServer.get(this).addWindow(this);
	}
	@Override
	protected void applyHtcFontscale() {
		// Any exception from the base font-scale logic is logged at debug level and swallowed, so
		// the activity keeps going with its current scale.
		try {
			super.applyHtcFontscale();
		} catch (Exception e) {
			mLogger.debug(e);
		}
	}
	@Override
	protected void checkHtcFontscaleChanged() {
		try {
			super.checkHtcFontscaleChanged();
		} catch (Exception e) {
			mLogger.debug(e);
		}
	}
	@TargetApi(19)
    private void setTranslucentStatusBar() {
        // Below API 19 the window is left as it is: no flag and no background change.
        if (Build.VERSION.SDK_INT >= 19) {
            // draw content behind a translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorViewGroup = (ViewGroup) findViewById(android.R.id.content);
            // The overlap layout gets its status-bar inset only when it is the content view's
            // first child; otherwise just the flag and background apply.
            if(decorViewGroup.getChildAt(0) instanceof HtcOverlapLayout) {
                HtcOverlapLayout htcOverlapLayout = (HtcOverlapLayout) decorViewGroup.getChildAt(0);
                htcOverlapLayout.isActionBarVisible(true);
                htcOverlapLayout.setInsetStatusBar(true);               
            }
            // retrieve skin color from activity's theme
            getWindow().setBackgroundDrawable(new ColorDrawable(getThemeMultiplyColor()));
        }
    }

    private int getThemeMultiplyColor() {
        // Reads index 8 of the SkinColor styleable from the theme. If that attribute is unset the
        // color falls back to 0, and the TypedArray is recycled before the value is returned.
        TypedArray ta = obtainStyledAttributes(R.styleable.SkinColor);
        int skinColor = ta.getColor(8, 0);
        ta.recycle();
        return skinColor;
    }


	public AddAccountActivityHelper getActivityHelper() {
		return this.mActivityHelper;
	}
	
	@Override
	public void setTitleText(int resId) {
		super.setTitleText(resId);
	}

	private void setupFooterOnClickListener() {
		setBackBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnBackClick(v);
			}
		});

		setNextBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnNextClick(v);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.mLogger.verboseS("requestCode = ", requestCode, ", resultCode = ", resultCode, ", data = ", data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		this.mLogger.verbose(newConfig);
		super.onConfigurationChanged(newConfig);
		// The configuration helper is told about the change only after the base class has handled
		// it.
		this.mConfigHelper.onActivityConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		this.mLogger.verbose();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		this.mLogger.verbose();
		super.onStart();
	}

	@Override
	protected void onRestart() {
		this.mLogger.verbose();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		this.mLogger.verbose();
		super.onResume();
		this.mConfigHelper.onActivityResume();
	}

	@Override
	protected void onPostResume() {
		this.mLogger.verbose();
		super.onPostResume();
		// ViewServer's focused window is updated each time the activity comes back to the
		// foreground.
		ViewServer.get(this).setFocusedWindow(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The helper writes its state into outState before the base class saves, so it is part of
		// the restored bundle.
		this.mActivityHelper.onActivitySaveInstanceState(outState);
		this.mLogger.verboseS(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		this.mLogger.verbose();
		super.onPause();
	}

	@Override
	protected void onStop() {
		this.mLogger.verbose("isFinishing = ", isFinishing());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.mLogger.verbose();
		super.onDestroy();
		// Matches addWindow in onCreate, so ViewServer holds no window for a destroyed activity.
		ViewServer.get(this).removeWindow(this);
	}

	@Override
	public void finish() {
		this.mLogger.verbose();
		super.finish();
	}

	public void onBtnBackClick(View v) {
		this.mLogger.verbose();

		// Routing through onBackPressed gives the footer button and the system back key the same
		// logging and finish path.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		this.mLogger.verbose();

		// The event is tagged with the concrete subclass name, and finish is called directly
		// instead of super.onBackPressed.
		BIProviderHelper.insert(this, "BACK", "FromActivity", getClass().getName());
		finish();
	}

	
	/**
	 * Only logs here; forward navigation is left to subclasses.
	 */
	public void onBtnNextClick(View v) {
		this.mLogger.verbose();
	}
	
}
