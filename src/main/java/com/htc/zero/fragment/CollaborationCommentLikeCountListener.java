/*
 * Handles the result of loading comment and like counts per share. A success that arrives while
 * the fragment is resumed stores the map and marks the remix page loaded in the pager adapter. An
 * error stores an empty map and still marks loading done. Server codes 4, 5 and 6 each open their
 * own dialog while the activity is set.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.CountData;
import com.htc.zero.gateway.ShareCountsListener;
import com.htc.zero.utils.CommonUtils;

import java.util.HashMap;

class CollaborationCommentLikeCountListener implements ShareCountsListener {
	CollaborationCommentLikeCountListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onComplete(HashMap<String, CountData> countDataMap) {
		if (!outer.isResumed()) {
			Log.d(CollaborationViewerFragment.TAG,
					"loadRemixCommentLikeList onComplete: current fragment is not resumed, return.");
			return;
		} else {
			outer.mCommentLikeMap = countDataMap;
			outer.mCVPagerAdapter.loadRemixComplete(true);
			// The entry count is logged, with a null map logged as 0.
			Log.d(CollaborationViewerFragment.TAG, String
					.format("loadRemixCommentLikeList.onComplete(%s)",
							new Object[] { Integer
									.valueOf(countDataMap != null ? countDataMap
											.size() : 0) }));
			return;
		}
	}

	public void onError(String errorMsg) {
		Log.d(CollaborationViewerFragment.TAG, String
				.format("loadRemixCommentLikeList.onError(%s)",
						new Object[] { errorMsg }));
		// An empty map replaces the old one, so after an error mCommentLikeMap holds no counts but
		// is not null.
		outer.mCommentLikeMap = new HashMap<String, CountData>();
		outer.mCVPagerAdapter.loadRemixComplete(true);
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
