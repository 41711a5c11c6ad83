package com.htc.media;

/**
 * Told by MediaEncoder the presentation time, in microseconds, a track has been encoded up to.
 */
public interface OnEncodeProgressListener {
    public void onEncodeProgress(int trackIndex, long presentationTimeUs);
}
