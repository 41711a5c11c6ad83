/*
 * Asks the adapter's UI handler to act on "more participants" by posting code 14. When the network
 * helper reports no connection, it shows the disconnected toast instead. Without a network helper,
 * it goes straight to the handler.
 */
package com.htc.zero.adapter;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.NetworkTools;

class MoreParticipantClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    MoreParticipantClickListener(IndividualShareViewerAdapter shareviewerlayoutadapter) {
        adapter = shareviewerlayoutadapter;
    }

	public void onClick(View v) {
		Log.d(adapter.TAG, String.format("onMoreParticipantClick()"));
		if (adapter.mNetworkStatusHelper != null
				&& !adapter.mNetworkStatusHelper.isNetworkConnected()) {
			NetworkTools.showNetworkDisconnectedToast(adapter.mActivity);
		} else if (adapter.uiUpdateHandler != null) {
			adapter.uiUpdateHandler.sendEmptyMessage(14);
		}
	}
}
