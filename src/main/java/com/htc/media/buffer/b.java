package com.htc.media.buffer;

/**
 * The name the audio source gives ReturnBufferCallback.
 */
public interface b extends ReturnBufferCallback {
}
