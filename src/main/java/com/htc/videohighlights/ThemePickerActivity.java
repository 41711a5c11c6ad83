/*
 * Lets the user pick a theme for the video project held by the base picker activity, previewing
 * each choice live and then committing it or rolling it back. A tap in the picker list reaches the
 * listener from createPickerListener, which calls setPreviewTheme to write the theme straight into
 * mVideoProject and record it in the launching intent under key_intent_new_ztheme. The done button
 * compares that recorded value with the original in key_intent_ztheme and returns RESULT_OK.
 * Cancel, the back key and the back-up control all go through cancel(), which drops the recorded
 * value and puts the original theme back, and each user action also sends an analytics event.
 */
package com.htc.videohighlights;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.videohighlights.fragment.picker.BasePicker;
import com.htc.videohighlights.fragment.picker.ThemePicker;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.bi.PageNameProvider;
import com.htc.zeroediting.R;

@SuppressWarnings("deprecation")
public class ThemePickerActivity extends BasePickerActivity implements PageNameProvider {

	static final String LOG_TAG = ThemePickerActivity.class.getSimpleName();

	private ViewGroup mContentView = null;
	private FrameLayout mVideoArea = null;
	private RelativeLayout mLoading = null;

	private boolean mIsResume = false;

	/**
	 * Looks up the preview area and loading panel before sizing them, since updateVideoSize
	 * dereferences both without null checks; the loading panel starts out visible.
	 */
	private void initView() {
		mVideoArea = (FrameLayout) mContentView
				.findViewById(R.id.theme_picker_preview_area);
		mLoading = (RelativeLayout) mContentView.findViewById(R.id.loadingp);
		updateVideoSize();
		mLoading.setVisibility(View.VISIBLE);
		HtcFooter footer = (HtcFooter) mContentView
				.findViewById(R.id.theme_footer);
		if (footer != null) {
			footer.ReverseLandScapeSequence(true);
		}

		mContentView.findViewById(R.id.theme_done_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The same intent object is returned as the result, so it carries whatever
						// key_intent_new_ztheme setPreviewTheme stored in it.
						setResult(RESULT_OK, getIntent());

						Intent i = getIntent();
						String originalTheme = i
								.getStringExtra("key_intent_ztheme");
						String selectedNewTheme = i
								.getStringExtra("key_intent_new_ztheme");
						// With no selection recorded yet, the project's current theme counts as
						// the choice.
						if (selectedNewTheme == null) {
							selectedNewTheme = mVideoProject.getTheme();
						}

						// Example: original "A" with a selected "B" takes the middle branch, sends
						// change_theme and saves "B"; a selected "A" falls to the last branch and
						// saves nothing, as the project already holds it; a null or empty choice
						// restores the original.
						if (TextUtils.isEmpty(selectedNewTheme)) {
							Log.d(LOG_TAG, "orig theme: " + originalTheme
									+ ", not select any theme case");
							saveToProject(originalTheme);

						} else if (originalTheme == null
								|| (!originalTheme.equals(selectedNewTheme))) {
							Log.w(LOG_TAG, "new theme: " + selectedNewTheme
									+ " origTheme: " + originalTheme);
							BiUtils.sendBiData(getPageName(), "change_theme");
							saveToProject(selectedNewTheme);
						} else {
							Log.d(LOG_TAG,
									"origTheme == new theme: " + originalTheme
											+ ", " + selectedNewTheme);
						}

						BiUtils.sendBiData(getPageName(), "ok");
						finish();
					}
				});

		mContentView.findViewById(R.id.theme_cancel_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BiUtils.sendBiData(getPageName(), "cancel");
						cancel();
					}
				});
	}

	final void saveToProject(String theme) {
		mVideoProject.setTheme(theme);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Relies on initView having run already, because updateVideoSize reads mLoading and
		// mVideoArea directly.
		updateVideoSize();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		BiUtils.sendBiData(getPageName(), "enter");
	}

	private void updateVideoSize() {
		Log.d(LOG_TAG, "updateVideoSize");

		// Writes height 0 into both views' layout params for the current orientation and reapplies
		// the params so the change takes effect.
		ViewGroup.LayoutParams layoutParam = mLoading
				.getLayoutParams();
		ViewGroup.LayoutParams videoAreaLayoutParam = mVideoArea
				.getLayoutParams();
		int currentOrientation = getResources().getConfiguration().orientation;

		if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
			layoutParam.height = 0;
			videoAreaLayoutParam.height = 0;
		} else {
			layoutParam.height = 0;
			videoAreaLayoutParam.height = 0;
		}
		mLoading.setLayoutParams(layoutParam);
		mVideoArea.setLayoutParams(videoAreaLayoutParam);
	}

	/**
	 * Called for each picker tap: applies the theme to the project at once for preview and stores
	 * it in the launching intent, where the done button reads it back; the loading panel is made
	 * visible again if it exists.
	 */
	final void setPreviewTheme(String newTheme) {
		Log.d(LOG_TAG, "resetPreviewTheme " + newTheme);
		if (mLoading != null)
			mLoading.setVisibility(View.VISIBLE);
		mVideoProject.setTheme(newTheme);
		Intent i = getIntent();
		i.putExtra("key_intent_new_ztheme", newTheme);

	}

	public void onPause() {

		super.onPause();
		mIsResume = false;
	}

	public void onResume() {
		super.onResume();

		mIsResume = true;
	}

	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onBackUpClick(View v) {
		Log.d(LOG_TAG, "onBackUpClick");
		BiUtils.sendBiData(getPageName(), "back");
		cancel();
	}

	/**
	 * Rolls back the preview: removes the recorded choice so the canceled result carries only the
	 * original theme, then writes that original back into the project when there is one; a missing
	 * key_intent_ztheme sets the project theme to null.
	 */
	final void cancel() {
		Intent i = getIntent();
		i.removeExtra("key_intent_new_ztheme");

		setResult(RESULT_CANCELED, i);
		if (mVideoProject != null) {
			mVideoProject.setTheme(i.getStringExtra("key_intent_ztheme"));
		}

		finish();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState){
		Log.d(LOG_TAG, "createContentView");
		// Inflated with no parent; the view is returned to the caller and also kept in
		// mContentView for initView and createBasePicker.
		mContentView = (ViewGroup) inflater.inflate(
				R.layout.vh_theme_picker_layout, null);

		if (mActionBarExt != null) {
			mActionBarExt.updateTitleText(getApplicationContext().getString(
					R.string.select_theme));
		}
		initView();
		final Intent i = getIntent();
		Log.d(LOG_TAG, "createContentView " + ((i != null) ? i.getStringExtra("key_intent_ztheme") : "null"));
		return mContentView;
	}

	@Override
	protected BasePicker createBasePicker(){
		// Uses mContentView and mPickerListener as they stand, so either is null here unless
		// createContentView or createPickerListener has already run.
		return new ThemePicker(this, null, mContentView, mPickerListener);
	}

	@Override
	protected BasePicker.PickerListener createPickerListener(){
		return new BasePicker.PickerListener() {

			@Override
			public void onSingleItemSelect(String id, String title, Object... args) {
				Log.d(LOG_TAG, "onSingleItemSelect");
				setPreviewTheme(title);

			}};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back is consumed here and treated exactly like the cancel button, so the default back
		// handling never runs; every other key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BiUtils.sendBiData(getPageName(), "back");
			cancel();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	@Override
	protected void onStatusBarTap() {
		// The instanceof test also guards against mBasePicker being null.
		if(mBasePicker instanceof ThemePicker){
			Log.d(LOG_TAG, "get status bar tap event, scroll to top");
			((ThemePicker)mBasePicker).scrollToTop();
		}
	}
	
	@Override
	public void onEmptyProjectError() {
		// Finishes without touching the intent extras or the project theme.
		Log.d(LOG_TAG, " onEmptyProjectError finish");
		finish();
	}

	@Override
	public String getPageName() {
		// Used as the page name for every analytics event sent from this screen.
		return "themes";
	}
}
