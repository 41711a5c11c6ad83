package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.AudioFormat;
import com.htc.videoengine.common.Common;

import java.nio.ByteBuffer;

/**
 * Output node of the audio graph: a player or an encoder.
 */
public interface IAudioOutputNode extends INode {
    void init();
    AudioFormat getInputFormat();
    void push(long pts, ByteBuffer[] buffers) throws Common.CommonException, InterruptedException;
    void clear();
    void end();
    void pause();
    void setMute(boolean mute);
    void release();
}
