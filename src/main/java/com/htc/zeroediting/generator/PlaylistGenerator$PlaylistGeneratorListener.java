package com.htc.zeroediting.generator;

/**
 * No-argument callback; the receiver reads any playlist state back from the generator.
 */
public interface PlaylistGenerator$PlaylistGeneratorListener {
    public void onPlaylistUpdate();
}
