package com.htc.media.interfaces;

/**
 * Told at which presentation time a seek of a media source landed, or why it failed.
 */
public interface SeekListener {
    public void onSeekComplete(long timecode);

    public void onSeekError(Exception e);
}
