/*
 * Receives the signed-in user's profile and passes it on, together with the stored feed item for a
 * notification. On success, the feed item is looked up by notification ID using the application
 * context, and the profile, the notification ID and the original FeedItem are handed to
 * ShareService$MyProfileCallbackQueryListener. Errors are only logged as warnings, and server
 * status codes 4, 5 and 6 open their dialogs.
 */
package com.htc.zero.services;

import static com.htc.zero.services.ShareService.TAG;

import android.util.Log;

import com.htc.zero.cls.ProfileItem;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.utils.FeedManager;

/**
 * The interface has the same simple name as this class, so it must be written with its fully
 * qualified name.
 */
class ProfileListener implements com.htc.zero.gateway.ProfileListener {

    final ShareService shareService;
    final int notificationId;
    final FeedItem feedItem;

    ProfileListener(
    		ShareService shareService,
            int notificationId,
            FeedItem feedItem) {
    	
    	this.shareService = shareService;
        this.notificationId = notificationId;
        this.feedItem = feedItem;
    }

    @Override
    public void onComplete(ProfileItem profile) {
        Log.d(TAG, "[getMyProfile][onComplete]");
        FeedManager.getFeedItemById(
        		shareService.getApplicationContext(),
                notificationId,
                new ShareService$MyProfileCallbackQueryListener(
                		shareService,
                        profile,
                        notificationId,
                        feedItem));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.w(TAG, "[getMyProfile][onError]:: errorCode:" + errorCode + ", msg: " + errorMessage);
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
