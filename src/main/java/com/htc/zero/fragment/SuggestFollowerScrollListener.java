/*
 * Scroll listener that keeps mStartIndex on the first visible item and forwards every scroll event
 * to the player helper. When the scroll state changes, it hands the new state to the media cache,
 * restarts precaching at eight times mStartIndex and then stores the state. Repeated reports of
 * the same state only reach the player helper.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.widget.AbsListView;

import com.htc.zero.modules.util.MediaCacheManager;

class SuggestFollowerScrollListener
  implements AbsListView.OnScrollListener
{

  SuggestFollowerScrollListener(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  public void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if (firstVisibleItem != fragment.mStartIndex)
    {
      // onScrollStateChanged reads this index to choose where precaching starts.
      fragment.mStartIndex = firstVisibleItem;
    }
    if (fragment.mZoePlayerHelper != null)
      fragment.mZoePlayerHelper.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
  }

  public void onScrollStateChanged(AbsListView abslistview, int scrollState)
  {
    if (scrollState != fragment.mScrollState)
    {
      MediaCacheManager mediacachemanager = fragment.mCacheManager;
      if (mediacachemanager != null)
      {
        mediacachemanager.setScrollState(scrollState);
        mediacachemanager.startPrecacheAt(8 * fragment.mStartIndex);
      }
      fragment.mScrollState = scrollState;
      Log.w(SuggestFollowerFragment.TAG, "[HtcZeroScroll][SuggestFollowerFragment][onScrollStateChanged]: " + fragment.mScrollState);
    }
    if (fragment.mZoePlayerHelper != null)
      fragment.mZoePlayerHelper.onScrollStateChanged(scrollState);
  }

  final SuggestFollowerFragment fragment;
}
