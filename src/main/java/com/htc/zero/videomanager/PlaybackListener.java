package com.htc.zero.videomanager;

/**
 * Told by the players when a playlist, a posting-feed video or a play duration ends
 * (ZoePlayerHelper and ZeroVideoManager call it the playback listener).
 */
public interface PlaybackListener {
    void onPlayListFinish();

    void onPostingFeedStartPlay();

    void onPostingFeedPlayFinish();

    void onDurationFinished(boolean isDurationFinished);
}
