package com.htc.zeroediting;

/**
 * Adds the music segment the player uses (start and end in ms).
 */
public interface ZeroEditingPreviewPlayerListenerV2 extends ZeroEditingPreviewPlayerListener {

    void onMusicTime(long startTimeMs, long endTimeMs);
}
