/*
 * Decides whether BI logging waits for the user's consent. showUserAgreeDialogIfNeed asks the
 * agreement library whether a prompt is needed. If it is, it starts the BiAgreementDialog
 * activity, whose callback passes the user's choice to BiUtils.init and then finishes. If it is
 * not, it calls BiUtils.init with the stored answer. A static flag limits the prompt to one launch
 * while the class stays loaded.
 */
package com.htc.zero.bi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.useragree.HtcUserAgreeDialog;
import com.htc.lib1.useragree.OnUserClickListener;
import com.htc.lib1.useragree.UserAgreeContent;

public class BiAgreementHelper {
	static final String TAG = BiAgreementHelper.class.getSimpleName();

	/** only show user agreement dialog once at same lifecycle */
	private static boolean sDialogHasShowed = false;

	/**
	 * Shows the agreement activity when HtcUserAgreeDialog asks for it; otherwise starts BI
	 * logging as the kept answer allows.
	 */
	public static void showUserAgreeDialogIfNeed(Activity activity) {
		boolean needToShow = HtcUserAgreeDialog.needShowUserAgreeDialog(activity);
		Log.d(TAG, "sDialogHasShowed: " + sDialogHasShowed + " needToShow: " + needToShow);

		if (needToShow) {
			// The instanceof check keeps BiAgreementDialog, when it is the caller, from starting
			// another copy of itself.
			if (!sDialogHasShowed && !(activity instanceof BiAgreementDialog)) {
				// Set before the launch, so while the library still reports that a prompt is
				// needed, later calls do nothing, not even init.
				sDialogHasShowed = true;
				Intent i = new Intent(activity.getApplicationContext(), BiAgreementDialog.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.getApplicationContext().startActivity(i);
			}

		} else {
			BiUtils.init(activity, 130);
		}
	}


	public static final class BiAgreementDialog extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			int customTheme = this.getResources().getIdentifier("vh_VHCategoryZoe", "style",
					getPackageName());
			Log.d(TAG, "vh_VHCategoryZoe: " + customTheme);
			HtcCommonUtil.initTheme(this, customTheme);

			HtcUserAgreeDialog.launchUserAgreeDialog(this, new OnUserClickListener() {
				@Override
				public void onUserClick(int result) {
					Log.d(TAG, "launchUserAgreeDialog result: " + result);

					// Result 1 turns logging on and any other value turns it off; both paths close
					// the activity.
					switch (result) {
					case 1:
						BiUtils.init(BiAgreementDialog.this, 130, true);
						finish();
						break;
					default:
						BiUtils.init(BiAgreementDialog.this, 130, false);
						finish();
						break;
					}
				}
			}, new UserAgreeContent(""));
		}
	}
}
