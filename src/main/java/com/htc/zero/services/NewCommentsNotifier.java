/*
 * Decides whether a share that received a new comment belongs to the signed-in account, then asks
 * ShareService to raise the comment notification with that flag. The owner UID comes from the
 * first share in the fetched list and is compared with the account ID stored in ZeroSettings. A
 * list failure or a server message only logs, so no notification is sent in those cases.
 */
package com.htc.zero.services;

import static com.htc.zero.services.ShareService.TAG;

import android.util.Log;

import com.htc.zero.gateway.ShareListListener;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.settings.ZeroSettings;

import java.util.List;

class NewCommentsNotifier implements ShareListListener {
	final ShareService shareService;
	final String key;
	final String commenterName;
	
	NewCommentsNotifier(ShareService shareService, final String key, final String commenterName) {
		this.shareService = shareService;
		this.key = key;
		this.commenterName = commenterName;
	}
	
    @Override
    public void onListReady(List<ShareFeed> shareFeeds) {
        final String ownerUid;

        // An empty list still leads to a notification, because a null owner makes isMine false
        // instead of stopping the flow.
        if (shareFeeds.size() <= 0) {
            Log.e(TAG, "[onListReady] shareFeed List size <= 0, can't get ShareFeed.");
            ownerUid = null;
        } else {
            ownerUid = shareFeeds.get(0).getOwnerUid();
        }
		
        String localAccountId = ZeroSettings.getInstance(shareService.mContext).getAccountId();
        Log.d(TAG, "Owner Uid:" + ownerUid);
        Log.d(TAG, "Account Id:" + localAccountId);
        // Both IDs must be non-null and equal; a missing local account ID also yields false.
        boolean isMine = ownerUid != null && localAccountId != null && ownerUid.equals(localAccountId);
        shareService.notifyReceiveComment(key, commenterName, isMine);
	    Log.d(TAG, "checkRemixAvailable, onListReady, This remix is OK.");
	}

	@Override
	public void onListFail() {
		Log.d(TAG, "send new comments notification, onListFail!");
	}

	@Override
	public void onServerMessage(int serverStatusCode, String statusMessage) {
		Log.d(TAG, "send new comments notification, onServerMessage!");
	}
}
