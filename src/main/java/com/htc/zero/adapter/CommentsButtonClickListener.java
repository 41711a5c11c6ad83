/*
 * Routes a tap on the comments button through the shared IndividualShareViewerAdapter, reading its
 * activity, network helper and UI handler at tap time rather than keeping its own copies.
 */
package com.htc.zero.adapter;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.NetworkTools;

class CommentsButtonClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    CommentsButtonClickListener(IndividualShareViewerAdapter individualshareviewerFragment) {
        adapter = individualshareviewerFragment;
    }

	/**
	 * Without an activity the tap is only logged; offline shows a toast; otherwise message 12 is
	 * posted if a handler exists.
	 */
	public void onClick(View v) {
		Log.d(adapter.TAG, "onCommentsBtnClickListener.onClick()");
		if (adapter.mActivity == null) {
			Log.d(adapter.TAG, "onCommentsBtnClickListener.onClick(): mActivity is null");
		} else if (adapter.mNetworkStatusHelper != null
				&& (adapter.mNetworkStatusHelper.isNetworkConnected() == false)) {
			Log.d(adapter.TAG,
					"onCommentsBtnClickListener.onClick(): network is not available");
			NetworkTools.showNetworkDisconnectedToast(adapter.mActivity);
		} else if (adapter.uiUpdateHandler != null) {
			adapter.uiUpdateHandler.sendEmptyMessage(12);
		}
	}
}
