/*
 * Click handler that checks the fragment's network state. When connected, it launches the
 * add-clips screen for the current collaborate event and then calls onLaunchAddClips. When
 * offline, it only logs and shows a disconnected toast.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;

class AddClipsClickListener implements View.OnClickListener {
	AddClipsClickListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onClick(View view) {
		if (!outer.isNetworkConnected()) {
			Log.d(CollaborationViewerFragment.TAG,
					"launchAddClips, network is not available");
			NetworkTools.showNetworkDisconnectedToast(outer.mActivity);
		} else {
			IntentHelper.launchAddClips(
					outer.mActivity,
					outer.mCollaborateEvent);
			outer.onLaunchAddClips();
		}
	}

	final CollaborationViewerFragment outer;
}
