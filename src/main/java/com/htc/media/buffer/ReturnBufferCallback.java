package com.htc.media.buffer;

import java.nio.ByteBuffer;

/**
 * Takes back the byte buffer of a released MediaBuffer into its owner's pool.
 */
public interface ReturnBufferCallback {
    public void returnBuffer(ByteBuffer buffer);
}
