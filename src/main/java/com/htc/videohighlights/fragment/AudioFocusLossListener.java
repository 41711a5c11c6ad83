/*
 * Pauses MainPageFragment's playback when audio focus is lost, and gives the focus up first.
 */
package com.htc.videohighlights.fragment;

import android.media.AudioManager;
import android.util.Log;

class AudioFocusLossListener
  implements AudioManager.OnAudioFocusChangeListener
{
  final MainPageFragment fragment;

  AudioFocusLossListener(MainPageFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onAudioFocusChange(int focusChange)
  {
    Log.i(MainPageFragment.LOG_TAG, "onAudioFocusChange = " + focusChange);
    // -2 and -1 are AUDIOFOCUS_LOSS_TRANSIENT and AUDIOFOCUS_LOSS. A duck request (-3) and focus
    // gains are only logged.
    if ((focusChange == -2) || (focusChange == -1))
    {
      this.fragment.abandonAudioFocus();
      // mPlayer must be set before any focus change arrives, because it is read here without a
      // null check.
      if (this.fragment.mPlayer.isPlaying())
      {
        this.fragment.togglePlayPauseState(true, false);
      }
    }
  }
}
