/*
 * Handles the share list fetched for a delayed post whose wait has run out, looking only at the
 * first share returned. If that share's status is "ready", a DelayPostTask is started to post it.
 * If the list is empty, status polling for the share is stopped and, when a notification ID was
 * supplied, the feed record for that notification is updated. List failures are only logged, and
 * server status codes 4, 5 and 6 each open their own dialog.
 */
package com.htc.zero.services;

import static com.htc.zero.services.ShareService.TAG;

import android.util.Log;

import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.gateway.ShareListListener;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.FeedManager;

import java.util.List;

class DelayPostTimeoutListener implements ShareListListener {
	final ShareService shareService;
	final String shareId;
	final int notificationId;
	
	DelayPostTimeoutListener(ShareService shareService, String shareId, int notificationId) {
		this.shareService = shareService;
		this.shareId = shareId;
		this.notificationId = notificationId;
	}
	
	@Override
	public void onListReady(List<ShareFeed> shareFeeds) {
	    if (!shareFeeds.isEmpty()) {
	        ShareFeed shareFeed = shareFeeds.get(0);
	        // Any status other than "ready" leaves the share untouched in this callback.
	        if (shareFeed.getStatus().equals("ready")) {
	            Log.d(TAG, String.format("delay post timeout, postToDestinations:: %s", shareId));
	            final DelayPostTask task = new DelayPostTask(shareService, shareId);
	            task.execute();
	        }
	    } else {
	        Log.d(TAG, String.format("can not get the share with shareId:: %s", shareId));
	        ShareService.stopPollingShareStatus(shareService.mContext, shareId);
	        // A notificationId of -1 means there is no notification, so no feed record is updated.
	        if (notificationId != -1) {
	            // The collaborate ID is read from the service's map for this notification and
	            // falls back to an empty string when no entry exists.
	            FeedManager.updateFeedRecord(
	                    shareService.mContext,
	                    notificationId,
	                    4,
	                    101,
	                    shareId,
	                    shareService.mCollaborateIdMap.get(notificationId, ""),
	                    null, null, null, null, null);
	        }
	    }
	}

	@Override
	public void onListFail() {
		Log.d(TAG, String.format("[delayPostTimeout][onListFail], postToDestinations:: %s", shareId));
	}

	@Override
	public void onServerMessage(int serverStatusCode, String statusMessage) {
        // Status codes other than 4, 5 and 6 are ignored.
        if (4 == serverStatusCode) {
            DialogHelper.showServerErrorDialog(shareService.mContext);
        } else if (5 == serverStatusCode) {
            DialogHelper.showVersionUpgradeDialog(shareService.mContext);
        } else if (6 == serverStatusCode) {
            DialogHelper.showAccountBannedDialog(shareService.mContext);
        }
	}
}
