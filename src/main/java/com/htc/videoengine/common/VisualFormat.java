package com.htc.videoengine.common;

import android.opengl.GLES20;

/**
 * Visual format class
 */
public class VisualFormat extends PropertyBag {
    /** Height value */
    int mHeight = 0;
    /** Width value */
    int mWidth = 0;
    /** Rotation value */
    int mRotation = 0;
    /** Frame time */
    long mFrameTime = 33333;
    /** Pixel format */
    int mPixelFormat = GLES20.GL_RGB;
    /** Texture format */
    int mTextureFormat = 1;
    /** Still */
    boolean mStill = false;

    /**
     * Constructor
     */
    public VisualFormat() {
    }

    /**
     * Constructor
     */
    public VisualFormat(VisualFormat format) {
        // This copies the property entries and the lookup cache of format. Fields declared in this
        // class are then copied one at a time, so each new field needs its own line here.
        super(format);
        mHeight = format.mHeight;
        mWidth = format.mWidth;
        mRotation = format.mRotation;
        mFrameTime = format.mFrameTime;
        mPixelFormat = format.mPixelFormat;
        mTextureFormat = format.mTextureFormat;
        mStill = format.mStill;
    }

    /**
     * Set height
     * @param height height value
     */
    public void setHeight(int height) {
        // Neither this nor the other setters check ranges. Zero or negative sizes are stored as
        // given.
        mHeight = height;
    }

    /**
     * Get height
     * @return height value
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Set width
     * @param width width value
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Get width
     * @return width value
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Set rotation
     * @param rotation rotation value
     */
    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    /**
     * Get rotation
     * @return rotation value
     */
    public int getRotation() {
        return mRotation;
    }

    /**
     * Set frame time
     * @param time frame time value
     */
    public void setFrameTime(long time) {
        // Any value is stored as given. The field initializer supplies the default until this is
        // called.
        mFrameTime = time;
    }

    /**
     * Get frame time
     * @return frame time value
     */
    public long getFrameTime() {
        return mFrameTime;
    }

    /**
     * Set pixel format
     * @param format pixel format value
     */
    public void setPixelFormat(int format) {
        // This accepts any int and does not check that the value is a GL constant. The default is
        // GLES20.GL_RGB.
        mPixelFormat = format;
    }

    /**
     * Get pixel format
     * @return pixel format value
     */
    public int getPixelFormat() {
        return mPixelFormat;
    }

    /**
     * Set texture format
     * @param format texture format value
     */
    public void setTextureFormat(int format) {
        mTextureFormat = format;
    }

    /**
     * Get texture format
     * @return texture format value
     */
    public int getTextureFormat() {
        return mTextureFormat;
    }

    /**
     * Set still format
     * @param still still format value
     */
    public void setStill(boolean still) {
        mStill = still;
    }
    
    /**
     * Get still format
     * @return still format value
     */
    public boolean getStill() {
        return mStill;
    }
}
