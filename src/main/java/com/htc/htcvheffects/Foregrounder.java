package com.htc.htcvheffects;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback;
import com.htc.videoengine.vtransform.GlUtil;
import com.htc.videoengine.vtransform.VisualTransformNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The Foregrounder dual-lens effect on a photo (pin 0), whose format carries the photo's depth map
 * under KEY_FOREGROUNDER. The effect itself belongs to the native effects library
 * (HMSZero_vheffects), which is not available here, so this node draws the photo unchanged.
 */
public class Foregrounder extends VisualTransformNode {
	public static final String TAG = "Foregrounder";
	// Key of Object for Foregrounder
	public static final int KEY_FOREGROUNDER = 0xAAAA0001;

	private static final String VERTEX_SHADER = "uniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
	private static final String FRAGMENT_SHADER_2D = "precision highp float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
	private static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";

	private int mProgram = 0;
	private int mCurrentFilter = 0;
	private String mResourcesPath = null;
	private final FloatBuffer mTriangleVertices;

	public Foregrounder() {
		setName(TAG);
		// X, Y, Z, U, V of the four corners of a triangle strip over the whole clip space
		float[] vertices = {-1, -1, 0, 0, 0, 1, -1, 0, 1, 0, -1, 1, 0, 0, 1, 1, 1, 0, 1, 1};
		mTriangleVertices = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTriangleVertices.put(vertices).position(0);
	}

	/**
	 * The depth map of a dual-lens photo of w x h; null for a null path.
	 */
	public static byte[] resolveData(String srcPath, int w, int h) {
		if (srcPath == null) {
			Log.e(TAG, "Foregrounder: image source path is null!");
			return null;
		}
		return DepthResolver.resolveDualLensDepth(srcPath);
	}

	/**
	 * One of the effect's filters: the dual-lens subtype of the media item.
	 */
	public void setCurrentFilter(int filter) {
		mCurrentFilter = filter;
	}

	public void setResourcesPath(String resourcesPath) {
		mResourcesPath = resourcesPath;
	}

	@Override
	public void setInput(int pin, VisualFormat format) throws CommonException {
		if (pin != 0) {
			throw new CommonException("Pin does not exist", -1);
		}
		super.setInput(pin, format);
	}

	@Override
	public void prepare() throws CommonException {
		if (mPinTextureMap.get(0) == null) {
			return;
		}
		// The program follows the input's texture type, so a pin change rebuilds it.
		if (mPinChange && mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
		mPinChange = false;
		if (mProgram == 0) {
			mProgram = GlUtil.createProgram(VERTEX_SHADER,
					mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2 ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
		}
		super.prepare();
	}

	@Override
	public void transform(long timeInUs, IVisualTransformNode$ITargetCallback callback) throws CommonException {
		if (mPinTextureMap.get(0) == null) {
			return;
		}
		prepare();
		callback.setDefaultRenderTarget();
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2
				? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, mPinTextureMap.get(0).mTextureID);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture"), 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uSTMatrix"), 1, false,
				mPinTextureMap.get(0).mTransformMatrix, 0);
		int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
		int coord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		mTriangleVertices.position(0);
		GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVertices);
		GLES20.glEnableVertexAttribArray(position);
		mTriangleVertices.position(3);
		GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 5 * 4, mTriangleVertices);
		GLES20.glEnableVertexAttribArray(coord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GlUtil.checkGlError();
	}

	@Override
	public void release() {
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
		super.release();
	}
}
