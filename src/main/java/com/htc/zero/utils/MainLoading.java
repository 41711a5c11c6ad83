/*
 * Keeps a single process-wide loading dialog that show creates or reuses and dismiss tears down. A
 * dialog tied to a different context is dismissed and rebuilt first. Every show call reapplies the
 * media-key listener, the non-cancelable settings and the loading text. Exceptions in either
 * method are only logged.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.util.Log;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.trimslow.R;

/**
 * MainLoading
 */
public class MainLoading {

	static String LOG_TAG = "MainLoading";
	private static HtcProgressDialog mLoadingProgressDialog = null;
	/**
	 * The context the current dialog was built with, compared by reference to decide whether the
	 * dialog can be reused.
	 */
	private static Context mContext = null;

	/**
	 * MainLoading pop-up.
	 * @param context
	 */
	public static void show(Context context) {
		try
		{
			if (mLoadingProgressDialog != null && context != mContext) {
				Log.d(LOG_TAG, "MainLoading.dismiss() due to context");
				dismiss();
			}
			if (mLoadingProgressDialog == null) {
				mLoadingProgressDialog = null;
				mContext = context;
				mLoadingProgressDialog = new MainLoadingDialog(context);
			}
			mLoadingProgressDialog.setOnKeyListener(new MediaKeyDismissListener());
			mLoadingProgressDialog.setCanceledOnTouchOutside(false);
			mLoadingProgressDialog.setMessage(context.getString(R.string.loading));
			mLoadingProgressDialog.setCancelable(false);
			mLoadingProgressDialog.show();
			Log.d(LOG_TAG, "MainLoading.show()");
		}
		catch(Exception ex)
		{
			Log.d(LOG_TAG, "Exception when MainLoading.show()");
		}
	}

	/**
	 * Dismiss MainLoading pop-up.
	 */
	public static void dismiss() {
		try
		{
			if (mLoadingProgressDialog != null) {
				mLoadingProgressDialog.dismiss();
				// Cleared so the next show call builds a fresh dialog.
				mLoadingProgressDialog = null;
				Log.d(LOG_TAG, "MainLoading.dismiss()");
			}
		}
		catch(Exception ex)
		{
			Log.d(LOG_TAG, "Exception when MainLoading.dismiss()");
			ex.printStackTrace();
		}
	}
}
