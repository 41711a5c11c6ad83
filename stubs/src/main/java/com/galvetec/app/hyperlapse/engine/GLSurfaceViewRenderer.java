// Stand-in for the Galvetec hyperlapse GL renderer view (part of the vendor engine that is not
// available): a GLSurfaceView whose input Surface (a SurfaceTexture) takes the decoder output;
// the transform and expansion set by the player are kept, frames are only latched, not drawn.
package com.galvetec.app.hyperlapse.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.widget.RelativeLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceViewRenderer extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface OnDrawFramePreCallback {
        void onDrawFrame(GL10 gl);
    }

    public interface OnSurfaceCreatedCallback {
        void onSurfaceCreated(GL10 gl, EGLConfig config);
    }

    private OnDrawFramePreCallback mDrawCallback;
    private OnSurfaceCreatedCallback mCreatedCallback;
    private SurfaceTexture mSurfaceTexture;
    private Surface mInputSurface;
    private final float[] mTransform = new float[16];
    private float mExpansionX = 1f;
    private float mExpansionY = 1f;
    private int mRenderWidth;
    private int mRenderHeight;
    private boolean mStarted;

    public GLSurfaceViewRenderer(Context context, String path) {
        super(context);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            mRenderWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mRenderHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // unknown size: the player lays out at 0 x 0 until it knows better
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            setEGLContextClientVersion(2);
            setRenderer(this);
        }
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setTransform(float[] matrix) {
        System.arraycopy(matrix, 0, mTransform, 0, Math.min(16, matrix.length));
    }

    public void setExpansionRatio(float x, float y) {
        mExpansionX = x;
        mExpansionY = y;
    }

    public int getRenderWidth() {
        return mRenderWidth;
    }

    public int getRenderHeight() {
        return mRenderHeight;
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return (RelativeLayout.LayoutParams) super.getLayoutParams();
    }

    public void setOnDrawFramePreCallback(OnDrawFramePreCallback callback) {
        mDrawCallback = callback;
    }

    public void setOnSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        mCreatedCallback = callback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mSurfaceTexture = new SurfaceTexture(tex[0]);
        mInputSurface = new Surface(mSurfaceTexture);
        if (mCreatedCallback != null) {
            mCreatedCallback.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mDrawCallback != null) {
            mDrawCallback.onDrawFrame(gl);
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
