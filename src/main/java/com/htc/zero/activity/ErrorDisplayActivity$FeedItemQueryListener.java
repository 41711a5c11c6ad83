/*
 * Receives the result of the feed item lookup that ErrorDisplayActivity.onCreate starts, along
 * with the error code and feed id given there. A null item logs a warning, cancels the
 * notification and updates the record if the activity asks for that, and finishes without showing
 * any dialog. Otherwise the share feed's title, or "" when it is absent, goes to
 * processErrorFeedItem.
 */
package com.htc.zero.activity;

import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.logdata.FeedRecordListener;

class ErrorDisplayActivity$FeedItemQueryListener implements FeedRecordListener {

    final ErrorDisplayActivity activity;
    private int feedId;
    private int errorCode;

    ErrorDisplayActivity$FeedItemQueryListener(ErrorDisplayActivity context, int error, int id) {
        this.activity = context;
        this.errorCode = error;
        this.feedId = id;
    }

    @Override
    public void onQueryResult(FeedItem item) {
        if (item == null) {
            com.htc.zero.utils.LogHelper.logWarning(ErrorDisplayActivity.TAG, "onQueryResult : item is null");
            if (activity.bRemoveNotification)
                activity.removeNotificationAndDisplay(feedId);
            activity.finish();
        } else {
            if (item.getShareFeed() != null && item.getShareFeed().getTitle() != null) {
                activity.processErrorFeedItem(errorCode, feedId, item.getShareFeed().getTitle());
            } else {
                activity.processErrorFeedItem(errorCode, feedId, "");
            }
        }
    }
}
