/*
 * Render target description with width, height, texture id and framebuffer; the constructor sets
 * every field to zero.
 */
package com.htc.videoengine.interfaces;

public class IVisualTransformNode$ITargetCallback$Target {
    public int mWidth;
    public int mHeight;
    public int mTextureID;
    public int mFrameBuffer;
    public IVisualTransformNode$ITargetCallback$Target() {
        this.mWidth = 0;
        this.mHeight = 0;
        this.mTextureID = 0;
        this.mFrameBuffer = 0;
    }
}
