/*
 * Forwards each finished video download, with its index, path and state, to the fragment's player
 * helper, and does nothing while no helper is set.
 */
package com.htc.zero.fragment;

import com.htc.zero.modules.util.MediaCacheManager.VideoDownloadListener;

class SuggestFollowerVideoDownloadListener
  implements VideoDownloadListener
{

  SuggestFollowerVideoDownloadListener(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  public void onVideoDownloaded(int index, String path, int state)
  {
    if (fragment.mZoePlayerHelper != null)
      fragment.mZoePlayerHelper.onVideoUpdate(index, path, state);
  }

  final SuggestFollowerFragment fragment;
}
