/*
 * Turns a page of feeds from the server into the list shown to FeedManager's listener. onDataReady
 * runs the work in an AsyncTask on the serial executor, so pages are merged one at a time. It
 * drops a page whose next key matches mNextFeedKey, removes blocked items for feed type 3, merges
 * the page into mFeedList, and hides server feeds already in the static posting map. For type 1 it
 * also puts posting feeds in front, then caches the list, stores the new key and reports the
 * result.
 */
package com.htc.zero.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.bi.BiUtils;
import com.htc.zero.gateway.CollaborateGateway.FeedData;
import com.htc.zero.library.feed.FeedItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

class FeedDataListener implements com.htc.zero.gateway.CollaborateFeedsListener
{
    FeedDataListener(final FeedManager owner)
    {
        this.feedManager = owner;
    }

    final FeedManager feedManager;

    @Override
    public void onDataReady(final FeedData data)
    {
        new AsyncTask<Void, Void, List<FeedItem>>()
        {

            @Override
            protected List<FeedItem> doInBackground(final Void... arg0)
            {
                if (data != null)
                {
                    String nextKey = data.getNextFeedsKey();
                    String currentKey = feedManager.mNextFeedKey;
                    // A page counts as already handled when its next key equals the key stored by
                    // the last processed page; returning null makes onPostExecute report an error.
                    // A null key on either side never counts as a repeat.
                    if (currentKey != null && nextKey != null && nextKey.equals(currentKey))
                    {
                        // Same page as the previous fetch; skip it.
                        return null;
                    }

                    List<FeedItem> feedList = data.getCollaborateList();
                    Log.d(
                        FeedManager.TAG,
                        String.format("onDataReady(%s)", feedList != null ? feedList.size() : 0));

                    // filter blocked users
                    if (feedManager.mFeedType == 3 && feedList != null)
                    {
                        // For feed type 3, items whose collaborate id is a key of mBLHelper's
                        // block list are removed from the page itself before it is merged, so they
                        // never reach mFeedList.
                        Set<String> blockedCollaborateIdSet =
                            feedManager.mBLHelper.getBlockList().keySet();
                        Iterator<FeedItem> it = feedList.iterator();
                        while (it.hasNext())
                        {
                            FeedItem fitem = it.next();
                            String id = fitem.getCollaborateId();
                            if (blockedCollaborateIdSet.contains(id))
                            {
                                it.remove();
                            }
                        }
                    }

                    if (feedList != null && feedList.size() > 0)
                    {
                        // An absent or empty list is replaced by a copy-on-write copy of the page.
                        // Otherwise a head page (mIsNextFeedList false) clears the old items
                        // first, and a next page is appended. Example: 20 stored items plus a next
                        // page of 20 give 40; a head page of 20 leaves 20.
                        if (feedManager.mFeedList == null
                            || feedManager.mFeedList != null
                            && feedManager.mFeedList.size() == 0)
                        {
                            feedManager.mFeedList = new CopyOnWriteArrayList<FeedItem>(feedList);
                        }
                        else
                        {
                            if (!feedManager.mIsNextFeedList)
                            {
                                Log.d(
                                    FeedManager.TAG,
                                    "The feed list is head page, clear pervious data!");
                                feedManager.mFeedList.clear();
                            }
                            feedManager.mFeedList.addAll(feedList);
                        }
                    }
                    feedManager.updatePostingFeedsFromServer();
                    // Stays null when no listener is set, so onPostExecute then reports an error
                    // even though mFeedList was updated and cached.
                    List<FeedItem> listWithPostingInfo = null;
                    if (feedManager.mListener != null)
                    {
                        if (feedManager.mFeedList != null)
                        {
                            Log.d(
                                FeedManager.TAG,
                                "[OnFeedDataReadyListener][Before] posting::" + FeedManager.mPostingFeeds.size()
                                    + ", server feed::" + feedManager.mFeedList.size());
                            // Works on a copy, so removing items that match posting feeds changes
                            // neither mFeedList nor the cached list.
                            listWithPostingInfo =
                                new ArrayList<FeedItem>(feedManager.mFeedList);
                            // Remove server feeds that are also in the posting list.
                            Set<Map.Entry<String, FeedItem>> set = FeedManager.mPostingFeeds.entrySet();
                            Iterator<Map.Entry<String, FeedItem>> iter = set.iterator();
                            String cid = null;

                            while (iter.hasNext())
                            {
                                Map.Entry<String, FeedItem> entry =
                                    (Map.Entry<String, FeedItem>) iter.next();
                                cid = entry.getValue().getCollaborateId();
                                // Each server item whose collaborate id equals this posting feed's
                                // id is removed; posting feeds with an empty id match nothing.
                                if (!TextUtils.isEmpty(cid))
                                {
                                    Iterator<FeedItem> itr = listWithPostingInfo.iterator();
                                    while (itr.hasNext())
                                    {
                                        FeedItem item = itr.next();
                                        String cid_getFromServer =
                                            item.getCollaborateId();
                                        if (cid.equals(cid_getFromServer))
                                        {
                                            itr.remove();
                                        }
                                    }

                                }
                            }
                        }
                        else
                        {
                            listWithPostingInfo = new ArrayList<FeedItem>();
                        }
                        Log.d(
                            FeedManager.TAG,
                            "[OnFeedDataReadyListener][After] posting::" + FeedManager.mPostingFeeds.size()
                                + ", server feed::" + listWithPostingInfo.size());
                        // Only feed type 1 shows posting feeds. Each is inserted at index 0, so
                        // they sit above the server items in reverse iteration order: posting A
                        // then B gives B, A, then the server list.
                        if (feedManager.mFeedType == 1)
                        {
                            Set<Map.Entry<String, FeedItem>> set = FeedManager.mPostingFeeds.entrySet();
                            Iterator<Map.Entry<String, FeedItem>> iter = set.iterator();
                            while (iter.hasNext())
                            {
                                Map.Entry<String, FeedItem> entry =
                                    (Map.Entry<String, FeedItem>) iter.next();
                                listWithPostingInfo.add(0, entry.getValue());
                            }
                        }
                    }
                    // Caches mFeedList, not the list with posting feeds, under the current feed
                    // type.
                    feedManager.setCachedFeedList(
                        feedManager.mFeedList, feedManager.mFeedType);
                    if (feedManager.mFeedType == 1
                        && !feedManager.mIsNextFeedList)
                    {
                        BiUtils.flush();
                    }
                    // Stored last, so the repeat check at the top compares the next page against
                    // this key; a null key here means the next page is never treated as a repeat.
                    feedManager.mNextFeedKey = nextKey;
                    return listWithPostingInfo;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final List<FeedItem> listWithPostingInfo)
            {
                // Runs on the main thread. Null data gives an error, a null list (a repeated page
                // or no listener) gives another, and anything else is passed as ready with both
                // flags false.
                if (data == null)
                {
                    feedManager.callbackFeedListError("Feed data is null!");
                }
                else if (listWithPostingInfo == null)
                {
                    Log.d(
                        FeedManager.TAG,
                        "Current mechanism will enter this case many times, it would be better to refactory it. I use a flag loadingFeeds to avoid i first");
                    feedManager.callbackFeedListError("Duplicated task calls");
                }
                else
                {
                    feedManager.callbackFeedListReady(
                        listWithPostingInfo, false, false);
                }
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onServerMessage(final int statusCode, final String message)
    {
        feedManager.callbackonServerMessage(statusCode, message);
    }
}
