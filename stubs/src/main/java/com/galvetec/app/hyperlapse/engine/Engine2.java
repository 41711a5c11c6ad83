// Stand-in for the Galvetec hyperlapse stabilisation engine (Engine2, a native library that is not
// available): it keeps the frame count and sizes it is given and reports no correction, i.e.
// identity matrices and uncropped frames, so the hyperlapse paths run without stabilisation. Its
// preprocess data holds 4 bytes (no motion) for each frame it was given.
package com.galvetec.app.hyperlapse.engine;

import android.content.Context;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

public class Engine2 {
    private int mFrameNum;
    private int mWidthOut;
    private int mHeightOut;
    private int mPreprocessFrames;

    public Engine2(Context context) {
    }

    private void init(ByteBuffer data, int widthIn, int heightIn, int widthOut, int heightOut) {
        mFrameNum = data != null ? data.capacity() / 4 : 0;
        mWidthOut = widthOut > 0 ? widthOut : widthIn;
        mHeightOut = heightOut > 0 ? heightOut : heightIn;
    }

    public void initialize(ByteBuffer data, int widthIn, int heightIn, int widthOut, int heightOut, int encWidth, int encHeight) {
        init(data, widthIn, heightIn, widthOut, heightOut);
    }

    public void initializeEx(ByteBuffer data, int widthIn, int heightIn, int widthOut, int heightOut, int encWidth, int encHeight, int format, int accuracy) {
        init(data, widthIn, heightIn, widthOut, heightOut);
    }

    public void initializePreprocess(int width, int height, int format, int accuracy) {
        mPreprocessFrames = 0;
    }

    public void initializePreprocessEx(int width, int height, int format, int accuracy, int mode, int frames) {
        mPreprocessFrames = 0;
    }

    public void preprocess(ByteBuffer image, int rsLineTime, long index) {
        mPreprocessFrames++;
    }

    public void preprocessEx(ByteBuffer image, long index) {
        mPreprocessFrames++;
    }

    public ByteBuffer getPreprocessData() {
        return ByteBuffer.allocate(4 * mPreprocessFrames);
    }

    public void getMatrix(float[] matrix, int index) {
        Matrix.setIdentityM(matrix, 0);
    }

    public void getMatrixEx(float[] matrix, int index) {
        Matrix.setIdentityM(matrix, 0);
    }

    /** Copies the frame unchanged; returns the bytes written to dst, 0 when it does not fit. */
    public int process(ByteBuffer src, ByteBuffer dst, int correctFlag, int angle) {
        return processEx(src, dst, correctFlag);
    }

    public int processEx(ByteBuffer src, ByteBuffer dst, int correctFlag) {
        if (dst != null && src != null && dst.remaining() >= src.remaining()) {
            int size = src.remaining();
            dst.put(src.duplicate());
            return size;
        }
        return 0;
    }

    public void getCroppingSize(int[] wh) {
        wh[0] = mWidthOut;
        wh[1] = mHeightOut;
    }

    public int getFrameNum() {
        return mFrameNum;
    }

    public void setFixLevel(int level) {
    }

    public void setMode(int mode) {
    }

    public void setRollingShutterCoeff(int coeff1, int coeff2) {
    }

    public void setVerticalViewAngle(double angle) {
    }

    public void setUnreliableLevel(int level) {
    }

    public void setNoMovementLevel(int level) {
    }

    public void start() {
    }

    public void startPreprocess() {
    }

    public void finish() {
    }

    public void finishPreprocess() {
    }
}
