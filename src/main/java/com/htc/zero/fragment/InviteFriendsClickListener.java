/*
 * Click handler that checks the fragment's network state. When connected, it opens the
 * invite-friends screen with the fragment, the collaboration id, the event title and false. When
 * offline, it logs and shows a disconnected toast.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;

class InviteFriendsClickListener implements View.OnClickListener {
	InviteFriendsClickListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onClick(View view) {
		if (!outer.isNetworkConnected()) {
			Log.d(CollaborationViewerFragment.TAG,
					"launchInviteFriends, network is not available");
			NetworkTools.showNetworkDisconnectedToast(outer.mActivity);
		} else {
			IntentHelper.launchInviteFriends(
					outer.mActivity, outer,
					outer.mCollaborateId,
					outer.mCollaborateEvent.getTitle(),
					false);
		}
	}

	final CollaborationViewerFragment outer;
}
