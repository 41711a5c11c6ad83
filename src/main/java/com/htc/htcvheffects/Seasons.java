/*
 * Renders a depth-driven seasonal particle animation over the node's single input texture and
 * falls back to a plain full-screen copy of the input when depth data or assets are missing.
 * resolveData builds a SeasonsData from an image path and rotates it for portrait images. prepare
 * reads a SeasonsData from the input format's object under KEY_SEASONS. On the first successful
 * pass it loads the chosen season's bitmaps plus a curve image, hands them to MatrixJNILib and
 * recycles them. transform calls prepare on every frame, then either drives MatrixJNILib by
 * timestamp or draws the fallback quad. setCurrentSeason and setResourcesPath only take effect if
 * called before that first successful prepare.
 */
package com.htc.htcvheffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.util.Log;

import com.htc.matrix.MatrixJNILib;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.VisualFormat;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback;
import com.htc.videoengine.interfaces.IVisualTransformNode$ITargetCallback$Target;
import com.htc.videoengine.vtransform.VisualTransformNode;
import com.htc.videoengine.vtransform.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Seasons extends VisualTransformNode {
	// Key of Object for Seasons
	public static final int KEY_SEASONS = 0xAAAA0002;
	public static final int PARTICLE_SPRING_SAKURA			= 0;
	public static final int PARTICLE_SUMMER_DANDELION		= 1;
	public static final int PARTICLE_AUTUMN_FALLENLEAVES	= 2;
	public static final int PARTICLE_WINTER_SNOW			= 3;

	private final static int FLOAT_SIZE_BYTES = 4;
	/**
	 * Each interleaved vertex holds five floats (X, Y, Z, U, V), so the stride is 5 * 4 = 20
	 * bytes.
	 */
	private final static int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
	private final static int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
	/**
	 * This offset counts floats, not bytes, because it is passed to FloatBuffer.position; 3 skips
	 * X, Y and Z to land on U.
	 */
	private final static int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;

	private final static String VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;\n"+
		"uniform mat4 uSTMatrix;\n"+
		"attribute vec4 aPosition;\n"+
		"attribute vec4 aTextureCoord;\n"+
		"varying vec2 vTextureCoord;\n"+

		"void main() {\n"+
		"  gl_Position = uMVPMatrix * aPosition;\n"+
		"  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"+
		"}\n";

	private final static String FRAGMENT_SHADER_OES =
		"#extension GL_OES_EGL_image_external : require\n"+
		"precision highp float;\n"+
		"varying vec2 vTextureCoord;\n"+
		"uniform samplerExternalOES sTexture;\n"+
		"void main() {\n"+
		"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"+
		"}\n";

	private final static String FRAGMENT_SHADER_2D =
		"precision highp float;\n"+
		"varying vec2 vTextureCoord;\n"+
		"uniform sampler2D sTexture;\n"+
		"void main() {\n"+
		"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"+
		"}\n";

	/**
	 * Records which fragment shader mProgram was built with, so prepare can rebuild the program
	 * when the input switches between OES and 2D textures.
	 */
	private boolean mOESProgram = false;
	private float[] mMVPMatrix = new float[16];
	/**
	 * Four vertices drawn as a triangle strip cover clip space from -1 to 1, with UVs running from
	 * 0 to 1 across the quad.
	 */
	private final float[] mTriangleVerticesData = {
		// X, Y, Z, U, V
		-1.0f, -1.0f, 0, 0.f, 0.f,
		1.0f, -1.0f, 0, 1.f, 0.f,
		-1.0f, 1.0f, 0, 0.f, 1.f,
		1.0f, 1.0f, 0, 1.f, 1.f,
	};

	private final FloatBuffer mTriangleVertices;
	private int muMVPMatrixHandle;
	private int muSTMatrixHandle;
	private int maPositionHandle;
	private int maTextureHandle;

	private int mProgram;

	public static final String TAG = "Seasons";

	private static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	private static String DEFAULT_RESOURCES_PATH = SDCARD_PATH + "/Android/data/com.htc.album/files";
	private static String DUALLENS_ASSETS_PATH = "/zero_editor/resources/animation/DualLensEffects";
	protected static boolean mIsDepthReady = false;

	private String	mResourcesPath = null;

	private SeasonsData		mSeasonsData = null;// raw depth

	private int	mTargetTexId = 0;
	private int mTargetTexWidth	= 0;
	private int	mTargetTexHeight = 0;

	// Current Season
	private int mCurrentSeason	= 0;

	/**
	 * Slots 0 to 5 hold season sprites and slot 6 holds the curve image; the array is discarded
	 * once its bitmaps are handed to MatrixJNILib.
	 */
	private Bitmap[]				mEffectAssets = null;
	/**
	 * Becomes true only when the curve bitmap decodes; the season sprites do not affect it.
	 */
	private boolean					mIsAssetLoaded = false;

	/**
	 * Guards the one-time depth read and asset load; this class sets it only to true, at the end
	 * of a first pass that did not throw.
	 */
	private boolean					mIsPrepared = false;

	/**
	 * Holds an 8-bit depth map with its dimensions; mDepthBuffer may stay null when no depth could
	 * be resolved.
	 */
	public static class SeasonsData {
		int			mDepthH;
		int			mDepthW;

		byte[]		mDepthBuffer;// 8bit

		public SeasonsData() {
			mDepthBuffer = null;
		}
	}

	public Seasons() {
		this.setName(TAG);

		mTriangleVertices = ByteBuffer.allocateDirect(
				mTriangleVerticesData.length * FLOAT_SIZE_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinds to 0 after put, so later reads start at the first vertex.
		mTriangleVertices.put(mTriangleVerticesData).position(0);

		mResourcesPath = DEFAULT_RESOURCES_PATH;
		mEffectAssets = new Bitmap[7];// Maximum, 7
	}

	/**
	 * Returns null only for a null path; otherwise it always returns an object, whose buffer is
	 * null when DepthResolver yields none. w and h are used only to detect portrait orientation.
	 */
	public static SeasonsData resolveData(String srcPath, int w, int h) {
		if(srcPath == null){
			Log.e(TAG, "Seasons: image source path is null!");
			return null;
		}

		SeasonsData depthData = new SeasonsData();

		// Set Disparity map
		byte[] rawData = DepthResolver.resolveDualLensRawDepth(srcPath);
		int depthW = DepthResolver.getRawDepthWidth();
		int depthH = DepthResolver.getRawDepthHeight();

		// Portrait image: convert the depth map to portrait
		if (w < h) {
			if (rawData != null) {
				depthData.mDepthBuffer = com.htc.matrix.TextureUtil.rotateClockwise(rawData, depthW, depthH);
			} else {
				depthData.mDepthBuffer = rawData;
			}
			// The dimensions are swapped even when rawData is null; for example, a 320x240 depth
			// map becomes 240 wide and 320 high for an image with w=3000 and h=4000.
			depthData.mDepthW = depthH;// swap depth width and depth height
			depthData.mDepthH = depthW;
		} else {
			depthData.mDepthBuffer = rawData;
			depthData.mDepthW = depthW;
			depthData.mDepthH = depthH;
		}

		return depthData;
	}


	@Override
	public void transform(long timestamps, IVisualTransformNode$ITargetCallback cb) throws CommonException {
		// With no input texture bound yet, nothing is drawn for this frame.
		if(mPinTextureMap.get(0) == null){
			return;
		}

		// prepare runs every frame; after the first success its guarded blocks are skipped.
		prepare();

		// The animated path needs both a depth buffer and the curve asset; otherwise the input is
		// copied unchanged.
		if (mSeasonsData != null && mSeasonsData.mDepthBuffer != null && mIsAssetLoaded == true) {
			IVisualTransformNode$ITargetCallback$Target t = cb.getDefaultRenderTargetInfo();
			cb.setDefaultRenderTarget();

			// set target output port
			MatrixJNILib.setRenderTarget(t.mFrameBuffer, t.mWidth, t.mHeight);

			// play animation
			int currentTime = (int) timestamps / 1000;

			// The cast binds before the division, so timestamps is truncated to int first and then
			// divided by 1000; for example, 2,500,000 gives 2500.
			MatrixJNILib.playAnimationTime(currentTime);

			// render
			MatrixJNILib.render();

		} else {
			// clear to black and draw the input texture
			cb.setDefaultRenderTarget();

			GlUtil.checkGlError();
			// The fallback clears color to opaque black and depth to 1.0 before drawing the input
			// quad.
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GlUtil.checkGlError();
			GLES20.glClearDepthf(1.0f);
			GlUtil.checkGlError();
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GlUtil.checkGlError();
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GlUtil.checkGlError();

			GLES20.glUseProgram(mProgram);
			GlUtil.checkGlError();
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GlUtil.checkGlError();
			// Format 2 is the OES texture type, and the bind target must match the sampler type of
			// the program that prepare built for that format.
			if (mPinTextureMap.get(0).mVisualFormat.getTextureFormat()==2) {
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mPinTextureMap.get(0).mTextureID);
			} else {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPinTextureMap.get(0).mTextureID);
			}
			GlUtil.checkGlError();
			// Points the sampler at texture unit 0, matching the glActiveTexture call above.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture"), 0);
			GlUtil.checkGlError();

			// glVertexAttribPointer reads from the buffer's current position, so setting the
			// position to 0 and then to 3 selects XYZ and then UV from the same interleaved array.
			mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
			GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
			GlUtil.checkGlError();

			GLES20.glEnableVertexAttribArray(maPositionHandle);
			GlUtil.checkGlError();
			mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
			GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false,TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
			GlUtil.checkGlError(); 

			GLES20.glEnableVertexAttribArray(maTextureHandle);
			GlUtil.checkGlError();

			// An identity MVP keeps the quad filling the viewport, while the pin's transform
			// matrix adjusts the texture coordinates.
			Matrix.setIdentityM(mMVPMatrix, 0);
			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1,false, mMVPMatrix, 0);
			GlUtil.checkGlError(); GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1,false,
					mPinTextureMap.get(0).mTransformMatrix, 0);
			// Four strip vertices form two triangles covering the whole target.
			GlUtil.checkGlError(); GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GlUtil.checkGlError();
		}
	}


	@Override
	public void setInput(int pin, VisualFormat format) throws CommonException {
		// Only pin 0 exists; 2D input must be GL_RGB, while OES input is accepted with any pixel
		// format.
		if (pin != 0){
			throw new CommonException("Pin does not exist", -1);
		}
		// 1: 2D texture, 2: OES texture
		if (format.getTextureFormat()!= 1 && format.getTextureFormat()!=2){
			throw new CommonException("Texture format does not support", -1);
		}
		if (format.getTextureFormat()== 1 && format.getPixelFormat()!=GLES20.GL_RGB){
			throw new CommonException("Pixel format does not support", -1);
		}

		super.setInput(pin, format);
	}

	
	@Override
	public void prepare() throws CommonException {
		if(mPinTextureMap.get(0) == null){
			return;
		}

		// Get the texture's id/width/height
		mTargetTexId = mPinTextureMap.get(0).mTextureID;
		mTargetTexWidth = mPinTextureMap.get(0).mVisualFormat.getWidth();
		mTargetTexHeight = mPinTextureMap.get(0).mVisualFormat.getHeight();
		if ((mTargetTexWidth == 0) || (mTargetTexHeight == 0)){
			return ;
		}

		// When the input switches between OES and non-OES, the existing program is deleted so the
		// block below rebuilds it with the matching fragment shader.
		if(mPinChange){
			Log.d(TAG, "prepare() pin change");
			if( mProgram != 0 && ((mPinTextureMap.get(0).mVisualFormat.getTextureFormat()==2&&!mOESProgram)||(mPinTextureMap.get(0).mVisualFormat.getTextureFormat()!=2&&mOESProgram))){
				GLES20.glDeleteProgram(mProgram);
				mProgram = 0;
			}
			mPinChange = false;
		}

		// Attribute and uniform handles belong to this program, so they are looked up again
		// whenever it is rebuilt.
		if( mProgram == 0){

			if (mPinTextureMap.get(0).mVisualFormat.getTextureFormat()==2) {
				mOESProgram = true;
				mProgram = GlUtil.createProgram(VERTEX_SHADER,FRAGMENT_SHADER_OES);
			} else {
				mOESProgram = false;
				mProgram = GlUtil.createProgram(VERTEX_SHADER,FRAGMENT_SHADER_2D);
			}

			maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
			GlUtil.checkGlError(); maTextureHandle = GLES20.glGetAttribLocation(mProgram,"aTextureCoord");
			GlUtil.checkGlError(); muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
			GlUtil.checkGlError(); muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
			GlUtil.checkGlError();
		}

		// If mSeasonsData comes back null, dereferencing it at the depth-buffer check throws; the
		// exception is caught below and mIsPrepared stays false.
		if ( mIsPrepared == false ) {
			try {
				Log.d(TAG, "prepare() first prepare");

				// Get input Depth Data
				mSeasonsData = (SeasonsData) mPinTextureMap.get(0).mVisualFormat.getObject(KEY_SEASONS);

				// Load Assets
				switch (mCurrentSeason) {
					// Each of the first three seasons fills slots 0 to 3 with two sprites and
					// their blurred versions and clears slots 4 and 5; only winter uses all six
					// slots, and an unknown season leaves them unchanged.
					case PARTICLE_SPRING_SAKURA: {// Spring Sakura
						mEffectAssets[0] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_sakura01.png");
						mEffectAssets[1] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_sakura01_blur.png");
						mEffectAssets[2] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_sakura02.png");
						mEffectAssets[3] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_sakura02_blur.png");
						mEffectAssets[4] = null;
						mEffectAssets[5] = null;
						break;
					}
					case PARTICLE_SUMMER_DANDELION: {// Summer Dandelion
						mEffectAssets[0] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_dandelion_01.png");
						mEffectAssets[1] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_dandelion_01_blur.png");
						mEffectAssets[2] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_dandelion_02.png");
						mEffectAssets[3] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_dandelion_02_blur.png");
						mEffectAssets[4] = null;
						mEffectAssets[5] = null;
						break;
					}
					case PARTICLE_AUTUMN_FALLENLEAVES: {// Autum Fallen Leaves
						mEffectAssets[0] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_maple_01.png");
						mEffectAssets[1] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_maple_01_blur.png");
						mEffectAssets[2] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_maple_02.png");
						mEffectAssets[3] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_maple_02_blur.png");
						mEffectAssets[4] = null;
						mEffectAssets[5] = null;
						break;
					}
					case PARTICLE_WINTER_SNOW: {// Winter Snow
						mEffectAssets[0] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_snowflake_00.png");
						mEffectAssets[1] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_snowflake_00_blur.png");
						mEffectAssets[2] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_snowflake_01.png");
						mEffectAssets[3] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_snowflake_01_blur.png");
						mEffectAssets[4] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_snowflake_02.png");
						mEffectAssets[5] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/effect_snowflake_02_blur.png");
						break;
					}
					default:
						break;
				}

				// curve asset
				mEffectAssets[6] = BitmapFactory.decodeFile(mResourcesPath + DUALLENS_ASSETS_PATH + "/four_seasons_curve.png");
				// BitmapFactory.decodeFile returns null when the file is missing or cannot be
				// decoded, which leaves mIsAssetLoaded false and keeps transform on the fallback
				// path.
				if(mEffectAssets[6] != null){
					mIsAssetLoaded = true;
				}

				// Native setup runs only when both depth data and the curve asset are present;
				// Destroy is called before initCommon.
				if (mSeasonsData.mDepthBuffer != null && mIsAssetLoaded) {

					// call matrix JNI lib.
					MatrixJNILib.Destroy();
					boolean isGLOES = false;

					// The native side is told whether the input is an OES texture (format 2).
					if (mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2) {
						isGLOES = true;
					}

					Log.d(TAG, "prepare() isGLOESRequire = " + isGLOES);

					// Matrix initial
					MatrixJNILib.initCommon(	mSeasonsData.mDepthBuffer, mSeasonsData.mDepthW, mSeasonsData.mDepthH,
												mTargetTexId, mTargetTexWidth, mTargetTexHeight,
												mTargetFormat.getWidth(), mTargetFormat.getHeight(), isGLOES);

					// apply the season particle effect
					MatrixJNILib.set3DCameraEffect(mCurrentSeason, mEffectAssets, 0);

					// recycle the loaded assets
					for ( int i = 0; i < mEffectAssets.length; i++ ) {
						// Bitmaps are recycled right after set3DCameraEffect returns, and the
						// array itself is then dropped, so this node keeps no Java references to
						// them.
						if ( mEffectAssets[i] != null ) {
							mEffectAssets[i].recycle();
							mEffectAssets[i] = null;
						}
					}

					mEffectAssets = null;
				}

				mIsPrepared = true;
			} catch (Exception e) {
				// Exceptions are only printed, so mIsPrepared stays false and the next prepare
				// repeats the whole first-pass block, including the asset loading.
				e.printStackTrace();
			}
		}
		// The base prepare runs only when the early returns for a missing input or a zero size
		// were not taken.
		super.prepare();
	}


	@Override
	public void release() {
		Log.d(TAG, "release()");

		// The GL program can only be deleted on a thread with the GL context current.
		if ( mProgram != 0 ) {
			GLES20.glDeleteProgram(mProgram);
		}

		if ( mSeasonsData != null ) {
			mSeasonsData.mDepthBuffer = null;
			mSeasonsData = null;
		}

		// Release matrix
		MatrixJNILib.Destroy();

		// Base release runs after the program, the depth data and MatrixJNILib have been released.
		super.release();
	}

	/**
	 * Assets load only once, so a new path affects only a prepare that has not yet succeeded.
	 */
	public void setResourcesPath(String resourcesPath) {
		mResourcesPath = resourcesPath;
	}

	/**
	 * Expects one of the PARTICLE_ constants; the value is read only during the first successful
	 * prepare, both to choose the assets and to pass to set3DCameraEffect.
	 */
	public void setCurrentSeason(int particle) {
		mCurrentSeason = particle;
	}
}
