package com.htc.media.aggregator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.htc.assetsloader.AssetsLoader;
import com.htc.media.aggregator.feed.Item;
import com.htc.zeroediting.R;
import com.htc.zeroediting.util.MediaItemUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class MediaAggregatorUtils {
	protected static final Logger LOG = Logger.getLogger(MediaAggregatorUtils.class.getName());
	
	public static final Point MAX_THUMBNAIL_SIZE = new Point(210, 285);
	public static final Point MAX_CONTENT_IMAGE_SIZE = new Point(1280, 720);
	public static final Bitmap.Config DEFAULT_IMAGE_FORMAT = Bitmap.Config.RGB_565;
	/**
	 * Aspect ratios closer than this count as equal. For example, 1366x768 (1.7786) against
	 * 1280x720 (1.7778) differ by 0.0008, so no crop is done.
	 */
	public static final double IMAGE_EPSILON = 0.008;
	
	public static String getDefaultEncoding() {
		return "UTF-8";
	}
			
	/**
	 * Every line, including the last, is followed by '\n', so CRLF endings come out as '\n'.
	 * Closing the BufferedReader also closes the reader passed in.
	 */
	public static void readTextStream(InputStreamReader reader, StringBuilder sb) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(reader);
			for (String line = ""; (line = br.readLine()) != null;) {
				sb.append(line).append('\n');
	        }
		} finally {
			if (br != null) br.close();
		}
	}
		
	/**
	 * The input bitmap is always recycled, so the caller must use only the returned one.
	 */
	public static Bitmap rotateImage(Bitmap bitmap, float rotate) {
		Bitmap rotatedImage = null;		
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		
		rotatedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		
		return rotatedImage;
	}
	
	/**
	 * Returns the bitmap itself, possibly rotated, when it already matches; callers cannot assume
	 * a new object. With a non-zero rotate, the input is recycled by rotateImage whatever
	 * recycleInput says.
	 */
	public static Bitmap cropImageToTargetSize(Bitmap bitmap, PointF copySize, float rotate, boolean recycleInput, boolean mustFitSize) {
		Bitmap cropedImage = null;

		Bitmap.Config format = bitmap.getConfig();
		
		double copyFactor = copySize.x / copySize.y;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		if (rotate != .0f) {
			bitmap = MediaAggregatorUtils.rotateImage(bitmap, rotate);
		}
		double imageFactor = (double)bitmap.getWidth() / bitmap.getHeight();
						
		// A crop happens when the aspect ratios differ, or when mustFitSize asks for exact pixel
		// dimensions.
		if ((Math.abs(imageFactor - copyFactor) > IMAGE_EPSILON) || (mustFitSize && ((bitmap.getWidth() != copySize.x) ||
				(bitmap.getHeight() != copySize.y)))) {
			
			RectF tartgetRect = MediaAggregatorUtils.getCropRectangle(bitmap, copySize, false);
			// getConfig() may return null for some bitmaps, and createBitmap needs a config.
			if (null == format) {
				format = DEFAULT_IMAGE_FORMAT;
			}
			
			if (mustFitSize) {
				// Ceil makes a fractional size such as 210.3 give 211 pixels rather than one
				// short.
				cropedImage = Bitmap.createBitmap((int)Math.ceil(copySize.x), (int)Math.ceil(copySize.y), format);
				Canvas canvas = new Canvas(cropedImage);
				canvas.drawBitmap(bitmap, new Rect(Math.round(tartgetRect.left), 
						Math.round(tartgetRect.top), 
						Math.round(tartgetRect.right), 
						Math.round(tartgetRect.bottom)), 
						new RectF(0, 0, copySize.x, copySize.y),
						paint);
				
			} else {
				cropedImage = Bitmap.createBitmap((int)Math.ceil(tartgetRect.right - tartgetRect.left),
						(int)Math.ceil(tartgetRect.bottom - tartgetRect.top),
						format);
				
				Canvas canvas = new Canvas(cropedImage);
				canvas.drawBitmap(bitmap, -tartgetRect.left, -tartgetRect.top, paint);
			}
			
			if (recycleInput) {
				bitmap.recycle();
			}
			bitmap = cropedImage;
		} else {
			cropedImage = bitmap;
		}
		return bitmap;
	}
	
	/**
	 * Get the centered rectangle inside target that has the aspect ratio of copySize
	 * @param target the size of the source
	 * @param copySize the size whose aspect ratio is cropped
	 * @param enlarge when set and the scale is not below 1, target is shrunk by the scale
	 *        and the rectangle keeps the full copySize
	 */
	public static RectF getCropRectangle(PointF target, PointF copySize, boolean enlarge) {
		RectF rectF = new RectF();
		
		// Picks the largest scale at which copySize fits inside target. For example, target
		// 1000x500 and copy 210x285 give a scale first of 4.76, then 500/285 = 1.754 because the
		// height overflows. The result is a 368.4x500 rectangle at x 315.8.
		float scale = target.x / copySize.x;
		if (copySize.y * scale > target.y) {
			scale = target.y / copySize.y;
		}
		
		float xOffset, yOffset;
		float sourceWidth, sourceHeight;
		if (enlarge && !(scale < 1.0f)) {
			sourceWidth = copySize.x;
			sourceHeight = copySize.y;
			
			// Modifies the caller's PointF in place.
			target.x /= scale;
			target.y /= scale;
			
			xOffset = target.x * .5f - sourceWidth * .5f;
			yOffset = target.y * .5f - sourceHeight * .5f;
		} else {
			sourceWidth =  copySize.x * scale;
			sourceHeight = copySize.y * scale;
			
			xOffset = target.x * .5f - sourceWidth * .5f;
			yOffset = target.y * .5f - sourceHeight * .5f;
		}
		
		rectF.left = xOffset;
		rectF.top = yOffset;
		rectF.right = sourceWidth + rectF.left;
		rectF.bottom = sourceHeight + rectF.top;
		
		return rectF;
	}

	/**
	 * Get the centered rectangle inside the bitmap that has the aspect ratio of copySize
	 * @param bitmap the source
	 * @param copySize the size whose aspect ratio is cropped
	 */
	public static RectF getCropRectangle(Bitmap bitmap, PointF copySize, boolean enlarge) {
		PointF size = new PointF(bitmap.getWidth(), bitmap.getHeight());
		return getCropRectangle(size, copySize, enlarge);
	}
	
	/**
	 * Configure the decoding BitmapFactory.Options.
	 * @param srcFileSize the size of source file
	 * @param dstFileSize the minimum size of decoded bitmap
	 * @param options a @BitmapFactory.Options
	 */
	public static void applyImageDecoderOption(Point srcFileSize, Point dstFileSize, BitmapFactory.Options options) {
		// The larger ratio must exceed 1 for any subsampling. The decoded image stays near or
		// above dstFileSize in both axes.
		double sizeFactor = 1.0;
		
		double sw = (double)srcFileSize.y / dstFileSize.y;
		double sh = (double)srcFileSize.x / dstFileSize.x;
		
		// Takes the smaller of the two ratios. For example, a 4000x3000 source and a 1280x720
		// destination give 3.125 and 4.17, and round(3.125) = 3. The decoder may lower that to a
		// power of two.
		if (!(sw < sh)) sw = sh;
		if (sw > sizeFactor) {
			options.inSampleSize = (int)Math.round(sw);
			options.inPreferredConfig = DEFAULT_IMAGE_FORMAT;
		}
		
		options.inJustDecodeBounds = false;
		options.inPreferQualityOverSpeed = false;
		options.inPurgeable = true;
		options.inMutable = true;		
	}
	
	public static Bitmap loadFileImage(Point targetSize, File file) {
		Bitmap bitmap = null;
		Point sourceFileSize = new Point(-1, -1);
		//Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		
		sourceFileSize.x = options.outWidth;
		sourceFileSize.y = options.outHeight;
		MediaAggregatorUtils.applyImageDecoderOption(sourceFileSize, targetSize, options);
		
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		
		// Converts to RGB_565, halving memory to 2 bytes per pixel and dropping alpha. This only
		// happens while the default format is RGB_565.
		if ((null != bitmap) && 
				(bitmap.getConfig() == Bitmap.Config.ARGB_8888) &&
				(DEFAULT_IMAGE_FORMAT == Bitmap.Config.RGB_565)) {
			Bitmap src = bitmap;
			bitmap = src.copy(DEFAULT_IMAGE_FORMAT, true);
			src.recycle();
		}
		
		return bitmap;
	}
	
	public static Bitmap loadResourceImage(Point targetSize, Resources resources, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions, as in loadFileImage.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, id, options);
		applyImageDecoderOption(new Point(options.outWidth, options.outHeight), targetSize, options);
		return BitmapFactory.decodeResource(resources, id, options);
	}

	/**
	 * Decodes an image bundled with the classes, by its path in the class path; null when it is
	 * missing.
	 */
	public static Bitmap loadResourceImage(String path) throws IOException {
		InputStream in = MediaAggregatorUtils.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the stream into the file and closes the stream. A set canceled flag stops the copy
	 * and throws.
	 */
	public static void copyFile(InputStream in, File file, AtomicBoolean canceled) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				if (canceled != null && canceled.get()) {
					throw new IOException("Canceled: " + file);
				}
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	public static Point getImageSize(File file) {
		Point imageSize = new Point(-1, -1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		
		imageSize.x = options.outWidth;
		imageSize.y = options.outHeight;
		
		return imageSize;
	}
	
	/**
	 * Save the jsonobject into cache
	 * @param object
	 * @param cacheFile
	 */
	public static void saveCacheObject(JsonObject object, File cacheFile) {
		Gson gson = new Gson();
		File parent = cacheFile.getParentFile();		
		JsonWriter writer = null;
		try {
			parent.mkdirs();
			// Failures are logged and not rethrown, so callers cannot tell whether the file was
			// written.
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			writer = new JsonWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile), MediaAggregatorUtils.getDefaultEncoding())));
			gson.toJson(object, writer);
			writer.close();
		} catch (Throwable t) {
			LOG.log(Level.WARNING, null, t);
		}
	}
	
	/**
	 * Read the cached tag jsonobject
	 * @param cacheFile
	 * @return JsonObject the jsonobject from stream
	 */
	public static JsonObject readCacheObject(File cacheFile) {
		// Never returns null. A missing file, unparsable content or a top-level value that is not
		// an object all yield an empty JsonObject.
		JsonObject object = null;
		JsonParser parser = null;
		JsonReader reader = null;
		try {
			parser = new JsonParser(); 
			if (cacheFile.exists()) {
				reader = new JsonReader(new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile))));
				object = parser.parse(reader).getAsJsonObject();
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, null, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LOG.log(Level.WARNING, null, e);
				}
			}
		}
		
		if (null == object) {
			object = new JsonObject();
		}
		
		return object;
	}
	
	/**
	 * Indicate the type of image.
	 */
	public static class ImageIconDrawer {
		private static final float INDICATOR_RATIO = 0.221F;
		private Bitmap mPanoramaIcon;
		private Bitmap m3DMacroIcon;
		private Bitmap mVideoIcon;
		private Bitmap mBurstIcon;
		private Bitmap mZoeIcon;
		private Bitmap mSlowMotionIcon;
		private Bitmap mRaw;
		private static final Pattern BURST_SHOT_PATTERN = Pattern.compile("(.*IMAG\\d+_BURST)\\d+_COVER.*");
		
		public ImageIconDrawer(Resources res) {
			mVideoIcon = BitmapFactory.decodeResource(res, R.drawable.icon_indicator_video_l);
			mBurstIcon = BitmapFactory.decodeResource(res, R.drawable.icon_indicator_burst_shot_l);
			mZoeIcon = BitmapFactory.decodeResource(res, R.drawable.icon_indicator_zoe_l);			
			mPanoramaIcon = BitmapFactory.decodeResource(res, R.drawable.icon_indicator_panorama_plus_l);
			m3DMacroIcon = BitmapFactory.decodeResource(res, R.drawable.icon_indicator_3d_macro_l);
			mSlowMotionIcon = BitmapFactory.decodeResource(res, R.drawable.icon_indicator_slow_motion_l);
			mRaw = BitmapFactory.decodeResource(res, R.drawable.icon_indicator_raw_l);
		}
		public Bitmap drawIcon(Bitmap src, Item item,
				PointF reqSize, Point offsetFromButtonRight) {
			Bitmap orgBmp = src;
			// Only the first matching branch draws, so an item with several type bits gets just
			// one icon. Type bits take priority over the video MIME check and the file-name
			// patterns.
			if ((item.getHtcType() & 1L) != 0
					|| (item.getHtcType() & 2L) != 0) {
				// draw zoe icon
				orgBmp = MediaAggregatorUtils.drawTypeIndicatorIcon(orgBmp, item.getOrientation(), mZoeIcon,
						reqSize, INDICATOR_RATIO, offsetFromButtonRight,
						false, 1.0f); 
			} else if ((item.getHtcType() & 8L) != 0) {
				// draw panorama plus icon
				orgBmp = MediaAggregatorUtils.drawTypeIndicatorIcon(orgBmp, item.getOrientation(), mPanoramaIcon,
						reqSize, INDICATOR_RATIO, offsetFromButtonRight,
						false, 1.0f); 
			} else if ((item.getHtcType() & 0x40L) != 0) {
				// draw 3d macro icon
				orgBmp = MediaAggregatorUtils.drawTypeIndicatorIcon(orgBmp, item.getOrientation(), m3DMacroIcon,
						reqSize, INDICATOR_RATIO, offsetFromButtonRight,
						false, 1.0f); 
			} else if ((item.getHtcType() & 4L) != 0) {
				orgBmp = MediaAggregatorUtils.drawTypeIndicatorIcon(orgBmp, item.getOrientation(), mSlowMotionIcon,
						reqSize, INDICATOR_RATIO, offsetFromButtonRight,
						false, 1.0f); 
			} else if ((item.getHtcType() & 0x80000L) != 0) {
				orgBmp = MediaAggregatorUtils.drawTypeIndicatorIcon(orgBmp, item.getOrientation(), mRaw,
						reqSize, INDICATOR_RATIO, offsetFromButtonRight,
						false, 1.0f); 
			} else if (MediaItemUtils.isVideoMimeType(item.getMimeType())) {
				// draw video icon
				orgBmp = MediaAggregatorUtils.drawTypeIndicatorIcon(orgBmp, item.getOrientation(), mVideoIcon,
						reqSize, INDICATOR_RATIO, offsetFromButtonRight,
						false, 1.0f); 
			} else {
				// For example, a name like IMAG0012_BURST003_COVER.jpg matches the burst pattern.
				File coverImage = new File(item.getLink());
				//For burst shot and ZOE icons
				if (BURST_SHOT_PATTERN.matcher(coverImage.getName()).matches()) {
					orgBmp = MediaAggregatorUtils.drawTypeIndicatorIcon(orgBmp, item.getOrientation(), mBurstIcon,
							reqSize, INDICATOR_RATIO, offsetFromButtonRight,
							false, 1.0f); 
				} else if (AssetsLoader.ZOE_PATTERN.matcher(coverImage.getName()).matches() && 
						coverImage.getName().toString().toLowerCase(Locale.ENGLISH).contains("_shot")){
					orgBmp = MediaAggregatorUtils.drawTypeIndicatorIcon(orgBmp, item.getOrientation(), mZoeIcon,
							reqSize, INDICATOR_RATIO, offsetFromButtonRight,
							false, 1.0f); 
				} else {
					// No indicator, but the image is still rotated and cropped to reqSize, and src
					// recycled, so every branch returns a bitmap of the same size.
					orgBmp = MediaAggregatorUtils.cropImageToTargetSize(orgBmp, reqSize, item.getOrientation(), true, true);
				}
			}
			
			return orgBmp;
		}
	}
	
	/**
	 * Crop the source image to the target image with indicator displayed on the bottom left corner.
	 * @param src source bitmap object
	 * @param rotate rotate source image into target orientation
	 * @param indicator indicator to show on the target image's bottom left corner
	 * @param targetSize the size of target image
	 * @param indicatorFactor the indicator size factor, not applied
	 * @param indicatorOffset the indicator offset from the bottom left corner
	 * @param drawBorder Create a border to fit the indicator
	 * @param alpha indicator transparency
	 */
	public static Bitmap drawTypeIndicatorIcon(Bitmap src, float rotate, Bitmap indicator, 
			PointF targetSize, float indicatorFactor, Point indicatorOffset, boolean drawBorder, double alpha) {
		src = cropImageToTargetSize(src, targetSize, rotate, true, true);
		
		float indicatorWidth = indicator.getWidth();
		float indicatorHeight = indicator.getHeight();
		float left = 0;
		// Places the indicator flush with the bottom edge at its native size. For example, a 285
		// px high image and a 60 px indicator give top 225.
		float top = left + src.getHeight() - indicatorHeight;
		
		// Offsets are added as is, so a positive y moves the icon down past the bottom edge.
		left += indicatorOffset.x;
		top += indicatorOffset.y;
		
		RectF indicatorRect = new RectF(left, top, left + indicatorWidth, top + indicatorHeight);
		Paint paint = null;
		Canvas canvas = null;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		// Canvas needs a mutable bitmap, and the crop step may return its input unchanged.
		if (!src.isMutable()) {
			Bitmap dst = src.copy(src.getConfig(), true);
			src.recycle();
			src = dst;
			dst = null;
		}
		canvas = new Canvas(src);
		
		// Alpha 1.0 gives 255, fully opaque; 0.5 gives 128.
		paint.setAlpha((int)Math.round(255 * alpha));		
		if (drawBorder) {
			Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setColor(Color.GRAY);
			// Apply transparency to this border
			borderPaint.setAlpha((int)Math.round(191.25));
			borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2f);
            canvas.drawRect(indicatorRect, borderPaint);
		}

		canvas.drawBitmap(indicator, null, indicatorRect, paint);
		
		return src;
	}
	
	/**
	 * Crops the image to the target size and marks it with the icon of the provider it came from;
	 * without an icon it is only cropped.
	 */
	public static Bitmap drawProviderIcon(Bitmap src, Bitmap providerIcon, PointF targetSize,
			float iconFactor, boolean drawBorder, double alpha) {
		if (providerIcon == null) {
			return cropImageToTargetSize(src, targetSize, 0, true, true);
		}
		return drawTypeIndicatorIcon(src, 0, providerIcon, targetSize, iconFactor, new Point(0, 0), drawBorder, alpha);
	}

	public static Bitmap createTransparentImage(PointF targetSize) {
		// Sizes are rounded, not ceiled, here: 210.5 gives 211, 210.4 gives 210.
		Bitmap srcImage = Bitmap.createBitmap(Math.round(targetSize.x), Math.round(targetSize.y), Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(srcImage);
		canvas.drawColor(Color.TRANSPARENT);
		return srcImage;
	}	
}
