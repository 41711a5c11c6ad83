package com.htc.media.internal;

/**
 * Listener a MediaDecoder can hold for its decoded buffers.
 */
public interface OnBufferDecodedListener {
}
