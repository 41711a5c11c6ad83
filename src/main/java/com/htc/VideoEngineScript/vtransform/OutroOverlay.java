/*
 * Renders each frame of the outro cut in two passes. First the input picture on pin 0 is drawn
 * across the whole target. Then a card bitmap with the event text, the sub text and the shared
 * icon is blended on top, with an alpha that rises over the first second of the cut. prepare
 * builds the GL programs and uploads the card once at the target size; transform calls prepare on
 * every frame, so all GL work must run on the thread that holds the context. release deletes what
 * prepare made, while the static icon is handled apart from any instance by initZoeIcon and
 * deInitZoeIcon.
 */
package com.htc.VideoEngineScript.vtransform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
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
 * The new-style outro: draws the event text, its sub text and the app icon over the picture of
 * the outro cut, fading them in over the first second of the cut. Pin 0 is the picture.
 */
public class OutroOverlay extends VisualTransformNode {
	private static final String TAG = "OutroOverlay";
	/**
	 * Column-major 4x4 identity, used as the input's texture transform until setSTMatrix replaces
	 * it.
	 */
	public static final float[] IDENTITY_MATRIX = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
	// Bitmap rows run top down while texture V runs bottom up.
	private static final float[] FLIP_MATRIX = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
	/**
	 * Length of the fade in microseconds, the same unit as timeInUs in transform.
	 */
	private static final long FADE_IN_US = 1000000L;

	/**
	 * Shared vertex stage: it passes positions through unchanged and applies uSTMatrix to the
	 * texture coordinates.
	 */
	private static final String VERTEX_SHADER = "uniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
	/**
	 * Multiplies every channel, alpha included, by uAlpha. This keeps the premultiplied colours of
	 * Android bitmap uploads consistent with the ONE, ONE_MINUS_SRC_ALPHA blend used in transform.
	 */
	private static final String FRAGMENT_SHADER_2D = "precision highp float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nuniform float uAlpha;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord) * uAlpha;\n}\n";
	/**
	 * Same as the 2D shader, but it samples an external OES texture, which needs its own extension
	 * and sampler type.
	 */
	private static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nuniform float uAlpha;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord) * uAlpha;\n}\n";

	/**
	 * Static, so every overlay draws the same bitmap. While it is null, the card is drawn without
	 * an icon.
	 */
	private static Bitmap sZoeIcon = null;

	private final String mEventText;
	private final String mSubEventText;
	/**
	 * Timeline bounds of the outro cut in microseconds, compared with timeInUs in transform.
	 */
	private final long mTimelineBegin;
	private final long mTimelineEnd;
	private float[] mSTMatrix = IDENTITY_MATRIX;
	/**
	 * GL object names, where 0 means not created yet. prepare and release both test for this.
	 */
	private int mInputProgram = 0;
	private int mOverlayProgram = 0;
	private int mOverlayTexture = 0;
	private final FloatBuffer mTriangleVertices;

	/**
	 * The icon is shared by every overlay; the interpreter loads it when it builds its post node.
	 */
	public static void initZoeIcon(String resourcesPath) {
		// Loads only once: a later call keeps the first bitmap, even when it passes another path.
		if (sZoeIcon == null && resourcesPath != null) {
			sZoeIcon = BitmapFactory.decodeFile(resourcesPath + "/zero_editor/resources/texture/icon_btn_zoe_dark.png");
		}
	}

	public static void deInitZoeIcon() {
		// Recycling frees the shared bitmap for every overlay, so cards composed afterwards have
		// no icon until it is loaded again.
		if (sZoeIcon != null) {
			sZoeIcon.recycle();
			sZoeIcon = null;
		}
	}

	public OutroOverlay(String eventText, String subEventText, long timelineBegin, long timelineEnd) {
		setName(TAG);
		mEventText = eventText;
		mSubEventText = subEventText;
		mTimelineBegin = timelineBegin;
		mTimelineEnd = timelineEnd;
		// X, Y, Z, U, V of the four corners of a triangle strip over the whole clip space
		float[] vertices = {-1, -1, 0, 0, 0, 1, -1, 0, 1, 0, -1, 1, 0, 0, 1, 1, 1, 0, 1, 1};
		// A direct buffer in native byte order, as glVertexAttribPointer needs; the 20 floats take
		// 80 bytes.
		mTriangleVertices = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTriangleVertices.put(vertices).position(0);
	}

	public void setSTMatrix(float[] stMatrix) {
		mSTMatrix = stMatrix;
	}

	@Override
	public void setInput(int pin, VisualFormat format) throws CommonException {
		// Only pin 0 exists; any other pin is rejected with error -1.
		if (pin != 0) {
			throw new CommonException("Pin does not exist", -1);
		}
		super.setInput(pin, format);
	}

	@Override
	public VisualFormat getOutputFormat() {
		// Once pin 0 is set, the output takes the input's width, height and rotation. Before that,
		// the base format is returned unchanged.
		VisualFormat format = super.getOutputFormat();
		if (mPinTextureMap.get(0) != null) {
			format.setWidth(mPinTextureMap.get(0).mVisualFormat.getWidth());
			format.setHeight(mPinTextureMap.get(0).mVisualFormat.getHeight());
			format.setRotation(mPinTextureMap.get(0).mVisualFormat.getRotation());
		}
		return format;
	}

	/**
	 * The card on a clear background: the event text and its sub text at the lower left, the icon
	 * at the lower right. Sizes follow a 1080-pixel-high frame.
	 */
	Bitmap composeOverlay(int width, int height) {
		Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Example: a 720-pixel-high target gives a scale of 0.667. The event text is then 48 px at
		// x 80 with its baseline at y 573, and the sub text is 26.7 px with its baseline at y 620.
		float scale = height / 1080f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(72 * scale);
		if (mEventText != null) {
			canvas.drawText(mEventText, 120 * scale, 860 * scale, paint);
		}
		paint.setTextSize(40 * scale);
		if (mSubEventText != null) {
			canvas.drawText(mSubEventText, 120 * scale, 930 * scale, paint);
		}
		if (sZoeIcon != null) {
			// The icon is drawn at its own size times scale, with its right edge 120*scale from
			// the right and its top at 830*scale.
			float right = width - 120 * scale;
			canvas.drawBitmap(sZoeIcon, null, new RectF(right - sZoeIcon.getWidth() * scale, 830 * scale,
					right, 830 * scale + sZoeIcon.getHeight() * scale), paint);
		}
		return overlay;
	}

	@Override
	public void prepare() throws CommonException {
		if (mPinTextureMap.get(0) == null) {
			return;
		}
		// Texture format 2 selects the external OES shader; any other value uses the 2D one.
		boolean oes = mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2;
		// The input program follows the input's texture type, so a pin change rebuilds it.
		if (mPinChange && mInputProgram != 0) {
			GLES20.glDeleteProgram(mInputProgram);
			mInputProgram = 0;
		}
		// Cleared here so that later calls keep the program unless the pin changes again.
		mPinChange = false;
		if (mInputProgram == 0) {
			mInputProgram = GlUtil.createProgram(VERTEX_SHADER, oes ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
		}
		if (mOverlayProgram == 0) {
			mOverlayProgram = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
		}
		// The card is composed only once, at the target size at the moment the texture is first
		// made.
		if (mOverlayTexture == 0) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			mOverlayTexture = textures[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayTexture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// Math.max keeps both sides at least 1, because Bitmap.createBitmap throws on a zero
			// width or height.
			Bitmap overlay = composeOverlay(Math.max(mTargetFormat.getWidth(), 1), Math.max(mTargetFormat.getHeight(), 1));
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
			// texImage2D copies the pixels into GL, so the bitmap can be freed at once.
			overlay.recycle();
			GlUtil.checkGlError();
		}
		super.prepare();
	}

	private void draw(int program, int target, int texture, float[] stMatrix, float alpha) throws CommonException {
		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target, texture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
		// Positions are the first 3 floats of each 5-float (20-byte) vertex, and texture
		// coordinates start at float 3. The buffer's position sets where each attribute reads
		// from, so it is set before each pointer call.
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
	public void transform(long timeInUs, IVisualTransformNode$ITargetCallback callback) throws CommonException {
		if (mPinTextureMap.get(0) == null) {
			return;
		}
		// prepare runs on every frame; after the first frame it only rebuilds the input program
		// when the pin has changed.
		prepare();
		callback.setDefaultRenderTarget();
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// Clears to opaque black first, so any area the input does not cover stays black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		boolean oes = mPinTextureMap.get(0).mVisualFormat.getTextureFormat() == 2;
		draw(mInputProgram, oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
				mPinTextureMap.get(0).mTextureID, mSTMatrix, 1.0f);
		// The node runs on the timeline's clock, so the card shows only within the outro cut.
		if (timeInUs >= mTimelineBegin && timeInUs <= mTimelineEnd) {
			// Example: with the cut starting at 10000000 us, a frame at 10500000 gives alpha 0.5,
			// and from 11000000 on alpha stays at 1. The end bound is inclusive.
			float alpha = Math.min(1.0f, (float) (timeInUs - mTimelineBegin) / FADE_IN_US);
			GLES20.glEnable(GLES20.GL_BLEND);
			// The source factor is GL_ONE because the shader has already multiplied the card's
			// colours by alpha.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			// FLIP_MATRIX maps v to 1 - v, so v = 0 samples the bitmap's bottom row.
			draw(mOverlayProgram, GLES20.GL_TEXTURE_2D, mOverlayTexture, FLIP_MATRIX, alpha);
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}

	@Override
	public void release() {
		Log.d(TAG, "release()");
		// Each name is set back to 0 after deletion, so a later prepare builds it again and a
		// second release does nothing.
		if (mInputProgram != 0) {
			GLES20.glDeleteProgram(mInputProgram);
			mInputProgram = 0;
		}
		if (mOverlayProgram != 0) {
			GLES20.glDeleteProgram(mOverlayProgram);
			mOverlayProgram = 0;
		}
		if (mOverlayTexture != 0) {
			GlUtil.deleteTexture(mOverlayTexture);
			mOverlayTexture = 0;
		}
		super.release();
	}
}
