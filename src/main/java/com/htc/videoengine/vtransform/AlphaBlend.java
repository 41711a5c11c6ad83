/*
 * Blends two input textures into the render target by drawing a full-screen quad. Its fragment
 * shader mixes input 1 over input 0 with a uniform alpha. setInput checks pin indices and formats.
 * prepare, once both pins are set, compiles a program matching the pair of texture kinds and
 * caches its attribute and uniform locations. transform calls prepare itself, then binds both
 * inputs, feeds the quad and matrices, derives alpha from the time and draws. The program handle
 * is shared by prepare, transform and release, and is rebuilt when mPinChange is set.
 */
package com.htc.videoengine.vtransform;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class AlphaBlend extends VisualTransformNode {
	public static final float[] IDENTITY_MATRIX = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
	/**
	 * Column-major like android.opengl.Matrix: y is scaled by -1 and then shifted by 1, so a
	 * texture coordinate v becomes 1 - v; for example 0.25 maps to 0.75.
	 */
	public static final float[] FLIP_MATRIX = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

	private final float[] mMVPMatrix = new float[16];
	private float[] mSTMatrix = IDENTITY_MATRIX;
	private int mProgram;
	private int muMVPMatrixHandle;
	private int muSTMatrixHandle;
	private int muAlphaHandle;
	private int maPositionHandle;
	private int maTextureHandle;

	/**
	 * Interleaved vertices in strip order bottom-left, bottom-right, top-left, top-right, spanning
	 * clip space -1..1 and texture space 0..1.
	 */
	private final float[] mTriangleVerticesData = {
			// X, Y, Z, U, V
			-1.0f, -1.0f, 0, 0.f, 0.f,
			1.0f, -1.0f, 0, 1.f, 0.f,
			-1.0f,  1.0f, 0, 0.f, 1.f,
			1.0f,  1.0f, 0, 1.f, 1.f, };

	private final FloatBuffer mTriangleVertices;
	/**
	 * Fraction of getDuration() at which the blend reaches full alpha for input 1.
	 */
	private float mCutOff = 0.666f;

	public AlphaBlend(){
		super();
		setName("AplhaBlend");
		// 4 bytes per float
		mTriangleVertices = ByteBuffer.allocateDirect( mTriangleVerticesData.length * 4 ).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinds after put so that a later read begins at the first vertex.
		mTriangleVertices.put(mTriangleVerticesData).position(0);
	}

	/**
	 * Keeps the caller's array itself, so later edits to it take effect on the next draw.
	 */
	public void setSTMatrix(float[] stMatrix) {
		mSTMatrix = stMatrix;
	}

	// Texture format 1 is a 2D texture, 2 is an external OES texture.
	@Override
	public void setInput(int index, VisualFormat format) throws CommonException {
		// Only pins 0 and 1 exist; format 2D inputs must be GL_RGB, and external inputs get no
		// pixel check.
		if ((index != 0) && (index != 1))
			throw new CommonException("Pin does not exist", -1);
		if ((format.getTextureFormat() != 1) && (format.getTextureFormat() != 2))
			throw new CommonException("Texture format does not support", -1);
		if ((format.getTextureFormat() == 1) && (format.getPixelFormat() != GLES20.GL_RGB))
			throw new CommonException("Pixel format does not support", -1);
		super.setInput(index, format);
	}

	@Override
	public void prepare() throws CommonException {
		// Nothing is built until both pins have an input, so a half-connected node stays without a
		// program.
		if((mPinTextureMap.get(0) != null) && (mPinTextureMap.get(1) != null)) {
			super.prepare();
			// A pin change drops the old program so the next block compiles one whose sampler
			// types fit the new formats.
			if (mPinChange) {
				if (mProgram != 0) {
					GLES20.glDeleteProgram(mProgram);
				}
				mProgram = 0;
				mPinChange = false;
			}
			if (mProgram == 0) {
				// All four branches use the same vertex shader. The fragment shaders differ only
				// in each input's sampler type, plus the OES extension line whenever either
				// sampler is external. Since setInput allows only formats 1 and 2, the final else
				// is input 0 external and input 1 2D.
				if((mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2) &&
						(mPinTextureMap.get(1).mVisualFormat.getTextureFormat() == 2)) {
					String vss = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
					String fss = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture0;\nuniform samplerExternalOES sTexture1;\nuniform float mAlpha;\nvoid main() {\n  gl_FragColor = texture2D(sTexture1, vTextureCoord) * mAlpha + texture2D(sTexture0, vTextureCoord) * (1.0 - mAlpha);\n}\n";
					mProgram = GlUtil.createProgram(vss, fss);
				} else if((mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 1) &&
						(mPinTextureMap.get(1).mVisualFormat.getTextureFormat() == 1)) {
					String vss = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
					String fss = "precision highp float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture0;\nuniform sampler2D sTexture1;\nuniform float mAlpha;\nvoid main() {\n  gl_FragColor = texture2D(sTexture1, vTextureCoord) * mAlpha + texture2D(sTexture0, vTextureCoord) * (1.0 - mAlpha);\n}\n";
					mProgram = GlUtil.createProgram(vss, fss);
				} else if((mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 1) &&
						(mPinTextureMap.get(1).mVisualFormat.getTextureFormat() == 2)) {
					String vss = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
					String fss = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture0;\nuniform samplerExternalOES sTexture1;\nuniform float mAlpha;\nvoid main() {\n  gl_FragColor = texture2D(sTexture1, vTextureCoord) * mAlpha + texture2D(sTexture0, vTextureCoord) * (1.0 - mAlpha);\n}\n";
					mProgram = GlUtil.createProgram(vss, fss);
				} else {
					String vss = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
					String fss = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture0;\nuniform sampler2D sTexture1;\nuniform float mAlpha;\nvoid main() {\n  gl_FragColor = texture2D(sTexture1, vTextureCoord) * mAlpha + texture2D(sTexture0, vTextureCoord) * (1.0 - mAlpha);\n}\n";
					mProgram = GlUtil.createProgram(vss, fss);
				}
				// Locations are cached for transform; the two sampler locations are instead looked
				// up on every frame.
				maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
				GlUtil.checkGlError();
				maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
				GlUtil.checkGlError();
				muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
				GlUtil.checkGlError();
				muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
				GlUtil.checkGlError();
				muAlphaHandle = GLES20.glGetUniformLocation(mProgram, "mAlpha");
				GlUtil.checkGlError();
			}
			super.prepare();
		}
	}

	@Override
	public void release() {
		if (mProgram != 0){
			GLES20.glDeleteProgram(mProgram);
		}
		super.release();
	}

	@Override
	public VisualFormat getOutputFormat() {
		// Output size and rotation follow input 0; with no input 0 the size is reported as 0 by 0.
		VisualFormat format = super.getOutputFormat();
		if(mPinTextureMap.get(0) != null) {
			format.setWidth(mPinTextureMap.get(0).mVisualFormat.getWidth());
			format.setHeight(mPinTextureMap.get(0).mVisualFormat.getHeight());
			format.setRotation(mPinTextureMap.get(0).mVisualFormat.getRotation());
		} else {
			format.setWidth(0);
			format.setHeight(0);
		}
		return format;
	}

	@Override
	public void transform(long timeInUs, IVisualTransformNode$ITargetCallback callback) throws CommonException {
		// Draws nothing unless both inputs are set.
		if((mPinTextureMap.get(0) != null) && (mPinTextureMap.get(1) != null)) {
			prepare();
			callback.setDefaultRenderTarget();
			GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
			GlUtil.checkGlError();
			GLES20.glClearDepthf(1.0f);
			GlUtil.checkGlError();
			// Depth testing is turned off so the quad is never rejected by leftover depth values.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			GlUtil.checkGlError();
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GlUtil.checkGlError();
			GLES20.glUseProgram(mProgram);
			GlUtil.checkGlError();

			// Input 0 goes to texture unit 0 and input 1 to unit 1. The bind target must match the
			// sampler type compiled in prepare, so it is picked from the same texture format.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GlUtil.checkGlError();
			if(mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2) {
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mPinTextureMap.get(0).mTextureID);
			} else {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPinTextureMap.get(0).mTextureID);
			}
			GlUtil.checkGlError();
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture0"), 0);
			GlUtil.checkGlError();

			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GlUtil.checkGlError();
			if(mPinTextureMap.get(1).mVisualFormat.getTextureFormat() == 2) {
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mPinTextureMap.get(1).mTextureID);
			} else {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPinTextureMap.get(1).mTextureID);
			}
			GlUtil.checkGlError();
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture1"), 1);
			GlUtil.checkGlError();

			// stride: 5 floats of 4 bytes per vertex
			mTriangleVertices.position(0);
			GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVertices);
			GlUtil.checkGlError();
			GLES20.glEnableVertexAttribArray(maPositionHandle);
			GlUtil.checkGlError();

			// Offset 3 makes this pointer start at the first vertex's U, with the same 20-byte
			// stride.
			mTriangleVertices.position(3);
			GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVertices);
			GlUtil.checkGlError();
			GLES20.glEnableVertexAttribArray(maTextureHandle);
			GlUtil.checkGlError();

			// An identity MVP leaves the quad's positions as clip coordinates, so it fills the
			// viewport.
			Matrix.setIdentityM(mMVPMatrix, 0);
			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
			GlUtil.checkGlError();
			GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
			GlUtil.checkGlError();

			// With flag 65535 set on the first input only that input is shown;
			// otherwise the second input fades in until mCutOff of the duration.
			if(mPinTextureMap.get(0).mVisualFormat.getBoolean(65535, false) == true) {
				GLES20.glUniform1f(muAlphaHandle, 0.0f);
			} else {
				// Example: duration 3,000,000 us and cutoff 0.666 give 1,998,000 us. At 999,000 us
				// alpha is 0.5, and past 1,998,000 us it stays at 1.0.
				if(timeInUs > (getDuration() * mCutOff)) {
					GLES20.glUniform1f(muAlphaHandle, 1.0f);
				} else {
					GLES20.glUniform1f(muAlphaHandle, ((float)timeInUs / (getDuration() * mCutOff)));
				}
			}
			GlUtil.checkGlError();
			// Four vertices in a triangle strip form two triangles that cover the whole target.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GlUtil.checkGlError();
		}
	}
}
