/*
 * Video transform contract. Each input pin gets a VisualFormat through setInput or updateInput and
 * a texture plus texture matrix through setInputBuffer. transform then renders for a source
 * timestamp, using the callback to switch render targets. It can throw RenderDropException or
 * IPropertyBag$NotFoundException besides Common.CommonException.
 */
package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.common.VisualFormat;

/**
 * used to transform video picture 
 */
public interface IVisualTransformNode extends ITransformNode {
    void setInput(int pin, VisualFormat format) throws Common.CommonException;
    void updateInput(int pin, VisualFormat format) throws Common.CommonException;
    void setInputBuffer(int pin, int textureID, float[] textureMatrix) throws Common.CommonException;
    VisualFormat getOutputFormat();
    /**
     * 
     * @param videoTimeStamp source's time
     */
    void transform(long videoTimeStamp, IVisualTransformNode$ITargetCallback callback)
        throws Common.CommonException, IPropertyBag$NotFoundException, ITransformNode$RenderDropException;
    /**
     * Target output format set by the caller, kept apart from what getOutputFormat reports.
     */
    void setTargetOutputFormat(VisualFormat targetOutputFormat);
}
