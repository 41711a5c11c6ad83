package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.AudioFormat;
import com.htc.videoengine.common.Common;

/**
 * Source node that supplies audio on request, in frames of a caller-chosen size and in a settable
 * output format.
 */
public interface IAudioSourceNode extends ISourceNode {    
    /**
     * @param frameSize expected frame size
     * @param callback
     */
    void pull(int frameSize, IAudioPullCallback callback)
        throws Common.CommonException;
    
    /**
     * set output audio format
     * @param audioFormat
     */
    void setOutputFormat(AudioFormat audioFormat);
}
