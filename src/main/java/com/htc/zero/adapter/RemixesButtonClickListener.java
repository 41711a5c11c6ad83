/*
 * Posts code 7 to the adapter's UI handler when the remixes button is tapped. The checks run in
 * order: a missing activity only logs, and no connection shows a toast. Code 7 is sent only when
 * the adapter has an activity, the network is connected or unknown, and a handler exists.
 */
package com.htc.zero.adapter;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.NetworkTools;

class RemixesButtonClickListener implements View.OnClickListener {
	final IndividualShareViewerAdapter adapter;

    RemixesButtonClickListener(IndividualShareViewerAdapter individualshareviewerFragment) {
        adapter = individualshareviewerFragment;
    }

	public void onClick(View v) {
		Log.d(adapter.TAG, "onRemixesBtnClickListener.onClick()");
		if (adapter.mActivity == null) {
			Log.d(adapter.TAG, "onRemixesBtnClickListener.onClick(): mActivity is null");
		} else if (adapter.mNetworkStatusHelper != null
				&& (adapter.mNetworkStatusHelper.isNetworkConnected() == false)) {
			Log.d(adapter.TAG, "onRemixesBtnClickListener.onClick(): network is not available");
			NetworkTools.showNetworkDisconnectedToast(adapter.mActivity);
		} else if (adapter.uiUpdateHandler != null) {
			adapter.uiUpdateHandler.sendEmptyMessage(7);
		}
	}
}
