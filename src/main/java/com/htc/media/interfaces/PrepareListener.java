package com.htc.media.interfaces;

/**
 * Told when a media source has decoded its first output, at which presentation time, or why it
 * could not.
 */
public interface PrepareListener {
    public void onPrepared(long timecode);

    public void onPrepareError(Exception e);
}
