/*
 * Finishes creating a feed once the collaboration lookup answers: it sets the item's share count,
 * reports completion through owner.feedManager, then removes the feed's record with
 * FeedManager.removeFeedRecord. If the lookup fails, it first reports error code 104 with the
 * title and message looked up for that code, then completes the same way with a share count of 1.
 */
package com.htc.zero.utils;

import android.util.Log;

import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.feed.FeedItem;

import java.util.List;

class FeedCreateCallback implements com.htc.zero.gateway.CollaborationLookupListener
{
    FeedCreateCallback(final FeedManager$3 o, final FeedItem feedItem)
    {
        this.owner = o;
        this.item = feedItem;
    }

    final FeedManager$3 owner;

    final FeedItem item;

    @Override
    public void onListReady(final List<CollaborateEvent> shareIds)
    {
        int shareCount = 0;
        if ((shareIds != null) && (shareIds.size() != 0))
        {
            // Only the first event is counted: the share count is the sum of share ids over its
            // collaborators, and null lists add nothing. For example, collaborators holding 2,
            // null and 3 ids give 5; a null or empty result gives 1.
            for (final Collaborator collaborator : shareIds.get(0).getCollaborators())
            {
                final List<String> s = collaborator.getShareIds();
                shareCount = (s != null) ? shareCount + s.size() : shareCount;
            }
        }
        else
        {
            shareCount = 1;
        }
        item.setShareCount(shareCount);
        owner.feedManager.callbackFeedCreateComplete(item.getFeedID(), item);
        FeedManager.removeFeedRecord(null, item.getFeedID());
    }

    @Override
    public void onListFail()
    {
        Log.d(FeedManager.TAG, String.format("onListFail()"));
        owner.feedManager.callbackFeedError(
            item.getFeedID(),
            104,
            FeedManager.ERROR_TITLE_RES.get(104, 104),
            FeedManager.ERROR_MSG_RES.get(104, 104));
        item.setShareCount(1);
        owner.feedManager.callbackFeedCreateComplete(item.getFeedID(), item);
        FeedManager.removeFeedRecord(null, item.getFeedID());
    }

    @Override
    public void onServerMessage(final int statusCode, final String message)
    {
        owner.feedManager.callbackonServerMessage(statusCode, message);
    }
}
