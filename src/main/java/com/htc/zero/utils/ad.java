package com.htc.zero.utils;

import android.media.MediaPlayer;

/** A PlayerHandler stopped. */
public interface ad {

    void onStop(MediaPlayer player);
}
