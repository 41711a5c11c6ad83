/*
 * Background task that asks ServerApi for the user's followees and then marks which suggested
 * items belong to someone already followed. doInBackground only issues the getFollowees request.
 * The reply reaches SuggestFollowerMyFolloweesListener, which calls updateMyFolloweeRimButton to
 * rebuild mFolloweeListMap, refresh the matching ShareItemViews and push the map into the adapter.
 */
package com.htc.zero.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.htc.zero.cls.FollowItem;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.view.ShareItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SuggestFollowerFragment$LoadFollowDataAsyncTask extends AsyncTask<Void, Void, Void>
{
  SuggestFollowerFragment$LoadFollowDataAsyncTask(SuggestFollowerFragment suggestFollowerFragment)
  {
    fragment = suggestFollowerFragment;
  }

  protected Void doInBackground(Void[] params)
  {
    loadMyFolloweeList();
    return null;
  }

  private void loadMyFolloweeList()
  {
    if (fragment.mActivity == null)
    {
      Log.w(SuggestFollowerFragment.TAG, "loadMyFolloweeList, mActivity == null");
    }
    else if ((!fragment.mActivity.isFinishing()) && (!fragment.mActivity.isDestroyed()))
    {
      // Follow types 0 and 1 are passed to getFollowees as given.
      List<Integer> followTypes = new ArrayList<>();
      followTypes.add(Integer.valueOf(0));
      followTypes.add(Integer.valueOf(1));
      ServerApi.getInstance(fragment.mActivity.getApplicationContext()).getFollowees(new SuggestFollowerMyFolloweesListener(this), null, followTypes, null);
    }
    else
    {
      Log.w(SuggestFollowerFragment.TAG, "mActivity.isFinishing() || mActivity.isDestroyed()");
    }
  }

  final void updateMyFolloweeRimButton(List<FollowItem> followItems)
  {
    if ((followItems == null) || (fragment.mList == null) || (fragment.mListView == null))
    {
      Log.d(SuggestFollowerFragment.TAG, "list, mList, or mListView is null!");
      return;
    }
    // The map is reused across runs and cleared first, so entries from an earlier, longer list
    // don't survive.
    if (fragment.mFolloweeListMap == null)
      fragment.mFolloweeListMap = new HashMap();
    fragment.mFolloweeListMap.clear();
    int headerCount = fragment.mListView.getHeaderViewsCount();
    if (headerCount < 0)
      headerCount = 0;
    // Each position starts at -1 and becomes 1 when its owner id equals the id of any followee.
    // For three items where only item 1's owner is followed, the map ends as {0:-1, 1:1, 2:-1}.
    for (int position = 0; position < fragment.mList.size(); position++)
    {
      fragment.mFolloweeListMap.put(Integer.valueOf(position), Integer.valueOf(-1));
      FeedItem feedItem = fragment.mList.get(position);
      // The child index adds the header count so that header views at the top of the list are
      // skipped.
      View child = fragment.mListView.getChildAt(position + headerCount);
      if (feedItem != null)
      {
        for (FollowItem followItem : followItems)
        {
          if (feedItem.getOwnerXId().equals(followItem.getId()))
          {
            fragment.mFolloweeListMap.put(Integer.valueOf(position), Integer.valueOf(1));
            if ((child instanceof ShareItemView))
              ((ShareItemView)child).updateFollowButton(1);
          }
        }
      }
    }
    if (fragment.mAdapter != null)
    {
      fragment.mAdapter.setFolloweeMap(fragment.mFolloweeListMap);
      fragment.mAdapter.notifyDataSetChanged();
    }
  }

  final SuggestFollowerFragment fragment;
}
