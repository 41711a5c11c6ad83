package com.htc.videoengine.interfaces;

import com.htc.videoengine.common.Common;

/**
 * callback used to change the render target before rendering
 */
public interface IVisualTransformNode$ITargetCallback {
    /**
     * Renders into the given framebuffer object at this size. setDefaultRenderTarget switches
     * back.
     */
    void setRenderTarget(int width, int height, int frameBufferObject) throws Common.CommonException;
    void setDefaultRenderTarget() throws Common.CommonException;
    IVisualTransformNode$ITargetCallback$Target getDefaultRenderTargetInfo() throws Common.CommonException;
}
