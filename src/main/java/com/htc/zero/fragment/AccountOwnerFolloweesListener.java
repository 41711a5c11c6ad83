/*
 * Handles the result of a followee-list request for the fragment it was built with. A success that
 * arrives while the fragment is resumed stores the list and marks collaborators loaded in the
 * pager adapter. An error still marks loading done. Server codes 4, 5 and 6 each open their own
 * dialog while the activity is set.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.FollowItem;
import com.htc.zero.gateway.FollowListListener;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

class AccountOwnerFolloweesListener implements
		FollowListListener {
	AccountOwnerFolloweesListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onComplete(List<FollowItem> followItems, boolean success,
			String msgBack) {
		// Results that arrive after the fragment left the resumed state are dropped, and the
		// adapter is not told that loading finished.
		if (!outer.isResumed()) {
			Log.d(CollaborationViewerFragment.TAG,
					"getFollowees onComplete: current fragment is not resumed, return.");
			return;
		} else {
			// The success flag and msgBack are not read, so the list is stored exactly as given.
			outer.mAccountOwnerFolloweeList = followItems;
			outer.mCVPagerAdapter.loadCollaboratorsComplete(true);
		}
	}

	public void onError(String s) {
		outer.mCVPagerAdapter.loadCollaboratorsComplete(true);
	}

	public void onServerMessage(int code, String msg) {
		if (outer.mActivity == null) {
			return;
		}
		if (4 == code) {
			CommonUtils.showServerErrorDialog(outer.mActivity);
		} else {
			if (5 == code) {
				CommonUtils.showVersionUpgradeDialog(outer.mActivity);
				return;
			}
			if (6 == code) {
				CommonUtils.showAccountBannedDialog(outer.mActivity);
				return;
			}
		}
	}

	final CollaborationViewerFragment outer;
}
