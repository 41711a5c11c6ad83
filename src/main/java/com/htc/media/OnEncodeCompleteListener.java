package com.htc.media;

/**
 * Told by MediaEncoder when one track has reached its end, and when the whole file is written.
 */
public interface OnEncodeCompleteListener {
    public void onTrackComplete(int trackIndex);

    public void onComplete();
}
