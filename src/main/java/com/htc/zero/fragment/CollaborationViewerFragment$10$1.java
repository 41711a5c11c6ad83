package com.htc.zero.fragment;

import android.os.AsyncTask;

import com.htc.zero.utils.collaborate.CollaborateUtils;

/**
 * Background work started once the list is ready: share feeds are set first, then the comment/like
 * and followee lists load.
 */
class CollaborationViewerFragment$10$1 extends
		AsyncTask<Void, Void, Void> {
	CollaborationViewerFragment$10$1(
			CollaborationViewerFragment$10 collaborationviewerfragment_10) {
		parent = collaborationviewerfragment_10;
	}

	protected Void doInBackground(Void... params) {
		CollaborateUtils.setShareFeeds(parent.outer.mActivity,
				parent.outer.mCollaborateEvent);
		parent.outer.loadRemixCommentLikeList();
		parent.outer.loadAccountownerFolloweeList();
		return null;
	}

	final CollaborationViewerFragment$10 parent;
}
