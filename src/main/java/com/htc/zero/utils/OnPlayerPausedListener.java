/*
 * Single-method callback that receives the paused MediaPlayer instance.
 */
package com.htc.zero.utils;

import android.media.MediaPlayer;

/** A PlayerHandler paused. */
public interface OnPlayerPausedListener {

    void onPause(MediaPlayer player);
}
