package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.VisualFormat;

/**
 * Frames go into an OpenGL texture set by setOutputBuffer. Its matrix is refreshed through
 * updateOutputBuffer.
 */
public interface IVisualSourceNode extends ISourceNode {
    /**
     * @param targetUS target presentation time
     * @param callback
     */
    void pull(long targetUS, IVisualPullCallback callback) throws Common.CommonException;
    
    /**
     * Sets the output texture
     * @param textureID OpenGL texture ID
     */
    void setOutputBuffer(int textureID);
    
    void updateOutputBuffer(float[] textureMatrix);
    
    VisualFormat getOutputFormat();
    
    boolean needDropFrame(long pictureTimeStamp, long videoTimeStamp);
}
