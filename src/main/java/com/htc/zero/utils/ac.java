package com.htc.zero.utils;

import android.media.MediaPlayer;

/** A PlayerHandler started playing. */
public interface ac {

    void onStart(MediaPlayer player);
}
