/*
 * Receives playback events from the video player helper; SuggestFollowerFragment passes it to the
 * ZoePlayerHelper it builds in onCreate. Each callback writes one debug line under the fragment's
 * static tag and returns, and no callback reads the stored fragment reference.
 */
package com.htc.zero.fragment;

import android.util.Log;

/**
 * Playback events are only logged here, and none of them changes the fragment's state.
 */
class SuggestFollowerPlaybackListener
  implements com.htc.zero.videomanager.PlaybackListener
{

  SuggestFollowerPlaybackListener(SuggestFollowerFragment suggestfollowerfragment)
  {
    fragment = suggestfollowerfragment;
  }

  public void onDurationFinished(boolean durationFinished)
  {
    Log.d(SuggestFollowerFragment.TAG, "setIsDurationFinished = " + durationFinished);
  }

  public void onPlayListFinish()
  {
    Log.d(SuggestFollowerFragment.TAG, "onPlayListFinish");
  }

  public void onPostingFeedPlayFinish()
  {
    Log.d(SuggestFollowerFragment.TAG, "onPostingFeedPlayFinish");
  }

  public void onPostingFeedStartPlay()
  {
    Log.d(SuggestFollowerFragment.TAG, "onPostingFeedStartPlay");
  }

  final SuggestFollowerFragment fragment;
}
