package com.htc.zero.utils;

import android.media.MediaPlayer;

/** Error of a PlayerHandler, with the state the player was in before it failed. */
public interface OnPlayerErrorListener {

    boolean onError(MediaPlayer player, int what, int extra, int preState);
}
