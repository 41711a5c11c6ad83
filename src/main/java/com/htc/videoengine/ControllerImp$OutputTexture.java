package com.htc.videoengine;

import android.opengl.Matrix;

import com.htc.videoengine.common.VisualFormat;

/**
 * The texture a visual node renders into, kept on the node under property -65533. Format 2 is an
 * OES texture, format 1 a 2D texture of the given pixel format and size.
 */
class ControllerImp$OutputTexture {
    int mTextureFormat = 0;
    int mTextureID = 0;
    int mPixelFormat = 0;
    int mWidth = 0;
    int mHeight = 0;
    /**
     * Texture matrix the source fills in on every frame; identity until then.
     */
    final float[] mTransformMtx = new float[16];

    ControllerImp$OutputTexture() {
        Matrix.setIdentityM(mTransformMtx, 0);
    }

    /**
     * True when a texture made for `format` would be this one: same texture format, and for 2D
     * textures the same pixel format and size.
     */
    boolean equal(VisualFormat format) {
        if (format.getTextureFormat() != mTextureFormat) {
            return false;
        }
        if (mTextureFormat == 1) {
            return format.getPixelFormat() == mPixelFormat && format.getWidth() == mWidth && format.getHeight() == mHeight;
        }
        return true;
    }
}
