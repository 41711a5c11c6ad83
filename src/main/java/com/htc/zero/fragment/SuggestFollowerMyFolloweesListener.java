/*
 * Receives the followee list requested by LoadFollowDataAsyncTask. While the fragment is resumed,
 * it applies the follow marks, shows the follow-all button and sets mHasFetchHeadFeeds to true;
 * otherwise it clears that flag. Server codes 4, 5 and 6 open the matching CommonUtils dialogs.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.FollowItem;
import com.htc.zero.gateway.FollowListListener;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

class SuggestFollowerMyFolloweesListener
  implements FollowListListener
{

  SuggestFollowerMyFolloweesListener(SuggestFollowerFragment$LoadFollowDataAsyncTask loadFollowDataAsyncTask)
  {
    task = loadFollowDataAsyncTask;
  }

  public void onComplete(List<FollowItem> followItems, boolean hasMore, String cursor)
  {
    if (!task.fragment.isResumed())
    {
      Log.d(SuggestFollowerFragment.TAG, "getFollowGateway onComplete: current fragment is not resumed, return.");
      task.fragment.mHasFetchHeadFeeds.set(false);
    }
    else
    {
      task.updateMyFolloweeRimButton(followItems);
      task.fragment.setFollowAllButtonVisible();
      task.fragment.mHasFetchHeadFeeds.set(true);
    }
  }

  public void onError(String message)
  {
    // Errors are only logged, and mHasFetchHeadFeeds is left as it was.
    Log.e(SuggestFollowerFragment.TAG, "getFollowGateway OnDataReadyListener error");
  }

  public void onServerMessage(int messageCode, String message)
  {
    if (task.fragment.mActivity != null)
    {
      if (4 == messageCode)
        CommonUtils.showServerErrorDialog(task.fragment.mActivity);
      else if (5 == messageCode)
        CommonUtils.showVersionUpgradeDialog(task.fragment.mActivity);
      else if (6 == messageCode)
        CommonUtils.showAccountBannedDialog(task.fragment.mActivity);
    }
  }

  final SuggestFollowerFragment$LoadFollowDataAsyncTask task;
}
