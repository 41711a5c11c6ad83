/*
 * Shows a single confirmation dialog for quitting the edit view, kept in a static field so at most
 * one is open. show replaces any dialog still open with a new one, wired to the caller's positive,
 * negative and cancel listeners and to the remote-control key listener. dismiss closes it and
 * clears the field.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.videohighlights.R;
import com.htc.videohighlights.fragment.remote.RemoteController;

public class ConfirmDeleteDraftDialog {

	private static HtcAlertDialog mQuitEditDialog = null;
	private static String TAG = ConfirmDeleteDraftDialog.class.getSimpleName();

	public static void show(Context mContext, DialogInterface.OnClickListener p_listener,
			DialogInterface.OnClickListener n_listener, DialogInterface.OnCancelListener mCancelListener) {

		// Closes any earlier dialog first, so a second show doesn't stack another dialog on top.
		dismiss();
		mQuitEditDialog = new HtcAlertDialog.Builder(mContext)
				.setTitle(
						mContext.getResources()
								.getString(R.string.confirm_title))
				.setMessage(
						mContext.getResources().getString(
								R.string.confirm_quit_edit_view))
				.setOnCancelListener(mCancelListener)
				.setNegativeButton(
						mContext.getResources().getString(
								R.string.confirm_dialog_negative),
						n_listener)
				.setPositiveButton(
						mContext.getResources().getString(
								R.string.confirm_dialog_positive),
						p_listener)
				.setOnKeyListener(RemoteController.getMediaKeyListener())
				.create();
		// A tap outside doesn't close it; Back still cancels it and reaches mCancelListener.
		mQuitEditDialog.setCanceledOnTouchOutside(false);
		mQuitEditDialog.show();

		Log.d(TAG, "show " + TAG);
	}

	public static void dismiss() {
		if (mQuitEditDialog != null) {
			mQuitEditDialog.dismiss();
			// The field is cleared only here, so a dialog closed by its own buttons stays
			// referenced until the next show or dismiss.
			mQuitEditDialog = null;
			Log.d(TAG, "dismiss " + TAG);
		}
	}

}
