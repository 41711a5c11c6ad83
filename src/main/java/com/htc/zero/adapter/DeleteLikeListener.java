/*
 * Callback for a pending unlike request started by LikeButtonClickListener, which had already
 * shown the feed as unliked. On success it re-enables the tapped view. On a failure or a server
 * message it sets the adapter back to liked. Server codes 4, 5 and 6 each open their own dialog,
 * but only while the adapter has an activity.
 */
package com.htc.zero.adapter;

import android.util.Log;
import android.view.View;

import com.htc.zero.gateway.CommentLikeUpdateListener;
import com.htc.zero.utils.CommonUtils;

class DeleteLikeListener implements CommentLikeUpdateListener {
	final LikeButtonClickListener parent;
	/**
	 * The view the user tapped; the click listener disabled it before sending the request.
	 */
	final View likeBtnOrMessageBtn;

	DeleteLikeListener(LikeButtonClickListener onClickListener, View view) {
		parent = onClickListener;
		likeBtnOrMessageBtn = view;
	}

	public void onError(String message) {
		Log.e(parent.adapter.TAG, String.format("deleteLike.onError(%s)", message));
		likeBtnOrMessageBtn.setEnabled(true);
		parent.adapter.setLike(true);
	}

	public void onComplete() {
		Log.d(parent.adapter.TAG, "deleteLike.onComplete()");
		likeBtnOrMessageBtn.setEnabled(true);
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
		// Runs even when no activity is set, so the like state is always restored after a server
		// message.
		parent.adapter.setLike(true);
	}
}
