/*
 * Hosts the main summary page as a single MainPageFragment and adapts the window to the device
 * orientation. onCreate sets the layout or, in one case, relaunches the activity instead; onResume
 * finds or adds the fragment by tag and then applies a full-screen or inset layout. Activity
 * results, key presses and focus changes are passed straight to the fragment, and a picker result
 * also sets a flag that the fragment receives on the next resume.
 */
package com.htc.videohighlights;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.htc.videohighlights.fragment.MainPageFragment;
import com.htc.videohighlights.layout.MyFrameLayout;
import com.htc.zero.bi.PageNameProvider;
import com.htc.zeroediting.R;
import com.htc.zeroediting.ZeroEditingPreviewPlayerFactoryImpl;
import com.htc.zeroediting.util.SystemUtils;

public class VideoHighlightActivity6 extends VideoHighlightBaseActivity implements PageNameProvider{

	private MainPageFragment vhFragment;
	private boolean isFromActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Flags are compared with ==, so this fires only when NEW_TASK is the sole flag; the
		// activity relaunches itself with the flags cleared and finishes, returning before any
		// layout is set.
		if(intent!=null && intent.getFlags()==Intent.FLAG_ACTIVITY_NEW_TASK){
			Log.w("VideoHighlightActivity6", "BlinkFeed issue case: restart self within clear intent flag");			
			intent.setFlags(0);
			startActivity(intent);
			finish();
			return;
		}

		Log.d("VideoHighlightActivity6", "" + ZeroEditingPreviewPlayerFactoryImpl.class.getName());

		getActionBar().hide();

		setContentView(R.layout.vh_sense6);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d("VideoHighlightActivity6", "initFragment");
		// Looked up by tag so a fragment restored by the framework or added on an earlier resume
		// is reused rather than a second copy being added.
		Fragment fragment = getFragmentManager().findFragmentByTag("videohighlight_Fragment");

		if (fragment instanceof MainPageFragment) {
			vhFragment = (MainPageFragment) fragment;
		} else {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// commit() is asynchronous, but vhFragment is kept at once so the calls below and
			// later callbacks can reach it.
			vhFragment = (MainPageFragment) Fragment.instantiate(this, MainPageFragment.class.getName());
			ft.add(R.id.display, vhFragment, "videohighlight_Fragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
		if(vhFragment == null)
			Log.d("VideoHighlightActivity6", "initFragment, still null");

		// isFromActivity is set in onActivityResult, which the framework delivers before onResume,
		// so the fragment learns it is returning from a picker; once set it stays true for this
		// instance.
		if(vhFragment != null)
			vhFragment.setParams(isFromActivity);

		// Only ROTATION_90 counts as landscape here; any other rotation, including 270, gets the
		// portrait layout, whereas onConfigurationChanged decides by orientation.
		if(SystemUtils.getRotation(this) == Surface.ROTATION_90)
			configLandscapeMode();
		else
			configPortraitMode();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			configLandscapeMode();
		}else{
			configPortraitMode();
		}
	}

	public void onActivityResult(int request, int result, Intent data) {

		Log.d("VideoHighlightActivity6", "onActivityResult, requestCode=" + request + ", resultCode=" + result);
		// Only the listed request codes reach the fragment and any other code is ignored; the
		// three picker requests differ from the rest only in setting isFromActivity.
		switch (request) {
		case VideoHighlightActivity.REQUEST_THEME_PICKER:
		case VideoHighlightActivity.REQUEST_MUSIC_PICKER:
		case VideoHighlightActivity.REQUEST_CONTENT_PICKER:
			Log.w("VideoHighlightActivity6", ": REQUEST_PICKER_CLICK " + request);
			isFromActivity = true;
			if (vhFragment != null)
				vhFragment.onActivityResult(request, result, data);
			break;
		case 1014:
			Log.w("VideoHighlightActivity6", ": REQUEST_GOOGLE_LOGIN " + request);
			if (vhFragment != null)
				vhFragment.onActivityResult(request, result, data);
			break;
		case 1015:
			Log.w("VideoHighlightActivity6", ": REQUEST_MOBILE_NETWORK_CONFIRM " + request);
			if (vhFragment != null)
				vhFragment.onActivityResult(request, result, data);
			break;
		case 5001:
			Log.w("VideoHighlightActivity6", ": ZERO_SHARE_REQUEST_CODE");
			if (vhFragment != null)
				vhFragment.onActivityResult(request, result, data);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void configLandscapeMode(){
		// Landscape hides the status bar and turns off all three insets so the content fills the
		// screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
		MyFrameLayout layout = (MyFrameLayout) findViewById(R.id.sense6_myframelayout);
		if(layout != null){
			layout.setInsetStatusBar(false);
			layout.setInsetActionBar(false);
			layout.setInsetNavigationBar(false);
			layout.adjustLayout();
		}	
	}

	@SuppressWarnings("deprecation")
	private void configPortraitMode(){
		// Reverses configLandscapeMode: the status bar returns and content is inset from the
		// status, action and navigation bars; both methods skip the frame when it is not in the
		// layout.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		MyFrameLayout layout = (MyFrameLayout) findViewById(R.id.sense6_myframelayout);
		if(layout != null){
			layout.setInsetStatusBar(true);
			layout.setInsetActionBar(true);
			layout.setInsetNavigationBar(true);
			layout.adjustLayout();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are handled only by the fragment; with no fragment the method returns false without
		// calling the superclass, so even back gets no default handling here.
		return (vhFragment!=null)? vhFragment.onKeyDown(keyCode, event) : false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Forwarded without calling the superclass implementation.
		if(vhFragment!=null)
			vhFragment.onWindowFocusChanged(hasFocus);
	}

	@Override
	public String getPageName() {
		return "summary";
	}

}
