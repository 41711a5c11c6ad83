/*
 * Handles taps on the like message. With zero or fewer likes, the tap is passed to the adapter's
 * like-button listener, so it acts as a like. Otherwise it shows an offline toast, or posts code
 * 13 to the UI handler.
 */
package com.htc.zero.adapter;

import android.view.View;

import com.htc.zero.utils.NetworkTools;

class LikeMessageClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    LikeMessageClickListener(IndividualShareViewerAdapter individualshareviewerFragment) {
        adapter = individualshareviewerFragment;
    }

	public void onClick(View v) {
		if (adapter.mLikeCount <= 0) {
			if (adapter.onLikeBtnClickListener != null) {
				adapter.onLikeBtnClickListener.onClick(v);
			}
		} else if (adapter.mNetworkStatusHelper != null
				&& (adapter.mNetworkStatusHelper.isNetworkConnected() == false)) {
			NetworkTools.showNetworkDisconnectedToast(adapter.mActivity);
		} else if (adapter.uiUpdateHandler != null) {
			adapter.uiUpdateHandler.sendEmptyMessage(13);
		}
	}
}
