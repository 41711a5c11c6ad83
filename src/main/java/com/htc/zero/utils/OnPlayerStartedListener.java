package com.htc.zero.utils;

import android.media.MediaPlayer;

/** A PlayerHandler started playing. */
public interface OnPlayerStartedListener {

    void onStart(MediaPlayer player);
}
