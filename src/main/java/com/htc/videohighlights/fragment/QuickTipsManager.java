/*
 * Shows a one-time popup tip next to an anchor view, choosing a portrait or landscape popup from
 * the current orientation. The caller calls init, which starts a background task that reads
 * dismissal flags from the "QuickTip" shared preferences. That task then posts the show step to
 * the given handler, which shows the tip only while the manager is resumed. When the user closes a
 * popup, or a dismiss method is called, a flag is written so the tip stays hidden on later runs. A
 * custom key passed to init replaces the built-in portrait and landscape flags for both
 * orientations.
 */
package com.htc.videohighlights.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.htc.lib1.cc.widget.PopupBubbleWindow;
import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;
import com.htc.zeroediting.R;

/*
 * Shows the share menu quicktip (or a customized quicktip) in portrait or landscape mode,
 * and remembers in shared preferences when the user has dismissed it.
 */
public class QuickTipsManager {
	String LOG_TAG = "VHQuickTipsManager";
	Activity mActivity = null;
	private Handler mHandler = null;
	/**
	 * Starts true, so a tip can show even if onResume is never called before init.
	 */
	boolean mIsResumed = true;
	/** The quick tip settings which store the dismissed quicktips flag status of share menu in portrait/landscape mode */
	private SharedPreferences mQuickTipsSettings = null;
	/**
	 * Set back to null after each dismiss, so the next show builds a new popup with the current
	 * text.
	 */
	private QuickTipPopup mPortraitShareMenuQuickTips = null;
	private QuickTipPopup mLandscapeShareMenuQuickTips = null;
	private QuickTipsAsyncTask mQuickTipsAsyncTask = null;
	private String mQuickTipsText;
	private View mAnchorView;
	String mSharedPrefKey;
	private boolean mIsNoArrow;
	private int mOffsetX = 0;
	private int mOffsetY = 0;

	/**
	 * Without a handler, the background result is logged but no tip is ever shown.
	 */
	public QuickTipsManager(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public void onResume() {
		mIsResumed = true;
	}

	public void onPause() {
		mIsResumed = false;
		// dismiss any quicktip when paused
		dismissPortraitShareMenuQuickTip(false);
		// Dismissed directly rather than through dismissLandscapeShareMenuQuickTip, because that
		// method always saves the dismissal flag.
		if (mLandscapeShareMenuQuickTips != null && mLandscapeShareMenuQuickTips.isShowing()) {
			try {
				mLandscapeShareMenuQuickTips.dismiss();
				mLandscapeShareMenuQuickTips = null;
			} catch (Exception e) {
				Log.d(LOG_TAG, "onPause dismiss landscape quicktip, exception = " + e);
			}
		}
		if (mQuickTipsAsyncTask != null) {
			// cancel(false) does not interrupt the read; doInBackground checks isCancelled at its
			// end and returns null.
			mQuickTipsAsyncTask.cancel(false);
			mQuickTipsAsyncTask = null;
		}
	}

	/**
	 * The fields must be set before the task is created, because the task's flags array reads
	 * mSharedPrefKey when it is built. A null key selects the built-in portrait and landscape
	 * flags.
	 */
	public void init(View anchor, String text, String key, boolean noArrow) {
		mAnchorView = anchor;
		mQuickTipsText = text;
		mSharedPrefKey = key;
		mIsNoArrow = noArrow;
		// Cancelling the earlier task keeps its result, read with the old key, from being shown.
		if (mQuickTipsAsyncTask != null) {
			mQuickTipsAsyncTask.cancel(false);
			mQuickTipsAsyncTask = null;
		}
		mQuickTipsAsyncTask = new QuickTipsAsyncTask();
		mQuickTipsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Only the portrait popup uses these offsets; the landscape popup ignores them.
	 */
	public void setOffet(int offsetX, int offsetY) {
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}

	class QuickTipsAsyncTask extends AsyncTask<Void, Void, boolean[]> {
		String LOG_TAG = "QuickTipsAsyncTask";
		/**
		 * Indexes match the results array: 0 portrait, 1 landscape, 2 view pager, 3 custom key.
		 * The custom entry is taken from mSharedPrefKey when the task is built.
		 */
		private String[] flags = new String[] {
			/**
			 * This flag is for share menu quick tips in portrait mode.
			 */
			("UserDisablePortraitShareMenuQuickTip"),
			/**
			 * This flag is for share menu quick tips in landscape mode.
			 */
			("UserDisableLandscapeShareMenuQuickTip"),

			/**
			 * This flag is for the view pager quick tip.
			 */
			("UserDisableViewPagerQuickTip"),

			// for customize shared preference
			mSharedPrefKey
		};

		private QuickTipsAsyncTask() {
		}

		@Override
		protected boolean[] doInBackground(Void... params) {
			// This call also fills mQuickTipsSettings in the cache, so the null check below only
			// fails when there is no activity.
			SharedPreferences sharedPref = getQuickTipsSharedPreferences();

			// results[0]: show the SHARE_MENU_QUICK_TIPS_IN_PORTRAIT or not
			// results[1]: show the SHARE_MENU_QUICK_TIPS_IN_LANDSCAPE or not
			// results[2]: show the view pager quick tip or not
			// results[3]: show the customize quicktip or not
			final boolean results[] = new boolean[4];
			if (mQuickTipsSettings != null) {
				for (int index = 0; index < results.length; index++) {
					// A stored true means the user dismissed that tip, so the result is inverted;
					// a missing flag means show it. For example, with only the landscape flag set,
					// the results are {true, false, true, true}.
					results[index] = !sharedPref.getBoolean(flags[index], false);
				}
			}
			return this.isCancelled() ? null : results;
		}

		@Override
		protected void onPostExecute(final boolean[] results) {
			// AsyncTask does not call onPostExecute after a cancel, so this only guards against
			// the null that doInBackground returns.
			if (null == results) {
				return;
			}
			for (int index = 0; index < results.length; index++) {
				Log.d(LOG_TAG, "onPostExecute results[" + index + "] = " + results[index]);
			}
			if (mHandler != null) {
				Log.d(LOG_TAG, "going to show QUICK_TIPS");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked when the runnable runs, not when it is posted, so a pause in
						// between stops the tip.
						if (mIsResumed) {
							try {
								if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									// With a custom key, index 3 decides in both orientations;
									// without one, index 0 covers portrait and index 1 covers
									// landscape. For example, with no key and results {true,
									// false, ...}, the tip shows in portrait but not in landscape.
									if (!isCustomizeQuickTips() && results[0]) {
										showPortraitShareMenuQuickTip();
									} else if (isCustomizeQuickTips() && results[3]) {
										showPortraitShareMenuQuickTip();
									}
								} else {
									if (!isCustomizeQuickTips() && results[1]) {
										showLandscapeShareMenuQuickTip();
									} else if (isCustomizeQuickTips() && results[3]) {
										showLandscapeShareMenuQuickTip();
									}
								}
							} catch (final Exception e) {
								Log.d(LOG_TAG, "show SHARE_MENU_QUICK_TIPS, exception = " + e);
							}
						}
					}
				});
			}
		}
	}

	private String getQuickTipsText() {
		// Falls back to the share menu text when init was given null text.
		return mQuickTipsText != null ? mQuickTipsText : mActivity.getString(R.string.quick_tips_about_share_menu);
	}

	private View getAnchorView() {
		// Falls back to the share menu item when no anchor was given; findViewById returns null if
		// that item is not in the layout.
		return mAnchorView != null ? mAnchorView : mActivity.findViewById(R.id.menu_broadcast);
	}


	final boolean isCustomizeQuickTips() {
		return (mSharedPrefKey != null);
	}

	private void createPortraitShareMenuQuickTip() {
		// Builds the popup once; after a dismiss the field is null again, so a later show rebuilds
		// it.
		if (mActivity != null && mPortraitShareMenuQuickTips == null) {
			mPortraitShareMenuQuickTips = new QuickTipPopup(mActivity);
			mPortraitShareMenuQuickTips.setCloseVisibility(true);
			mPortraitShareMenuQuickTips.setText(getQuickTipsText());
			mPortraitShareMenuQuickTips.setExpandDirection(2);
			mPortraitShareMenuQuickTips.setOrientation((byte) 0);
			mPortraitShareMenuQuickTips.setOnUserDismissListener(new PopupBubbleWindow.OnUserDismissListener() {

				@Override
				public void onDismiss() {
					try {
						// save the dismiss flag to shared preference
						if (mSharedPrefKey != null) {
							// The custom key is shared by both orientations, so closing the tip in
							// either one hides it everywhere.
							getQuickTipsSharedPreferences().edit().putBoolean(mSharedPrefKey, true).commit();
						} else {
							getQuickTipsSharedPreferences().edit().putBoolean("UserDisablePortraitShareMenuQuickTip", true).commit();
							// dismissing in portrait also disables the landscape quick tip
							getQuickTipsSharedPreferences().edit().putBoolean("UserDisableLandscapeShareMenuQuickTip", true).commit();
						}
					} catch (Exception e) {
						Log.d(LOG_TAG, "USER_DISABLE_SHARE_MENU_QUICK_TIPS_IN_PORTRAIT setOnUserDismissListener, exception = " + e);
					}
				}
			});
		}
	}

	public void showPortraitShareMenuQuickTip() {
		if (mActivity != null) {
			if (mPortraitShareMenuQuickTips == null) {
				// Builds the popup on first use, or again after a dismiss cleared the field.
				createPortraitShareMenuQuickTip();
			}
			if (mIsNoArrow) {
				// With no arrow, the popup is centred in the anchor's window and moved by the
				// offsets; otherwise it drops down below the anchor, shifted by the offsets.
				mPortraitShareMenuQuickTips.showAtLocation(getAnchorView(), Gravity.CENTER, mOffsetX, mOffsetY);
			} else {
				mPortraitShareMenuQuickTips.showAsDropDown(getAnchorView(), mOffsetX, mOffsetY);
			}
			Log.d(LOG_TAG, "show SHARE_MENU_QUICK_TIPS_IN_PORTRAIT");
		}
	}

	/**
	 * saveDismissFlag lets the caller hide the tip for now (false) or for good (true). Unlike a
	 * user close, saving here records only the portrait flag or the custom key.
	 */
	public void dismissPortraitShareMenuQuickTip(boolean saveDismissFlag) {
		if (mPortraitShareMenuQuickTips != null && mPortraitShareMenuQuickTips.isShowing()) {
			try {
				mPortraitShareMenuQuickTips.dismiss();
				mPortraitShareMenuQuickTips = null;
				// save the dismiss flag to shared preference
				if (saveDismissFlag) {
					if (mSharedPrefKey != null) {
						getQuickTipsSharedPreferences().edit().putBoolean(mSharedPrefKey, true).commit();
					} else {
						getQuickTipsSharedPreferences().edit().putBoolean("UserDisablePortraitShareMenuQuickTip", true).commit();
					}
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "dismissPortraitShareMenuQuickTip, exception = " + e);
			}
		}
	}

	private void createLandscapeShareMenuQuickTip() {
		if (mActivity != null && mLandscapeShareMenuQuickTips == null) {
			mLandscapeShareMenuQuickTips = new QuickTipPopup(mActivity);
			mLandscapeShareMenuQuickTips.setCloseVisibility(true);
			mLandscapeShareMenuQuickTips.setText(getQuickTipsText());
			mLandscapeShareMenuQuickTips.setExpandDirection(2);
			mLandscapeShareMenuQuickTips.setOrientation((byte) 0);
			mLandscapeShareMenuQuickTips.setOnUserDismissListener(new PopupBubbleWindow.OnUserDismissListener() {

				@Override
				public void onDismiss() {
					try {
						// save the dismiss flag to shared preference
						if (mSharedPrefKey != null) {
							getQuickTipsSharedPreferences().edit().putBoolean(mSharedPrefKey, true).commit();
						} else {
							getQuickTipsSharedPreferences().edit().putBoolean("UserDisableLandscapeShareMenuQuickTip", true).commit();
						}
					} catch (Exception e) {
						Log.d(LOG_TAG, "USER_DISABLE_SHARE_MENU_QUICK_TIPS_IN_LANDSCAPE setOnUserDismissListener, exception = " + e);
					}
				}
			});
		}
	}

	public void showLandscapeShareMenuQuickTip() {
		if (mActivity != null) {
			if (mLandscapeShareMenuQuickTips == null) {
				createLandscapeShareMenuQuickTip();
			}
			if (mIsNoArrow) {
				// The offsets from setOffet are not applied here, so the landscape popup is always
				// centred or placed right at the anchor.
				mLandscapeShareMenuQuickTips.showAtLocation(getAnchorView(), Gravity.CENTER, 0, 0);
			} else {
				mLandscapeShareMenuQuickTips.showAsDropDown(getAnchorView());
			}
			Log.d(LOG_TAG, "show SHARE_MENU_QUICK_TIPS_IN_LANDSCAPE");
		}
	}

	/**
	 * This method always saves the dismissal flag, so any programmatic hide here is permanent.
	 */
	public void dismissLandscapeShareMenuQuickTip() {
		if (mLandscapeShareMenuQuickTips != null && mLandscapeShareMenuQuickTips.isShowing()) {
			try {
				mLandscapeShareMenuQuickTips.dismiss();
				mLandscapeShareMenuQuickTips = null;
				// save the dismiss flag to shared preference
				if (mSharedPrefKey != null) {
					getQuickTipsSharedPreferences().edit().putBoolean(mSharedPrefKey, true).commit();
				} else {
					getQuickTipsSharedPreferences().edit().putBoolean("UserDisableLandscapeShareMenuQuickTip", true).commit();
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "dismissLandscapeShareMenuQuickTip, exception = " + e);
			}
		}
	}

	/**
	 * Get the quick tips SharedPreferences.
	 *
	 * @return the quick tips SharedPreferences, or null without an activity.
	 */
	final SharedPreferences getQuickTipsSharedPreferences() {
		if (mActivity == null) {
			return null;
		}
		if (mQuickTipsSettings == null) { // lazy load it
			// The file is opened in private mode and cached, so later calls reuse the same
			// instance.
			mQuickTipsSettings = mActivity.getSharedPreferences("QuickTip", Context.MODE_PRIVATE);
		}
		return mQuickTipsSettings;
	}
}
