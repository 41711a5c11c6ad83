/*
 * Stand-in for com.htc.videoengine.GLHelper, the engine's EGL14/GLES20 layer (an EGL context on the
 * visual output's surface, textures and framebuffers for the render nodes). No GL here: it hands
 * out texture ids, keeps the render target and counts the frames swapped to the output.
 */
package com.htc.videoengine;

import android.util.Log;
import android.view.Surface;

import java.util.HashSet;

class GLHelper {
    private static final String TAG = "VideoEngine";

    private final HashSet<Integer> mTextures = new HashSet<Integer>();
    private int mNextTextureID = 1;
    private Surface mSurface;
    private int mWidth;
    private int mHeight;
    private int mTargetTextureID = 0;
    private long mPresentationTime = -1;
    private int mSwapCount = 0;

    synchronized void init(Surface surface, int width, int height) {
        Log.d(TAG, "[GLHelper] init " + width + "x" + height);
        setCurrentSurface(surface, width, height);
    }

    synchronized void setCurrentSurface(Surface surface, int width, int height) {
        mSurface = surface;
        mWidth = width;
        mHeight = height;
    }

    synchronized void release() {
        mTextures.clear();
        mSurface = null;
    }

    synchronized int createTextureOES() {
        mTextures.add(mNextTextureID);
        return mNextTextureID++;
    }

    synchronized int createTexture2D(int pixelFormat, int width, int height) {
        return createTextureOES();
    }

    synchronized void releaseTexture(int textureID) {
        mTextures.remove(textureID);
    }

    synchronized void setRenderTargetToOutput() {
        mTargetTextureID = 0;
    }

    synchronized void setRenderTarget(int textureID, int width, int height) {
        mTargetTextureID = textureID;
    }

    /**
     * The framebuffer bound for a texture target; 0 (the window) when drawing to the output.
     */
    synchronized int getFrameBuffer() {
        return mTargetTextureID == 0 ? 0 : 1;
    }

    synchronized void setPresentationTime(long timeUs) {
        mPresentationTime = timeUs;
    }

    synchronized void swapBuffers() {
        mSwapCount++;
    }
}
