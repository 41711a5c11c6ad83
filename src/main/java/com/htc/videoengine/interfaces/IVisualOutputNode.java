package com.htc.videoengine.interfaces;

import android.view.Surface;

import com.htc.videoengine.common.VisualFormat;

/**
 * Output node of the visual graph: a display surface or an encoder's input surface.
 */
public interface IVisualOutputNode extends INode {
    void init();
    VisualFormat getInputFormat();
    Surface getTarget();
    void push(long pts) throws InterruptedException;
    void clear();
    void end();
    void release();
    void setTargetChangeListener(OnTargetChangeListener listener);
}
