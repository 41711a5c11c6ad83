/*
 * Decodes images from file paths, content uris and ZoeInfoRetriever streams into bitmaps sized
 * near a requested size. Each decoder first scales the request by ratioScreen (see
 * getScaleFactor). It then reads only the bounds, picks a power-of-two sample size with
 * countSampleValue, and decodes in RGB_565. getScaledBitmap then shrinks or crops the result, and
 * decode also applies EXIF rotation; decode and decodeUri can optionally round the result. When a
 * helper returns a bitmap different from its input, it recycles the input, so callers must keep
 * only the returned bitmap.
 */
package com.htc.zero.modules.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.BitmapHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Collection of utility methods used in this package.
 */
public class ImageUtils {

	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private static final String TAG = "ImageUtils";
	
	/**
	 * Builds a scale matrix from the target over the source size; for example, 400x300 to 200x150
	 * gives 0.5 on both axes.
	 */
	public static Bitmap resize(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap newBitmap = null;
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			int sourceWidth = bitmap.getWidth();
			int sourceHeight = bitmap.getHeight();
			float scaleWidth = newWidth / (float)sourceWidth;
			float scaleHeight = newHeight / (float)sourceHeight;
			matrix.postScale(scaleWidth, scaleHeight);

			int tryCount = 0;
			// Allows up to four attempts (tryCount 1 to 4). An OutOfMemoryError leaves newBitmap
			// null and retries. Any other exception falls back to the original bitmap, which ends
			// the loop.
			do {
				tryCount++;
				try {
					newBitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					Log.w(TAG, "[resize] Failed"
							+ ", ex: " + e
							+ ", sourceW: " + sourceWidth + ", sourceH: " + sourceHeight
							+ ", targetW: " + newWidth + ", targetH: " + newHeight);
					newBitmap = bitmap; // use origin bitmap
				}
			} while (newBitmap == null && tryCount <= 3);

			// Bitmap.createBitmap can hand back the source itself, and the fallback also returns
			// it, so the input is recycled only when a distinct bitmap came back.
			if (!bitmap.equals(newBitmap)) {
				bitmap.recycle();
			}
		}
		return newBitmap;
	}
	
	/**
	 * Scale down the image by the given ratio if the ratio is between 0 and 1 (exclusive).
	 *
	 * @param bitmap
	 * @param ratio
	 *
	 * @return Same as input, or may be a new scaled down bitmap. 
	 */
	public static Bitmap scaleDownBitmap(Bitmap bitmap, float ratio) {
		
		// Invalid input
		if (ratio >= 1.0f || ratio <= 0.0f) {
			// Ratios of 1 or more, or 0 or less, return the input as is, so this method never
			// enlarges a bitmap.
			return bitmap;
		}
		
		return resizeBitmapByRatio(bitmap, ratio);
	}
	
	public static Bitmap resizeBitmapByRatio(Bitmap bmpSource, float resizeRatio) {
		Bitmap bmpTarget = null;
		
		// Rounds each side separately. For example, 1000x750 at 0.7071 becomes round(707.1) x
		// round(530.3) = 707x530.
		if (bmpSource != null && Float.compare(resizeRatio, 0.0f) > 0) {
			int targetWidth = Math.round((float)bmpSource.getWidth() * resizeRatio);
			int targetHeight = Math.round(((float)bmpSource.getHeight() * resizeRatio));
			bmpTarget = resize(bmpSource, targetWidth, targetHeight);
		}
		
		return bmpTarget;
	}
	
	public static Bitmap cropCenter(Bitmap source) {
		if (source == null) {
			return null;
		}
		int x, y;
		int newdimension;
		int w = source.getWidth();
		int h = source.getHeight();

		// A non-square source becomes a centered square on its shorter side. For example, 400x300
		// gives a 300x300 crop at x=50, y=0. Square input is returned untouched.
		if (w != h) {
			newdimension = Math.min(w, h);
			x = (w - newdimension) / 2;
			y = (h - newdimension) / 2;
			Bitmap bmpNew = null;
			try {
				bmpNew = Bitmap.createBitmap(source, x, y, newdimension, newdimension);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If createBitmap fails, the source is returned unrecycled, so the caller still gets a
			// usable bitmap.
			if (bmpNew != null && bmpNew != source) {
				source.recycle();
				source = bmpNew;
			}
		}
		return source;
	}

	public static Bitmap cropCenterByWidthHeight(Bitmap source, int newWidth, int newHeight) {
		if (source == null || newWidth <= 0 || newHeight <= 0) {
			return null;
		}

		int x, y;
		int w = source.getWidth();
		int h = source.getHeight();

		// A size off by 5 pixels or less in total, counting the width and height gaps together, is
		// treated as a match. For example, 402x303 against 400x300 differs by 5 and is returned as
		// is.
		if ((w != newWidth || h != newHeight) && (Math.abs(w - newWidth) + Math.abs(h - newHeight)) > 5) {
			if (w >= newWidth && h >= newHeight) {
				// No scale to fit crop size.
			} else {
				// scale the new size by the ratio between source's w/h and crop size's w/h,
				// to let the source be fit to the crop size.

				float ratioW = (float)w / newWidth;
				// The crop rectangle keeps the target's aspect ratio but is shrunk by the smaller
				// source/target ratio so it fits inside the source. For example, a 300x200 source
				// with a 400x400 target gives ratios 0.75 and 0.5, so it crops 200x200 at x=50,
				// y=0.
				float ratioH = (float)h / newHeight;
				float resizeRatio = Math.min(ratioW, ratioH);
				newWidth = (int)((float)newWidth * resizeRatio);
				newWidth = newWidth > 0 ? newWidth : 1; // newWidth must be larger then 0
				newHeight = (int)((float)newHeight * resizeRatio);
				newHeight = newHeight > 0 ? newHeight : 1; // newHeight must be larger then 0
			}
			
			// The crop is centered. After the shrink above, both offsets stay non-negative.
			x = (w - newWidth) / 2;
			y = (h - newHeight) / 2;
			Bitmap bmpNew = null;

			try {
				bmpNew = Bitmap.createBitmap(source, x, y, newWidth, newHeight);
			} catch (Exception e) {
				Log.e(TAG, "[cropCenterByWidthHeight] Create Bitmap failed.", e);
			}

			if (bmpNew != null && bmpNew != source) {
				source.recycle();
				source = bmpNew;
			}
		}
		return source;
	}
	
	public static Bitmap getScaledBitmap(
			Bitmap bmpOrg, int orgWidth, int orgHeight, int targetWidth, int targetHeight, boolean shouldFilled) {
		
		if (bmpOrg == null) {
			return null;
		}
		
		Bitmap bmpResult = null;
		
		// Fill mode scales by the larger ratio so both sides cover the target, then crops the
		// overflow. For example, 1000x500 into 200x200 gives ratios 0.2 and 0.4, scales to
		// 400x200, then crops a centered 200x200. Because scaleDownBitmap ignores ratios of 1 or
		// more, a small source is only cropped.
		if (shouldFilled) {
			float scaleRatioW = targetWidth / (float)orgWidth;
			float scaleRatioH = targetHeight / (float)orgHeight;
			float scaleRatio = Math.max(scaleRatioW, scaleRatioH);
			
			Bitmap bmpScaled = scaleDownBitmap(bmpOrg, scaleRatio);
			
			// Square targets use cropCenter, which crops to the source's shorter side rather than
			// to the target size.
			if (targetWidth == targetHeight) {
				bmpResult = cropCenter(bmpScaled);
			} else {
				bmpResult = cropCenterByWidthHeight(bmpScaled, targetWidth, targetHeight);
			}
		} else {
			float scaleRatioW = targetWidth / (float)orgWidth;// expected / origin
			float scaleRatioH = targetHeight / (float)orgHeight;
			float scaleRatio = 1.0f;
			
			boolean bGreaterWH = targetWidth > targetHeight;
			boolean bGreaterOrgWH = orgWidth > orgHeight;
			
			// When the source and target differ in which side is longer, each target side is
			// compared with the other source side, so the image is fitted as if the box were
			// turned. For example, 3000x4000 into 1920x1080 gives min(1080/3000, 1920/4000) =
			// 0.36, so the result is 1080x1440. Equal sides count as not longer.
			if (bGreaterOrgWH ^ bGreaterWH) {
				// exist a flipped dimension: compare each target side with the other origin side
				scaleRatio = Math.min(1.0f, Math.min(targetHeight / (float)orgWidth, targetWidth / (float)orgHeight));
			} else {
				// Fit mode is capped at 1.0, so a bitmap already inside the target is never
				// enlarged.
				scaleRatio = Math.min(1.0f, Math.min(scaleRatioW, scaleRatioH));
			}
			
			bmpResult = scaleDownBitmap(bmpOrg, scaleRatio);
		}
		if(DEBUG){
			if(bmpResult!=null){
				Log.d(TAG, "[getScaledBitmap] new w= "+bmpResult.getWidth() +", h="+bmpResult.getHeight());
			}
		}
		
		return bmpResult;
	}
	
	
	/**
	 * If there is an avaliable exif thumbnail in the source image, this method
	 * returns this thumbnail bitmap; otherwise return null.
	 * 
	 * @param imgPath
	 * @return Bitmap or null if does not have exif thumbnail.
	 */
	public static Bitmap getExifThumbnail(String imgPath) {
		// Returns null for a null path, a read error, a file without an embedded thumbnail, or
		// thumbnail bytes that BitmapFactory cannot decode.
		if (imgPath == null) {
			return null;
		}
		byte[] data = null;
		try {
			ExifInterface exifInterface = new ExifInterface(imgPath); 
			data = exifInterface.getThumbnail();
		} catch (IOException e) {
			Log.e(TAG, "[getExifThumbnail] Got exception during get exif thumbnail, path = " + imgPath + ", " + e);
		}
		if (data != null) {
			final BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inDither = false;
			bfo.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeByteArray(data, 0, data.length, bfo);
		}
		return null;
	}

	public static Bitmap decodeZoe(String imgPath, int requestedWidth, int requestedHeight, boolean shouldBeFilled, float ratioScreen) {
		Bitmap b = null;
		try {
			// Paths that are not covers go through decode with EXIF thumbnails and rounding off.
			// decode applies ratioScreen itself.
			if (true != ZoeInfoRetriever.isZoeV2Cover(imgPath)) {
				b = decode(imgPath, requestedWidth, requestedHeight, false, shouldBeFilled, false, ratioScreen);
			} else {
				// If a separate cover image file exists, it is decoded in place of the stream.
				final String nonZoeImagePath = ZoeInfoRetriever.getExistedZoeCoverImagePath(imgPath);
				if (nonZoeImagePath != null) {
					b = decode(nonZoeImagePath, requestedWidth, requestedHeight, false, shouldBeFilled, false, ratioScreen);
				} else {
					// decode the cover from the zoe stream
					InputStream ioForZoeWH = ZoeInfoRetriever.getZoeInputStream(imgPath, -1);
					InputStream ioForZoeDecode = null;
					final BitmapFactory.Options bfo = new BitmapFactory.Options();
					if (ioForZoeWH != null) {
						bfo.inJustDecodeBounds = true;
                        bfo.inDither = false;
                        bfo.inPreferredConfig = Bitmap.Config.RGB_565;
                        BitmapFactory.decodeStream(ioForZoeWH, null, bfo);
                        try{
                        	ioForZoeWH.close();
                        }
                        catch (IOException e){
                        	if (DEBUG) Log.d(TAG, "[decodeZoe] can't close ioForZoeWH, " + e);
                        }
					}
					
					// ratioScreen is applied here only on the stream path, because the other two
					// branches pass it to decode, which scales the request itself.
					if (ratioScreen > 0) {
						requestedWidth = (int)(requestedWidth * ratioScreen);
						requestedHeight = (int)(requestedHeight * ratioScreen);
					}

					ioForZoeDecode = ZoeInfoRetriever.getZoeInputStream(imgPath, -1);
					if (ioForZoeDecode != null) {
						// Uses the bounds from the first pass; see countSampleValue for how the
						// power-of-two factor is chosen.
						int requiredSampleLarger2 = countSampleValue(bfo.outWidth, bfo.outHeight, requestedWidth, requestedHeight);
						bfo.inSampleSize = requiredSampleLarger2;
						bfo.inJustDecodeBounds = false;
						bfo.inPreferredConfig = Bitmap.Config.RGB_565;
						b = BitmapFactory.decodeStream(ioForZoeDecode, null, bfo);
						try{
                            ioForZoeDecode.close();
                        }
						catch (IOException e){
							if (DEBUG) Log.d(TAG, "[decodeZoe] can't close io, " + e);
						}
					}
					// After sampling, the bitmap is brought to the exact requested size in the
					// same way as decode.
					if (b != null) {
						Bitmap bScaled = getScaledBitmap(b, b.getWidth(), b.getHeight(), requestedWidth, requestedHeight, shouldBeFilled);
						if (bScaled != b) {
							b.recycle();
						}
						b = bScaled;
					}
				}
			}
		} catch (Exception e) {
			if (DEBUG) Log.d(TAG, "[decodeZoe] can't decode:" + e, e);
		}
		
		if (DEBUG && b == null) {
			Log.d(TAG, "[decodeZoe] can't decode:" + imgPath);
		}
		
		return b;
	}
	
	/**
	 * Bitmap decoding from a content uri.  
	 *  
	 * @param context Application context
	 * @param imgUri Image uri
	 * @param requestedWidth
	 * @param requestedHeight
	 * @param shouldBeFilled
	 * @param shouldBeRounded
	 * @param ratioScreen
	 * @return
	 */
	public static Bitmap decodeUri(Context context, Uri imgUri, int requestedWidth, int requestedHeight,
			boolean shouldBeFilled, boolean shouldBeRounded, float ratioScreen) {
		Bitmap bmpResult = null;
		
		// A null context or uri returns null before any I/O.
		if (context == null) {
			if (DEBUG) Log.d(TAG, "[decodeUri] context is null");
			return null;
		}
		
		if (imgUri == null) {
			if (DEBUG) Log.d(TAG, "[decodeUri] uri is null");
			return null;
		}
		
		// For example, a 1080x1080 request at ratio 0.7071 becomes 763x763.
		if (ratioScreen > 0) {
			requestedWidth = (int)(requestedWidth * ratioScreen);
			requestedHeight = (int)(requestedHeight * ratioScreen);
		}
		
		final ContentResolver contentResolver = context.getContentResolver();
		if (contentResolver == null) {
			if (DEBUG) Log.d(TAG, "[decodeUri] can't get content resolver");
		} else {
			InputStream ioForZoeWH = null;
			try {
				final BitmapFactory.Options bfo = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
				// returns null, so bmpResult stays null until the second pass.
				bfo.inJustDecodeBounds = true;
				bfo.inDither = false;
				ioForZoeWH = contentResolver.openInputStream(imgUri);
				bmpResult = BitmapFactory.decodeStream(ioForZoeWH, null, bfo);
				ioForZoeWH.close();
				
				bfo.inSampleSize = countSampleValue(bfo.outWidth, bfo.outHeight, requestedWidth, requestedHeight);
				
				bfo.inJustDecodeBounds = false;
                bfo.inPreferredConfig = Bitmap.Config.RGB_565;
                // The uri is opened again because the bounds pass consumed the first stream.
                ioForZoeWH = contentResolver.openInputStream(imgUri);
                bmpResult = BitmapFactory.decodeStream(ioForZoeWH, null, bfo);
                ioForZoeWH.close();
                
			} catch (FileNotFoundException e) {
				if (DEBUG) Log.d(TAG, "[decodeUri] file not found, " + e);
			} catch (IOException e) {
				if (DEBUG) Log.d(TAG, "[decodeUri] can't close io, " + e);
			}
			
			// check scaling
			if (bmpResult != null) {
				Bitmap bmpScaled = getScaledBitmap(bmpResult, bmpResult.getWidth(), bmpResult.getHeight(),
						requestedWidth, requestedHeight, shouldBeFilled);
				if (bmpScaled != bmpResult) {
					bmpResult.recycle();
				}
				bmpResult = bmpScaled;
			}
			
			// Rounding uses the screen-scaled request size, and runs only when AppValues has a
			// context.
			if (bmpResult != null && shouldBeRounded && AppValues.getContext() != null) {
				Log.d(TAG, "decode rounded avatar");
				bmpResult = BitmapHelper.getRoundBitmap(bmpResult, requestedWidth, requestedHeight);
			}
		}
		return bmpResult;
	}
	
	/**
	 * This method will help deocde the source image into target image with the given shouldBeFilled option.
	 * 
	 * @param imgPath
	 * @param requestedWidth
	 * @param requestedHeight
	 * @param useExifKeepOri
	 * @param shouldBeFilled
	 * @param shouldBeRounded
	 * @param ratioScreen
	 * @return
	 */
	public static Bitmap decode(String imgPath,
            int requestedWidth, int requestedHeight, boolean useExifKeepOri, boolean shouldBeFilled, boolean shouldBeRounded, float ratioScreen) {
		
		// The request is scaled before the swap and sampling below, so every later size check uses
		// the screen-scaled numbers.
		if (ratioScreen > 0) {
			requestedWidth = (int)(requestedWidth * ratioScreen);
			requestedHeight = (int)(requestedHeight * ratioScreen);
		}
		
		Bitmap b = null;
		
		// When enabled, an embedded EXIF thumbnail skips the full-file decode but still goes
		// through scaling and rotation.
		if (useExifKeepOri) {
			b = getExifThumbnail(imgPath);
		}
		
		// The request describes the displayed image, while the stored pixels are unrotated, so 90
		// and 270 degrees swap the request. For example, a 1080x1920 request on a 4000x3000 file
		// with ori 90 becomes 1920x1080. That samples by 2 to 2000x1500, fits to 1440x1080, and
		// rotates to 1080x1440.
		int ori = ExifParser.getOrientation(imgPath);
		if (ori == 90 || ori == 270) {
            int tmp = requestedWidth;
            requestedWidth = requestedHeight;
            requestedHeight = tmp;
		}
	  	
		if (b == null) {
			final BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inJustDecodeBounds = true;
			bfo.inDither = false;
			// The bounds-only pass fills outWidth and outHeight, which feed the sample size before
			// the real decode.
			BitmapFactory.decodeFile(imgPath, bfo);
            int requiredSampleLarger2 = countSampleValue(bfo.outWidth, bfo.outHeight, requestedWidth, requestedHeight);
            bfo.inSampleSize = requiredSampleLarger2;
            bfo.inJustDecodeBounds = false;
            bfo.inPreferredConfig = Bitmap.Config.RGB_565;
            b = BitmapFactory.decodeFile(imgPath, bfo);
		}
		
		// check scaling
		if (b != null) {
			Bitmap bScaled = getScaledBitmap(b, b.getWidth(), b.getHeight(), requestedWidth, requestedHeight, shouldBeFilled);
			if (bScaled != b) {
				b.recycle();
			}
			b = bScaled;
			// Rotation runs last, after scaling, so it works on the smaller bitmap.
			if (ori != 0) {
				Bitmap r = rotate(b, ori);
				if (r != b) {
					b.recycle();
				}
				b = r;
			}
		}
		
		if (b != null && shouldBeRounded && AppValues.getContext() != null) {
			Log.d(TAG, "decode rounded avatar");
			b = BitmapHelper.getRoundBitmap(b, requestedWidth, requestedHeight);
		}
		
		return b;
	}
	
	/**
	 * Rotates the whole bitmap about its origin with filtering off. Callers compare the result
	 * with the input before recycling it.
	 */
	public static Bitmap rotate(Bitmap bmp, int angle) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix m = new Matrix();
		m.preRotate(angle);
		return Bitmap.createBitmap(bmp, 0, 0, w, h, m, false);
	}
	
	/**
	 * Count a proper down sampling value for decoding the target into requestedWidth
	 * and requestedHeight. 
	 * 
	 * @param width Target width.
	 * @param height Target height.
	 * @param requestedWidth Requested width.
	 * @param requestedHeight Requested height.
	 * @return Down sampling factor. It will always an integer of 2^n.
	 */
	public static int countSampleValue(int width, int height, int requestedWidth, int requestedHeight) {
		// Halves both sides while both halves would still exceed the request, doubling n each
		// time. For example, 4000x3000 against 1000x750 stops at n=2, since 1000 is not greater
		// than 1000. Whenever n is above 1, the sampled size stays above the request on both
		// sides. Zero sizes return 1.
		int n = 1;
		while (true) {
			if ((width >> 1 > requestedWidth) && (height >> 1 > requestedHeight)) {
                n <<= 1;
                width >>= 1;
                height >>= 1;
                continue;
			} else {
				break;
			}
		}
		return n;
	}
	
	/**
	 * Get current screen dimension.
	 * @param context
	 * @param ignoreSWNAVBar
	 * @return
	 */
	public static Point getScreenDisplayDimension(Context context, boolean ignoreSWNAVBar){
        // Returns null for a null context, a missing display, or a reported width or height of 0.
        Point point = null;
        if (null == context) {
        	Log.w(TAG, "[getScreenDisplayDimension] Context is null.");
        	return point;
        }
        Display mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null == mDisplay) {
        	Log.w(TAG, "[getScreenDisplayDimension] DefaultDisplay is null.");
        	return point;
        }
        
        point = new Point();
        // getRealSize reports the full physical display, including system bars. getSize reports
        // only the area available to the app.
        if(true == ignoreSWNAVBar)
        	mDisplay.getRealSize(point);
        else
        	mDisplay.getSize(point);

        if (DEBUG) {
        	Log.d(TAG, "[getScreenDisplayDimension] w: " + point.x + ", h: " + point.y + " + ignoreSWNAVBar " + ignoreSWNAVBar);
        }
        
        if (point.x == 0 || point.y == 0) {
        	Log.w(TAG, "[getRealScreenDisplayDimension] Get Screen size error. w or h is 0." );
        	point = null;
        	return point;
        }
        return point;
    }
	
	/**
	 * To decide the scale factor with the screen size.
	 * @param context
	 * @return
	 */
	public static float getScaleFactor(Context context) {
		float ratioScreen = 1.0f;
		Point point = getScreenDisplayDimension(context, true);
		if (point == null) {
			return ratioScreen;
		}
		// The threshold is 2,073,600 pixels, so a 1080x1920 screen meets it and gets about 0.7071
		// per side, while a 720x1280 screen stays at 1.0. An unknown screen size also returns 1.0.
		if (point.x * point.y >= 1920 * 1080) {
			ratioScreen = 1.0f / (float)Math.sqrt((double)2.0f); // halve the pixel count on large screens
		} else {
			ratioScreen = 1.0f;
		}
		return ratioScreen;
	}
	
}
