/*
 * Background task that reloads the static FeedManager.mPostingFeeds from mPFHelper when that
 * helper exists, then calls feedManager.getCurrentUserProfile, so the posting map is loaded before
 * the profile request starts.
 */
package com.htc.zero.utils;

import android.os.AsyncTask;

class PostingFeedsLoadTask extends AsyncTask<Void, Void, Void>
{
    PostingFeedsLoadTask(final FeedManager owner)
    {
        this.feedManager = owner;
    }

    final FeedManager feedManager;

    @Override
    protected Void doInBackground(final Void... arg0)
    {
        if (FeedManager.mPFHelper != null)
        {
            FeedManager.mPostingFeeds = FeedManager.mPFHelper.getFeedList();
        }
        feedManager.getCurrentUserProfile();
        return null;
    }
}
