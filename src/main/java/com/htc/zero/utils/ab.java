package com.htc.zero.utils;

import android.media.MediaPlayer;

/** A PlayerHandler paused. */
public interface ab {

    void onPause(MediaPlayer player);
}
