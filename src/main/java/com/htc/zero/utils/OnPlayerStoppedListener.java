/*
 * Single-method callback that receives the stopped MediaPlayer instance.
 */
package com.htc.zero.utils;

import android.media.MediaPlayer;

/** A PlayerHandler stopped. */
public interface OnPlayerStoppedListener {

    void onStop(MediaPlayer player);
}
