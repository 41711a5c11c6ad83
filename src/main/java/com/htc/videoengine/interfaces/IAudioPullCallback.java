package com.htc.videoengine.interfaces;

import java.nio.ByteBuffer;

/**
 * Result of IAudioSourceNode.pull: the samples from the time reached, and their byte count.
 */
public interface IAudioPullCallback {
    void callback(ISourceNode node, long pts, IAudioSourceNode$PullState state, ByteBuffer[] buffers, int size);
}
