package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.VisualFormat;

/**
 * Lets the owner of a visual source attach properties to the output format once it is known.
 */
public interface IVisualAttachFormatCallback {
    void callback(ISourceNode owner, VisualFormat format);
}
