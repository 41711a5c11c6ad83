/*
 * Handles the reply to the suggested-followees request for SuggestFollowerFragment. On success
 * while the fragment is resumed, it swaps in a copy of the returned items, hands them to the
 * adapter, switches the list to its empty view and starts LoadFollowDataAsyncTask to mark which
 * owners are already followed. Errors and server messages only end the loading state, and server
 * codes 4, 5 and 6 each open their own CommonUtils dialog.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.gateway.SuggestFolloweesListener;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

class SuggestFolloweesResultListener
  implements SuggestFolloweesListener
{

  SuggestFolloweesResultListener(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  public void onComplete(List<FeedItem> feedItems)
  {
    Log.d(SuggestFollowerFragment.TAG, String.format("onComplete(%s)", new Object[] { Integer.valueOf(feedItems != null ? feedItems.size() : 0) }));
    // A reply that arrives after the fragment has left the resumed state is dropped and the
    // head-feed flag is cleared, so the fetch counts as not done.
    if (!fragment.isResumed())
    {
      Log.d(SuggestFollowerFragment.TAG, "getSuggestFollowees onComplete: current fragment is not resumed, return.");
      fragment.mHasFetchHeadFeeds.set(false);
    }
    else
    {
      if (fragment.mList != null)
      {
        fragment.mList.clear();
        fragment.mList = null;
      }
      if (feedItems == null)
        feedItems = new ArrayList();
      // A null reply becomes an empty list, and the fragment's list is a new ArrayList rather than
      // the caller's list.
      fragment.mList = new ArrayList(feedItems);
      if (fragment.mAdapter != null)
        fragment.mAdapter.setFeedItemList(fragment.mList);
      // Passes 8, the value of View.GONE, to the loading view; the error and server-message paths
      // do the same.
      ActionBarHelper.setLoadingViewVisibility(fragment.mActivity, 8);
      if ((fragment.mListView != null) && (fragment.mEmptyView != null))
      {
        fragment.mListView.setEmptyView(fragment.mEmptyView);
        fragment.removeHeaderView();
      }
      // The followee pass is started after mList is set because it matches followees against this
      // list.
      new SuggestFollowerFragment$LoadFollowDataAsyncTask(fragment).execute(new Void[0]);
      fragment.notifyDataSetChanged();
    }
  }

  public void onError(String message)
  {
    Log.d(SuggestFollowerFragment.TAG, String.format("onError(%s)", new Object[] { message }));
    ActionBarHelper.setLoadingViewVisibility(fragment.mActivity, 8);
    if ((fragment.mListView != null) && (fragment.mEmptyView != null))
    {
      fragment.mListView.setEmptyView(fragment.mEmptyView);
      fragment.removeHeaderView();
    }
  }

  public void onServerMessage(int messageCode, String message)
  {
    ActionBarHelper.setLoadingViewVisibility(fragment.mActivity, 8);
    if ((fragment.mListView != null) && (fragment.mEmptyView != null))
    {
      fragment.mListView.setEmptyView(fragment.mEmptyView);
      fragment.removeHeaderView();
    }
    if (fragment.mActivity != null)
    {
      if (4 == messageCode)
        CommonUtils.showServerErrorDialog(fragment.mActivity);
      else if (5 == messageCode)
        CommonUtils.showVersionUpgradeDialog(fragment.mActivity);
      else if (6 == messageCode)
        CommonUtils.showAccountBannedDialog(fragment.mActivity);
    }
  }

  final SuggestFollowerFragment fragment;
}
