/*
 * Background task started by CollaborationListReadyListener after the event is saved.
 * doInBackground first sets the event's share feeds. It then asks the fragment to load comment and
 * like counts and then followees, in that order, and returns null.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;

import com.htc.zero.utils.collaborate.CollaborateUtils;

class ShareFeedsLoadTask extends
		AsyncTask<Void, Void, Void> {
	ShareFeedsLoadTask(
			CollaborationListReadyListener collaborationviewerfragment_10) {
		parent = collaborationviewerfragment_10;
	}

	protected Void doInBackground(Void... params) {
		CollaborateUtils.setShareFeeds(parent.outer.mActivity,
				parent.outer.mCollaborateEvent);
		parent.outer.loadRemixCommentLikeList();
		parent.outer.loadAccountownerFolloweeList();
		return null;
	}

	final CollaborationListReadyListener parent;
}
