package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.AudioFormat;
import com.htc.videoengine.common.Common;

import java.nio.ByteBuffer;

/**
 * Transform node of the audio graph: samples come in on pins and go out through the callback.
 */
public interface IAudioTransformNode extends ITransformNode {
    void setTargetOutputFormat(AudioFormat format);
    void setInput(int pin) throws Common.CommonException;
    void setInputBuffer(int pin, ByteBuffer[] buffers, int size) throws Common.CommonException;
    void transform(long pts, IAudioTransformCallback callback) throws Common.CommonException, ITransformNode$RenderDropException;
}
