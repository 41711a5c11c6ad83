/*
 * Supplies the video player with items and on-screen geometry from SuggestFollowerFragment's list.
 * getMediaAt reads cached feed items from the adapter, getVisibleRange measures which video
 * previews are visible enough to play, and getZoeViewGroup returns the preview holder for a list
 * position. All three return null when the adapter or list is missing.
 */
package com.htc.zero.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.htc.zero.adapter.SuggestFollowerAdapter;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.view.ShareItemView;

import java.util.ArrayList;

class SuggestFollowerPlayerCallback
  implements com.htc.zero.videomanager.ZoePlayerCallback
{
  /**
   * Scratch list reused by every getVisibleRange call; it is cleared at the start of each measured
   * call so ratios from an earlier call never leak in.
   */
  ArrayList<Float> mVisibleRatioOfPlayableItem = new ArrayList();

  SuggestFollowerPlayerCallback(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  public CacheFeedItem getMediaAt(int position)
  {
    SuggestFollowerAdapter adapter = fragment.mAdapter;
    CacheFeedItem cacheFeedItem = null;
    if (adapter != null)
    {
      // Each item returned is tagged with the page name "feed_recommend".
      cacheFeedItem = adapter.getCacheFeedItem(position);
      if (cacheFeedItem != null)
        cacheFeedItem.setPageName("feed_recommend");
    }
    return cacheFeedItem;
  }

  // Returns [firstPlayable, lastPlayable, firstVisible, lastVisible, visible ratios of the playable items...]
  public float[] getVisibleRange(float visibleThreshold)
  {
    float[] range = null;
    if (fragment.mListView != null)
    {
      if (fragment.mListView.getCount() <= 0)
      {
        // An empty list yields null rather than an empty array.
        range = null;
      }
      else
      {
        int headerCount = fragment.mListView.getHeaderViewsCount();
        if (headerCount < 0)
          headerCount = 0;
        int firstVisiblePosition = fragment.mListView.getFirstVisiblePosition();
        int lastVisiblePosition = fragment.mListView.getLastVisiblePosition();
        int listTop = fragment.mListView.getTop();
        int listBottom = fragment.mListView.getBottom();
        int firstPlayable = -1;
        int lastPlayable = -1;
        mVisibleRatioOfPlayableItem.clear();
        int lastVisible = lastVisiblePosition;
        int firstVisible = firstVisiblePosition;
        // A position whose child isn't a ShareItemView, or has no preview holder, is skipped and
        // changes none of the four bounds.
        for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++)
        {
          View child = fragment.mListView.getChildAt(position - firstVisiblePosition + headerCount);
          if ((child instanceof ShareItemView))
          {
            View previewHolder = ((ShareItemView)child).getVideoPreViewHolder();
            if (previewHolder != null)
            {
              int height = previewHolder.getHeight();
              // With threshold 0.5 and a 400-pixel preview, at least 200 pixels must remain after
              // clipping to the list bounds.
              int minVisibleHeight = (int)(height * visibleThreshold);
              int itemTop = child.getTop();
              int itemBottom = itemTop + height;
              // Clipping example: listTop 0, listBottom 1000 and child top 850 give a bottom of
              // 1250, clipped to 1000, so 150 pixels show, which is below 200 and not playable.
              if (itemTop < listTop)
                itemTop = listTop;
              if (itemBottom > listBottom)
                itemBottom = listBottom;
              int visibleHeight = itemBottom - itemTop;
              if (visibleHeight >= minVisibleHeight)
              {
                if (firstPlayable == -1)
                  firstPlayable = position;
                if ((lastPlayable == -1) || (position > lastPlayable))
                  lastPlayable = position;
                mVisibleRatioOfPlayableItem.add(Float.valueOf((float)visibleHeight / height));
              }
              else if (visibleHeight <= 0)
              {
                if (itemBottom < listTop)
                  firstVisible++;
                else if (itemTop > listBottom)
                  lastVisible--;
              }
            }
          }
        }
        int size = mVisibleRatioOfPlayableItem.size();
        // Four bound slots precede the ratios, so two playable items give an array of length 6;
        // both playable bounds stay -1 when nothing qualifies.
        range = new float[size + 4];
        range[0] = firstPlayable;
        range[1] = lastPlayable;
        range[2] = firstVisible;
        range[3] = lastVisible;
        for (int index = 0; index < size; index++)
          range[index + 4] = mVisibleRatioOfPlayableItem.get(index).floatValue();
      }
    }
    return range;
  }

  public ViewGroup getZoeViewGroup(int position)
  {
    ViewGroup viewGroup = null;
    if (fragment.mListView != null)
    {
      int headerCount = fragment.mListView.getHeaderViewsCount();
      if (headerCount < 0)
        headerCount = 0;
      // For header count 1, first visible position 5 and position 7, the child index is 1 + 2 = 3.
      int childIndex = headerCount + (position - fragment.mListView.getFirstVisiblePosition());
      View child = fragment.mListView.getChildAt(childIndex);
      if ((child instanceof ShareItemView))
        viewGroup = (ViewGroup)((ShareItemView)child).getVideoPreViewHolder();
    }
    return viewGroup;
  }

  final SuggestFollowerFragment fragment;
}
