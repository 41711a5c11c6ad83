package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

import java.nio.ByteBuffer;

/**
 * Receives the output of an audio transform.
 */
public interface IAudioTransformCallback {
    void callback(ITransformNode node, ByteBuffer[] buffers, int size) throws Common.CommonException;
}
