/*
 * Hosts a single Profile fragment through SingleFragmentHelper, which reports each fragment change
 * into mFragment and saves and restores its state along with the activity. The fragment starts
 * from the launch intent's extras only when none is already shown. It restarts with the new extras
 * on onNewIntent and with no extras after an OK activity result. Touch events reach the current
 * fragment first when it implements OnTouchListener.
 */
package com.htc.zero.activity;

import com.htc.zero.R;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View.OnTouchListener;
import android.view.Window;

import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.fragment.helper.FragmentHelper.FragmentTag;
import com.htc.zero.fragment.helper.SingleFragmentHelper;
import com.htc.zero.fragment.helper.FragmentHelper.FragmentChangeListener;

public class ProfileActivity extends Activity {
	private static final String TAG = "[" + AppValues.TAG + "][" + ProfileActivity.class.getSimpleName() + "]";
	private final int MAIN_ID = R.id.container_fragment;

	private HtcConfigurationHelper mConfigHelper;

	private FragmentHelper mFh = null;
	Fragment mFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mConfigHelper = new HtcConfigurationHelper(this);
		mConfigHelper.onActivityCreate(savedInstanceState);

		super.onCreate(savedInstanceState);

		/// ----- MUST session start -----
		mFh = new SingleFragmentHelper(this, MAIN_ID,
				new FragmentChangeListener() {
			@Override
			public void onFragmentChanged(Fragment frag) {
				mFragment = frag;
			}
		},
		FragmentTag.Profile
				);
		// State is restored before showFeedFragment runs, and showFeedFragment starts a fragment
		// only when getCurrentFragment reports none.
		mFh.onRestoreInstanceState(savedInstanceState);
		/// ----- MUST session end -----
		
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// requestFeature above must come before this call, because Android rejects window features
		// requested after the content is added.
		HtcConfigurationHelper.setContentViewCustomized(this, R.layout.fragment_activity);
		HtcConfigurationHelper.setIMEWindowBackground(this, true);

		showFeedFragment(false, getIntent() != null ? getIntent().getExtras() : null);
	}

	@Override
	public void onResume() {
		super.onResume();

		mConfigHelper.onActivityResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result restarts the Profile fragment with no extras, and any other result closes
		// the activity, whatever the request code.
		if (resultCode == Activity.RESULT_OK) showFeedFragment(true, null);
		else finish();
	}
	
	/**
	 * When force is true the fragment is restarted even if one is shown; otherwise it starts only
	 * when none is current.
	 */
	private void showFeedFragment(boolean force, Bundle bundle) {
		if(mFh != null) {
			if (force || mFh.getCurrentFragment() == null){
				mFh.startFragment(FragmentTag.Profile, bundle);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/// ----- MUST session start -----
		if (mFh != null)
			mFh.onSaveInstanceState(outState);
		/// ----- MUST session end -----

		super.onSaveInstanceState(outState);
	}
	
	@ Override 
	public boolean onTouchEvent (MotionEvent event) {
		boolean result;
		
		if (mFh == null) {
			result = super.onTouchEvent(event); 
		}
		else {	
			Fragment fragment = mFh.getCurrentFragment();		
			
			// The fragment handles the event first; the activity's default handling runs only if
			// the fragment returns false.
			if (fragment != null && fragment instanceof OnTouchListener) {
				result = ((OnTouchListener) fragment).onTouch(fragment.getView(), event);

				if (!result) 
					result = super.onTouchEvent(event); 
			}
			else
				result = super.onTouchEvent(event); 
		}
		
		return result;		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// restart the profile fragment with the new extras
		showFeedFragment( true, intent.getExtras());
	}
}
