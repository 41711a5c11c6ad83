/*
 * Applies a two-pass Gaussian blur to one video texture on the GPU: each pass takes 15 weighted
 * samples along one axis. setInput accepts a single input pin, and getOutputFormat passes that
 * input's size, rotation and still flag straight through. prepare builds two shader programs and
 * an intermediate texture the size of the input, and recomputes the sample offsets after a pin
 * change. transform draws the input into the intermediate texture with horizontal offsets, then
 * draws that texture into the caller's default target with vertical offsets. The programs, the
 * intermediate texture and the offset tables are shared by prepare, transform and release, and
 * transform calls prepare itself before drawing.
 */
package com.htc.videoengine.vtransform;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.ITransformNode$RenderDropException;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Node with a single input pin 0; holds the GL objects for both passes and the precomputed offset
 * tables.
 */
public class Blur extends VisualTransformNode {
    /**
     * Horizontal-pass program; a nonzero value also marks that mPass1Program and mTexture exist,
     * so prepare and release test only this field.
     */
    private int mPass0Program;
    /**
     * Vertical-pass program; it always reads mTexture through a plain sampler2D.
     */
    private int mPass1Program;
    /**
     * Attribute and uniform locations; transform refills them from the current program in each
     * pass because the two programs may assign different locations.
     */
    private int       maPositionHandle;
    private int       maTextureHandle;
    private int       muMVPMatrixHandle;
    private int       muSTMatrixHandle;
    private int       muPixelShiftHandle;
    private int       muGaussianHandle;

    /**
     * Intermediate texture sized like the input; pass 0 renders into it and pass 1 samples it.
     */
    private int mTexture;
    /**
     * Reset to identity before each draw, so the quad's -1..1 coordinates cover the whole render
     * target.
     */
    private final float[] mMVPMatrix = new float[16];
    /**
     * Texture transform for the second pass; starts as the shared identity array and is replaced
     * by reference through setSTMatrix.
     */
    private float[] mSTMatrix = IDENTITY_MATRIX;
    private final static float[] IDENTITY_MATRIX = {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
    };

    /**
     * Full-target quad drawn as a four-vertex triangle strip, five floats per vertex: XYZ in clip
     * space, then UV in 0..1.
     */
    private final float[] mTriangleVerticesData = {
      // X, Y, Z, U, V
      -1.0f, -1.0f, 0, 0, 0,
       1.0f, -1.0f, 0, 1, 0,
      -1.0f,  1.0f, 0, 0, 1,
       1.0f,  1.0f, 0, 1, 1,
    };
    /**
     * Seven (x, y) offset pairs per direction, 14 floats in all, uploaded with glUniform2fv and
     * count 7; the H table varies only x and the V table only y.
     */
    private final float[] mPixelStepH = new float[14];
    private final float[] mPixelStepV = new float[14];
    /**
     * Blur strength scale; the step between taps is 4 * mBlur / size in texture units, so 1.0
     * places taps four pixels apart.
     */
    private float mBlur = 1.0f;
    /**
     * Weights for tap distances 7 down to 1, then the centre; the first seven are each used twice,
     * so the total is 2 * 0.432701 + 0.134598 = 1.0 and a flat colour keeps its brightness.
     */
    private static final float[] GAUSSIAN = {0.008847f, 0.018216f, 0.033562f, 0.055335f, 0.081638f, 0.107778f, 0.127325f, 0.134598f};
    /**
     * Set once a frame has been drawn, so an unchanged still input is drawn only once into a
     * textured target.
     */
    private boolean mProcessed = false;

    /**
     * Direct buffer in native byte order, because glVertexAttribPointer reads client-side arrays
     * from it in place.
     */
    private final FloatBuffer mTriangleVertices;

    /**
     * Only copies the vertex data; the GL programs and the texture are created later in prepare.
     */
    public Blur() {
        setName("Blur");
        mTriangleVertices = ByteBuffer.allocateDirect(
                mTriangleVerticesData.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        // Rewinds to 0 after the bulk put so that later reads start at the first vertex.
        mTriangleVertices.put(mTriangleVerticesData).position(0);
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to it take effect in the
     * next vertical pass.
     */
    public void setSTMatrix(float[] stm) {
        mSTMatrix = stm;
    }


    // Offsets of the 7 samples on one side of the centre; the shader mirrors them for the other side.
    private void setupPixelStep(float w, float h) {
        // Example: width 1920 and blur 1.0 give w = 4/1920 ≈ 0.00208, so the taps sit at -28, -24
        // ... -4 pixels, and the shader's mirrored taps sit at +4 ... +28.
        mPixelStepH[0] = -7.f * w; mPixelStepH[1] = 0.f;
        mPixelStepH[2] = -6.f * w; mPixelStepH[3] = 0.f;
        mPixelStepH[4] = -5.f * w; mPixelStepH[5] = 0.f;
        mPixelStepH[6] = -4.f * w; mPixelStepH[7] = 0.f;
        mPixelStepH[8] = -3.f * w; mPixelStepH[9] = 0.f;
        mPixelStepH[10] = -2.f * w; mPixelStepH[11] = 0.f;
        mPixelStepH[12] = -1.f * w; mPixelStepH[13] = 0.f;
        // The vertical table repeats the pattern in y using h; x stays 0, so pass 1 samples only
        // along columns.
        mPixelStepV[0] = 0.f; mPixelStepV[1] = -7.f * h;
        mPixelStepV[2] = 0.f; mPixelStepV[3] = -6.f * h;
        mPixelStepV[4] = 0.f; mPixelStepV[5] = -5.f * h;
        mPixelStepV[6] = 0.f; mPixelStepV[7] = -4.f * h;
        mPixelStepV[8] = 0.f; mPixelStepV[9] = -3.f * h;
        mPixelStepV[10] = 0.f; mPixelStepV[11] = -2.f * h;
        mPixelStepV[12] = 0.f; mPixelStepV[13] = -1.f * h;
    }

    @Override
    public void setInput(int pad, VisualFormat format) throws CommonException {
        // Only pad 0 exists; any other index is rejected before the superclass sees it.
        if (pad != 0) {
            throw new CommonException("Pin does not exist", -1);
        } else if (format.getTextureFormat() != 1 &&
                   format.getTextureFormat() != 2) {
            // Only texture formats 1 and 2 are accepted; transform binds format 2 as an external
            // image and format 1 as a GL_TEXTURE_2D, and the two have matching samplers in
            // prepare.
            throw new CommonException("Texture format does not support", -1);
        } else if (format.getTextureFormat() == 1 &&
                   format.getPixelFormat() != GLES20.GL_RGB) {
            // A format 1 input must be GL_RGB; prepare later creates the intermediate texture with
            // this same pixel format.
            throw new CommonException("Pixel format does not support", -1);
        }
        // Reached only when every check passes, so the superclass never receives an unsupported
        // pin or format.
        super.setInput(pad, format);
    }

    @Override
    public VisualFormat getOutputFormat() {
        // Starts from the superclass format and overwrites the size-related fields with the
        // input's, since the blur keeps the input's dimensions.
        VisualFormat format = super.getOutputFormat();
        if (mPinTextureMap.get(0) != null) {
            format.setWidth(mPinTextureMap.get(0).mVisualFormat.getWidth());
            format.setHeight(mPinTextureMap.get(0).mVisualFormat.getHeight());
            format.setRotation(mPinTextureMap.get(0).mVisualFormat.getRotation());
            format.setStill(mPinTextureMap.get(0).mVisualFormat.getStill());
            // Property 65535 is forwarded unchanged; prepare also reads it and turns the blur off
            // when it is true.
            format.setProperty(65535, mPinTextureMap.get(0).mVisualFormat.getBoolean(65535, false));
        } else {
            // With no input the output reports 0x0, the same size transform refuses to draw.
            format.setWidth(0);
            format.setHeight(0);
        }
        return format;
    }

    @Override
    public void prepare() throws CommonException {
        // Nothing is prepared until an input exists.
        if (mPinTextureMap.get(0) != null) {
            super.prepare();

            // mPinChange marks a new input format; offsets and GL objects are rebuilt only then,
            // and transform reads this flag before it calls prepare.
            if (mPinChange) {
                float blur = mBlur;
                // With property 65535 set, the step becomes 0 and every tap samples the centre;
                // because the weights sum to 1.0, the output equals the input.
                if (mPinTextureMap.get(0).mVisualFormat.getBoolean(65535, false)) {
                    blur = 0.0f;
                }
                // Deletes the old programs and texture so that the block below recreates them at
                // the new size.
                if (mPass0Program != 0) {
                    GLES20.glDeleteProgram(mPass0Program);
                    mPass0Program = 0;
                    GLES20.glDeleteProgram(mPass1Program);
                    mPass1Program = 0;
                    GlUtil.deleteTexture(mTexture);
                    mTexture = 0;
                }

                // A zero dimension would divide by zero, so the offsets stay as they were (all
                // zero before the first real size) until a nonzero size arrives.
                if (mPinTextureMap.get(0).mVisualFormat.getHeight() != 0 && mPinTextureMap.get(0).mVisualFormat.getWidth() != 0) {
                    setupPixelStep(4.f * blur / mPinTextureMap.get(0).mVisualFormat.getWidth(), 4.f * blur / mPinTextureMap.get(0).mVisualFormat.getHeight());
                }

                // Cleared here so the rebuild runs once per change.
                mPinChange = false;
            }

            // Creates the GL objects lazily, on first use or after a pin change deleted them, and
            // only once the input has a nonzero size.
            if (mPass0Program == 0 && mPinTextureMap.get(0).mVisualFormat.getWidth() != 0 && mPinTextureMap.get(0).mVisualFormat.getHeight() != 0) {
                // An external image (format 2) needs the OES extension and samplerExternalOES; the
                // other accepted format uses sampler2D in an otherwise identical shader.
                if (mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2) {
                    // Each fragment sums 15 weighted texels: the centre at weight u_fGaussian[7],
                    // and seven offsets on each side, mirrored by u_fPixelShift*(-1.0), with
                    // weights paired by distance.
                    mPass0Program = GlUtil.createProgram(
                                "uniform mat4 uMVPMatrix;\n" +
                                "uniform mat4 uSTMatrix;\n" +
                                "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "void main() {\n" +
                                "  gl_Position = uMVPMatrix * aPosition;\n" +
                                "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                                "}\n",
                                "#extension GL_OES_EGL_image_external : require\n" +
                                "precision highp float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "uniform vec2 u_fPixelShift[7];\n" +
                                "uniform float u_fGaussian[8]; \n" +
                                "void main() {\n" +
                                "  vec2 neighborCoord[14];\n" +
                                "  vec4 blurSample;\n" +

                                "  neighborCoord[0] = vTextureCoord + u_fPixelShift[0];\n" +
                                "  neighborCoord[1] = vTextureCoord + u_fPixelShift[1];\n" +
                                "  neighborCoord[2] = vTextureCoord + u_fPixelShift[2];\n" +
                                "  neighborCoord[3] = vTextureCoord + u_fPixelShift[3];\n" +
                                "  neighborCoord[4] = vTextureCoord + u_fPixelShift[4];\n" +
                                "  neighborCoord[5] = vTextureCoord + u_fPixelShift[5];\n" +
                                "  neighborCoord[6] = vTextureCoord + u_fPixelShift[6];\n" +
                                "  neighborCoord[7] = vTextureCoord + u_fPixelShift[6]*(-1.0);\n" +
                                "  neighborCoord[8] = vTextureCoord + u_fPixelShift[5]*(-1.0);\n" +
                                "  neighborCoord[9] = vTextureCoord + u_fPixelShift[4]*(-1.0);\n" +
                                "  neighborCoord[10] = vTextureCoord + u_fPixelShift[3]*(-1.0);\n" +
                                "  neighborCoord[11] = vTextureCoord + u_fPixelShift[2]*(-1.0);\n" +
                                "  neighborCoord[12] = vTextureCoord + u_fPixelShift[1]*(-1.0);\n" +
                                "  neighborCoord[13] = vTextureCoord + u_fPixelShift[0]*(-1.0);\n" +

                                "  gl_FragColor = u_fGaussian[0] * texture2D(sTexture, neighborCoord[0]) + \n" +
                                "  u_fGaussian[1] * texture2D(sTexture, neighborCoord[1]) + \n" +
                                "  u_fGaussian[2] * texture2D(sTexture, neighborCoord[2]) + \n" +
                                "  u_fGaussian[3] * texture2D(sTexture, neighborCoord[3]) + \n" +
                                "  u_fGaussian[4] * texture2D(sTexture, neighborCoord[4]) + \n" +
                                "  u_fGaussian[5] * texture2D(sTexture, neighborCoord[5]) + \n" +
                                "  u_fGaussian[6] * texture2D(sTexture, neighborCoord[6]) + \n" +
                                "  u_fGaussian[7] * texture2D(sTexture, vTextureCoord) + \n" +
                                "  u_fGaussian[6] * texture2D(sTexture, neighborCoord[7]) + \n" +
                                "  u_fGaussian[5] * texture2D(sTexture, neighborCoord[8]) + \n" +
                                "  u_fGaussian[4] * texture2D(sTexture, neighborCoord[9]) + \n" +
                                "  u_fGaussian[3] * texture2D(sTexture, neighborCoord[10]) + \n" +
                                "  u_fGaussian[2] * texture2D(sTexture, neighborCoord[11]) + \n" +
                                "  u_fGaussian[1] * texture2D(sTexture, neighborCoord[12]) + \n" +
                                "  u_fGaussian[0] * texture2D(sTexture, neighborCoord[13]); \n" +
                                "}\n");
                } else {
                    mPass0Program = GlUtil.createProgram(
                                "uniform mat4 uMVPMatrix;\n" +
                                "uniform mat4 uSTMatrix;\n" +
                                "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "void main() {\n" +
                                "  gl_Position = uMVPMatrix * aPosition;\n" +
                                "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                                "}\n",

                                "precision highp float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform sampler2D sTexture;\n" +
                                "uniform vec2 u_fPixelShift[7];\n" +
                                "uniform float u_fGaussian[8]; \n" +
                                "void main() {\n" +
                                "  vec2 neighborCoord[14];\n" +
                                "  vec4 blurSample;\n" +

                                "  neighborCoord[0] = vTextureCoord + u_fPixelShift[0];\n" +
                                "  neighborCoord[1] = vTextureCoord + u_fPixelShift[1];\n" +
                                "  neighborCoord[2] = vTextureCoord + u_fPixelShift[2];\n" +
                                "  neighborCoord[3] = vTextureCoord + u_fPixelShift[3];\n" +
                                "  neighborCoord[4] = vTextureCoord + u_fPixelShift[4];\n" +
                                "  neighborCoord[5] = vTextureCoord + u_fPixelShift[5];\n" +
                                "  neighborCoord[6] = vTextureCoord + u_fPixelShift[6];\n" +
                                "  neighborCoord[7] = vTextureCoord + u_fPixelShift[6]*(-1.0);\n" +
                                "  neighborCoord[8] = vTextureCoord + u_fPixelShift[5]*(-1.0);\n" +
                                "  neighborCoord[9] = vTextureCoord + u_fPixelShift[4]*(-1.0);\n" +
                                "  neighborCoord[10] = vTextureCoord + u_fPixelShift[3]*(-1.0);\n" +
                                "  neighborCoord[11] = vTextureCoord + u_fPixelShift[2]*(-1.0);\n" +
                                "  neighborCoord[12] = vTextureCoord + u_fPixelShift[1]*(-1.0);\n" +
                                "  neighborCoord[13] = vTextureCoord + u_fPixelShift[0]*(-1.0);\n" +

                                "  gl_FragColor = u_fGaussian[0] * texture2D(sTexture, neighborCoord[0]) + \n" +
                                "  u_fGaussian[1] * texture2D(sTexture, neighborCoord[1]) + \n" +
                                "  u_fGaussian[2] * texture2D(sTexture, neighborCoord[2]) + \n" +
                                "  u_fGaussian[3] * texture2D(sTexture, neighborCoord[3]) + \n" +
                                "  u_fGaussian[4] * texture2D(sTexture, neighborCoord[4]) + \n" +
                                "  u_fGaussian[5] * texture2D(sTexture, neighborCoord[5]) + \n" +
                                "  u_fGaussian[6] * texture2D(sTexture, neighborCoord[6]) + \n" +
                                "  u_fGaussian[7] * texture2D(sTexture, vTextureCoord) + \n" +
                                "  u_fGaussian[6] * texture2D(sTexture, neighborCoord[7]) + \n" +
                                "  u_fGaussian[5] * texture2D(sTexture, neighborCoord[8]) + \n" +
                                "  u_fGaussian[4] * texture2D(sTexture, neighborCoord[9]) + \n" +
                                "  u_fGaussian[3] * texture2D(sTexture, neighborCoord[10]) + \n" +
                                "  u_fGaussian[2] * texture2D(sTexture, neighborCoord[11]) + \n" +
                                "  u_fGaussian[1] * texture2D(sTexture, neighborCoord[12]) + \n" +
                                "  u_fGaussian[0] * texture2D(sTexture, neighborCoord[13]); \n" +
                                 "}\n");
                }
                // The second program always samples with sampler2D because it reads mTexture,
                // which is an ordinary 2D texture for either input type.
                mPass1Program = GlUtil.createProgram(
                "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                "}\n",

                "precision highp float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec2 u_fPixelShift[7];\n" +
                "uniform float u_fGaussian[8]; \n" +
                "void main() {\n" +
                "  vec2 neighborCoord[14];\n" +
                "  vec4 blurSample;\n" +

                "  neighborCoord[0] = vTextureCoord + u_fPixelShift[0];\n" +
                "  neighborCoord[1] = vTextureCoord + u_fPixelShift[1];\n" +
                "  neighborCoord[2] = vTextureCoord + u_fPixelShift[2];\n" +
                "  neighborCoord[3] = vTextureCoord + u_fPixelShift[3];\n" +
                "  neighborCoord[4] = vTextureCoord + u_fPixelShift[4];\n" +
                "  neighborCoord[5] = vTextureCoord + u_fPixelShift[5];\n" +
                "  neighborCoord[6] = vTextureCoord + u_fPixelShift[6];\n" +
                "  neighborCoord[7] = vTextureCoord + u_fPixelShift[6]*(-1.0);\n" +
                "  neighborCoord[8] = vTextureCoord + u_fPixelShift[5]*(-1.0);\n" +
                "  neighborCoord[9] = vTextureCoord + u_fPixelShift[4]*(-1.0);\n" +
                "  neighborCoord[10] = vTextureCoord + u_fPixelShift[3]*(-1.0);\n" +
                "  neighborCoord[11] = vTextureCoord + u_fPixelShift[2]*(-1.0);\n" +
                "  neighborCoord[12] = vTextureCoord + u_fPixelShift[1]*(-1.0);\n" +
                "  neighborCoord[13] = vTextureCoord + u_fPixelShift[0]*(-1.0);\n" +

                "  gl_FragColor = u_fGaussian[0] * texture2D(sTexture, neighborCoord[0]) + \n" +
                "  u_fGaussian[1] * texture2D(sTexture, neighborCoord[1]) + \n" +
                "  u_fGaussian[2] * texture2D(sTexture, neighborCoord[2]) + \n" +
                "  u_fGaussian[3] * texture2D(sTexture, neighborCoord[3]) + \n" +
                "  u_fGaussian[4] * texture2D(sTexture, neighborCoord[4]) + \n" +
                "  u_fGaussian[5] * texture2D(sTexture, neighborCoord[5]) + \n" +
                "  u_fGaussian[6] * texture2D(sTexture, neighborCoord[6]) + \n" +
                "  u_fGaussian[7] * texture2D(sTexture, vTextureCoord) + \n" +
                "  u_fGaussian[6] * texture2D(sTexture, neighborCoord[7]) + \n" +
                "  u_fGaussian[5] * texture2D(sTexture, neighborCoord[8]) + \n" +
                "  u_fGaussian[4] * texture2D(sTexture, neighborCoord[9]) + \n" +
                "  u_fGaussian[3] * texture2D(sTexture, neighborCoord[10]) + \n" +
                "  u_fGaussian[2] * texture2D(sTexture, neighborCoord[11]) + \n" +
                "  u_fGaussian[1] * texture2D(sTexture, neighborCoord[12]) + \n" +
                "  u_fGaussian[0] * texture2D(sTexture, neighborCoord[13]); \n" +
                 "}\n");
                // Given the input's pixel format and size, so the horizontal pass keeps full
                // resolution.
                mTexture = GlUtil.createTexture(mPinTextureMap.get(0).mVisualFormat.getPixelFormat(), mPinTextureMap.get(0).mVisualFormat.getWidth(),
                                                                                                 mPinTextureMap.get(0).mVisualFormat.getHeight());
            }
        }
    }

    @Override
    public void release() {
        // Same ownership rule as in prepare: both programs and the texture are freed together and
        // zeroed, so a later prepare rebuilds them.
        if (mPass0Program != 0) {
            GLES20.glDeleteProgram(mPass0Program);
            mPass0Program = 0;
            GLES20.glDeleteProgram(mPass1Program);
            mPass1Program = 0;
            GlUtil.deleteTexture(mTexture);
            mTexture = 0;
        }
        // Frees this node's GL objects before the superclass release runs.
        super.release();
    }

    @Override
    public void transform(long pts, IVisualTransformNode$ITargetCallback callback) throws CommonException, ITransformNode$RenderDropException {
        // Without an input, nothing is drawn and no exception is raised.
        if (mPinTextureMap.get(0) != null) {
            // With a textured default target, an unchanged still input that has already been drawn
            // is skipped and the previous result remains; without such a target, every call draws.
            if (callback.getDefaultRenderTargetInfo().mTextureID != 0) {
                // Example: a still image draws on the first call, returns early on the second, and
                // draws again after a new input sets mPinChange.
                if (mPinChange || !mPinTextureMap.get(0).mVisualFormat.getStill() || !mProcessed) {
                    mProcessed = true;
                } else {
                    return;
                }
            } else {
                mProcessed = true;
            }
            // Called after mPinChange was read above, because prepare clears that flag.
            this.prepare();

            // A zero size means prepare created no programs or texture, so the frame is dropped
            // instead of drawn.
            if (mPinTextureMap.get(0).mVisualFormat.getWidth() == 0 || mPinTextureMap.get(0).mVisualFormat.getHeight() == 0) {
                throw new ITransformNode$RenderDropException();
            }

            // First pass: horizontal blur of the input into mTexture.
            callback.setRenderTarget(mTexture, mPinTextureMap.get(0).mVisualFormat.getWidth(), mPinTextureMap.get(0).mVisualFormat.getHeight());

            // Green clear colour for the intermediate texture; the full-target quad then draws
            // over all of it.
            GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
            GlUtil.checkGlError();
            GLES20.glClearDepthf(1.0f);
            GlUtil.checkGlError();
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GlUtil.checkGlError();
            // The depth test is disabled and the depth buffer cleared, so no fragment of the quad
            // is rejected by depth.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GlUtil.checkGlError();
            // The program must be current before the uniform calls below, because glUniform writes
            // to the program in use.
            GLES20.glUseProgram(mPass0Program);
            GlUtil.checkGlError();

            // Looked up from pass 0's program on every frame, which replaces the locations left
            // over from the previous pass 1.
            maPositionHandle = GLES20.glGetAttribLocation(mPass0Program, "aPosition");
            GlUtil.checkGlError();
            maTextureHandle = GLES20.glGetAttribLocation(mPass0Program, "aTextureCoord");
            GlUtil.checkGlError();

            // Array uniforms are located by their base name, which gives element 0, so the counts
            // 7 and 8 used below fill the whole arrays.
            muMVPMatrixHandle = GLES20.glGetUniformLocation(mPass0Program, "uMVPMatrix");
            GlUtil.checkGlError();

            muSTMatrixHandle = GLES20.glGetUniformLocation(mPass0Program, "uSTMatrix");
            GlUtil.checkGlError();

            muPixelShiftHandle = GLES20.glGetUniformLocation(mPass0Program, "u_fPixelShift");
            GlUtil.checkGlError();

            muGaussianHandle = GLES20.glGetUniformLocation(mPass0Program, "u_fGaussian");
            GlUtil.checkGlError();

            // Texture unit 0 stays active for both passes, and sTexture is pointed at unit 0 each
            // time.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtil.checkGlError();
            // The bind target must match the sampler type compiled into pass 0 for this input.
            if (mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2) {
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mPinTextureMap.get(0).mTextureID);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPinTextureMap.get(0).mTextureID);
            }
            GlUtil.checkGlError();
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mPass0Program, "sTexture"), 0);
            GlUtil.checkGlError();

            // The stride of 20 bytes is five floats; buffer position 0 feeds XYZ, position 3 feeds
            // UV, and the position set before each call chooses the starting float.
            mTriangleVertices.position(0);
            GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, mTriangleVertices);
            GlUtil.checkGlError();
            GLES20.glEnableVertexAttribArray(maPositionHandle);
            GlUtil.checkGlError();

            mTriangleVertices.position(3);
            GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 20, mTriangleVertices);
            GlUtil.checkGlError();
            GLES20.glEnableVertexAttribArray(maTextureHandle);
            GlUtil.checkGlError();

            Matrix.setIdentityM(mMVPMatrix, 0);
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            GlUtil.checkGlError();
            // Pass 0 maps the quad's UVs through the input's own transform matrix; pass 1 uses
            // mSTMatrix instead.
            GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mPinTextureMap.get(0).mTransformMatrix, 0);
            GlUtil.checkGlError();

            // Both passes use the same eight weights; the horizontal offsets make this pass blur
            // along rows only.
            GLES20.glUniform1fv(muGaussianHandle, 8, FloatBuffer.wrap(GAUSSIAN));
            GlUtil.checkGlError();
            GLES20.glUniform2fv(muPixelShiftHandle, 7, FloatBuffer.wrap(mPixelStepH));
            GlUtil.checkGlError();

            // Four vertices drawn as a strip make two triangles that cover the target.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtil.checkGlError();

            // Second pass: vertical blur of mTexture into the default target.
            callback.setDefaultRenderTarget();

            // Red clear colour for the final target; the quad then draws over it.
            GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
            GlUtil.checkGlError();
            GLES20.glClearDepthf(1.0f);
            GlUtil.checkGlError();
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GlUtil.checkGlError();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GlUtil.checkGlError();
            // Pass 1 repeats the same setup with its own program, so every location is queried
            // again.
            GLES20.glUseProgram(mPass1Program);
            GlUtil.checkGlError();

            maPositionHandle = GLES20.glGetAttribLocation(mPass1Program, "aPosition");
            GlUtil.checkGlError();
            maTextureHandle = GLES20.glGetAttribLocation(mPass1Program, "aTextureCoord");
            GlUtil.checkGlError();

            muMVPMatrixHandle = GLES20.glGetUniformLocation(mPass1Program, "uMVPMatrix");
            GlUtil.checkGlError();

            muSTMatrixHandle = GLES20.glGetUniformLocation(mPass1Program, "uSTMatrix");
            GlUtil.checkGlError();

            muPixelShiftHandle = GLES20.glGetUniformLocation(mPass1Program, "u_fPixelShift");
            GlUtil.checkGlError();

            muGaussianHandle = GLES20.glGetUniformLocation(mPass1Program, "u_fGaussian");
            GlUtil.checkGlError();

            // Binds the horizontally blurred result on unit 0, which is still active from pass 0;
            // the render target has already moved away from mTexture, so it can be sampled here.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mPass1Program, "sTexture"), 0);

            // The position is reset because the pass 0 setup left it at 3.
            mTriangleVertices.position(0);
            GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, mTriangleVertices);
            GlUtil.checkGlError();
            GLES20.glEnableVertexAttribArray(maPositionHandle);
            GlUtil.checkGlError();

            mTriangleVertices.position(3);
            GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 20, mTriangleVertices);
            GlUtil.checkGlError();
            GLES20.glEnableVertexAttribArray(maTextureHandle);
            GlUtil.checkGlError();

            Matrix.setIdentityM(mMVPMatrix, 0);
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            GlUtil.checkGlError();
            // mSTMatrix is the identity unless setSTMatrix was called, so by default the quad's
            // UVs read mTexture unchanged.
            GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
            GlUtil.checkGlError();

            GLES20.glUniform1fv(muGaussianHandle, 8, FloatBuffer.wrap(GAUSSIAN));
            GlUtil.checkGlError();
            // The vertical offsets finish the blur: pass 0 blurs rows, this pass blurs columns,
            // which gives a 15x15 weighted area from two 15-tap draws.
            GLES20.glUniform2fv(muPixelShiftHandle, 7, FloatBuffer.wrap(mPixelStepV));
            GlUtil.checkGlError();

            // Writes the final blurred frame into the target chosen by setDefaultRenderTarget.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtil.checkGlError();
        }
    }
}
