/*
 * Applies UI changes sent to it as message codes. Codes 1 and 2 show and hide the replay button.
 * Codes 3 and 4 show and hide the cover view. Code 5 refreshes the pager adapter.
 */
package com.htc.zero.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

class CollaborationUIHandler extends Handler {
	CollaborationUIHandler(
			CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void handleMessage(Message msg) {
		// Each case checks its view or adapter for null, so a message sent while that target is
		// null does nothing. Codes other than 1 to 5 are ignored.
		switch (msg.what) {
		case 1:
			if (outer.mReplayButton != null) {
				outer.mReplayButton.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (outer.mReplayButton != null) {
				outer.mReplayButton.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (outer.mCoverView != null) {
				outer.mCoverView.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			if (outer.mCoverView != null) {
				outer.mCoverView.setVisibility(View.GONE);
			}
			break;
		case 5:
			if (outer.mCVPagerAdapter != null) {
				// The adapter is refreshed only while the fragment is resumed; otherwise the
				// refresh is logged and skipped.
				if (outer.isResumed()) {
					outer.mCVPagerAdapter.notifyDataSetChanged();
				} else {
					Log.d(CollaborationViewerFragment.TAG,
							"[mUIHandler]:activity is finishing,skip notify mCVPagerAdapter");
				}
			}
			break;
		}
	}

	final CollaborationViewerFragment outer;
}
