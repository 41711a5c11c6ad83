/*
 * Callback for a pending like request started by LikeButtonClickListener, which had already shown
 * the feed as liked. On success it re-enables the tapped view and records a "postLike" event for
 * the activity. On a failure or a server message it sets the adapter back to unliked. Server codes
 * 4, 5 and 6 each open their own dialog while an activity is present.
 */
package com.htc.zero.adapter;

import android.util.Log;
import android.view.View;

import com.htc.zero.gateway.CommentLikeUpdateListener;
import com.htc.zero.utils.CommonUtils;
import com.htc.zeroediting.util.ApptentiveUtils;

class PostLikeListener implements CommentLikeUpdateListener {
	final LikeButtonClickListener parent;
	/**
	 * The view that was disabled when the request went out.
	 */
	final View likeBtnOrMessageBtn;

	PostLikeListener(LikeButtonClickListener onClickListener, View view) {
		parent = onClickListener;
		likeBtnOrMessageBtn = view;
	}

	public void onError(String message) {
		Log.e(parent.adapter.TAG, String.format("postLike.onError(%s)", message));
		likeBtnOrMessageBtn.setEnabled(true);
		parent.adapter.setLike(false);
	}

	public void onComplete() {
		Log.d(parent.adapter.TAG, "postLike.onComplete()");
		likeBtnOrMessageBtn.setEnabled(true);
		ApptentiveUtils.sendEvent(parent.adapter.mActivity, "postLike");
	}

	public void onServerMessage(int error, String errorMessage) {
		if (parent.adapter.mActivity != null) {
			// show generic error dialog
			if (4 == error) {
				CommonUtils.showServerErrorDialog(parent.adapter.mActivity);
			} else if (5 == error) {
				CommonUtils.showVersionUpgradeDialog(parent.adapter.mActivity);
			} else if (6 == error) {
				CommonUtils.showAccountBannedDialog(parent.adapter.mActivity);
			}
		}
		// Runs whether or not a dialog was shown, so the optimistic like is undone on every server
		// message.
		parent.adapter.setLike(false);
	}
}
