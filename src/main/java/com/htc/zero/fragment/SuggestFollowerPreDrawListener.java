/*
 * One-shot pre-draw hook: it unregisters the listener stored in mOnPreDrawListener and resets the
 * playback player. When the list has items, it records the first visible position as mStartIndex
 * and starts precaching at eight times that index, so position 3 gives 24. Returning true lets the
 * frame draw.
 */
package com.htc.zero.fragment;

import android.view.ViewTreeObserver;

class SuggestFollowerPreDrawListener
  implements ViewTreeObserver.OnPreDrawListener
{

  SuggestFollowerPreDrawListener(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  public boolean onPreDraw()
  {
    if (fragment.mListView != null)
    {
      ViewTreeObserver viewtreeobserver = fragment.mListView.getViewTreeObserver();
      if (viewtreeobserver != null)
        viewtreeobserver.removeOnPreDrawListener(fragment.mOnPreDrawListener);
    }
    if (fragment.mZoePlayerHelper != null)
      fragment.mZoePlayerHelper.resetPlaybackPlayer();
    if ((fragment.mCacheManager != null) && (fragment.mListView != null) && (fragment.mListView.getCount() > 0))
    {
      int firstVisiblePosition = fragment.mListView.getFirstVisiblePosition();
      fragment.mStartIndex = firstVisiblePosition;
      fragment.mCacheManager.startPrecacheAt(8 * fragment.mStartIndex);
    }
    return true;
  }

  final SuggestFollowerFragment fragment;
}
