/*
 * Builds new bitmaps for display: a circle-cropped copy of a given bitmap, and a resource image
 * scaled and cropped to fill the screen below its top rows. getRoundBitmap may recycle its input,
 * so the caller then owns only the returned bitmap.
 */
package com.htc.zero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.htc.zero.app.AppValues;

public class BitmapHelper {
	private static final String TAG = "[" + AppValues.TAG + "][" + BitmapHelper.class.getSimpleName() + "]";

	public static Bitmap getRoundBitmap(Bitmap bitmap, int size, int borderWidth) {
		// This form recycles the source bitmap (useDefaultDrawable is true), so callers must not
		// use it afterwards.
		return getRoundBitmap(bitmap, size, borderWidth, 0, true);
	}

	public static Bitmap getRoundBitmap(Bitmap bitmap, int size, int borderWidth,
			int padding, boolean useDefaultDrawable) {
		Bitmap outputBitmap = null;

		// A null or already recycled source gives null instead of a new bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			outputBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(outputBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			int w = canvas.getWidth() < canvas.getHeight() ?
					canvas.getWidth() : canvas.getHeight();
			// The output is square, so w equals size; the source is stretched to w x w without
			// keeping its aspect ratio.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, w, false);
			BitmapShader shader = new BitmapShader(scaledBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			// Example: size 100 and padding 5 give r 45, a circle of radius 45 centred at (50, 50)
			// with a 5-pixel transparent margin.
			int r = (w - (padding * 2)) / 2;
			canvas.drawCircle(r + padding, r + padding, r, paint);

			canvas.save();

			// recycles the source bitmap
			if (useDefaultDrawable) {
				bitmap.recycle();
			}
		}
		return outputBitmap;
	}
	/**
	 * The drawable scaled to cover a full screen of width x (height + top), without the top rows
	 * the status bar hides: a width x height bitmap, or null when the drawable can't be decoded.
	 */
	public static Bitmap getCroppedBitmap(Context context, int resId, int top, int width, int height) {
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
		if (source == null) {
			return null;
		}
		// The larger of the two ratios makes the image cover both sides rather than fit. For
		// example, a 540 x 960 source with width 1080, height 1800 and top 120 scales by 2 to 1080
		// x 1920, and the crop starts at x 0, y 120.
		float scale = Math.max((float) width / source.getWidth(), (float) (height + top) / source.getHeight());
		// The Math.max guards keep the scaled size at least width x (height + top) when rounding
		// comes out a pixel short, because createBitmap needs the crop to lie inside the scaled
		// bitmap.
		Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(width, Math.round(source.getWidth() * scale)),
				Math.max(height + top, Math.round(source.getHeight() * scale)), true);
		return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, top, width, height);
	}
}
