package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.AudioFormat;

/**
 * Lets the owner of an audio source attach properties to the output format once it is known.
 */
public interface IAudioAttachFormatCallback {
    void callback(ISourceNode owner, AudioFormat format);
}
