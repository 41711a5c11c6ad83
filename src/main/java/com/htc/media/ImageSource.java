/*
 * Presents a single still image as a timed media source: start() decodes the image file, either on
 * the calling thread or on a new thread, and publishes its size and EXIF rotation in the shared
 * MediaFormat. It notifies the prepare listener once. read() reports the frame as Decoded while a
 * bitmap is held, Repeated after it has been drawn, and EOS once pts reaches the duration.
 * outputToTarget() draws the bitmap, fitted to the surface height, and then recycles it, so each
 * decode is drawn at most once. stop() drops the bitmap, notifies the release listener and
 * releases the target Surface, so the source owns that Surface.
 */
package com.htc.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.htc.lib1.panoviewer.DataRetriever;
import com.htc.media.buffer.MediaBuffer;
import com.htc.media.interfaces.IMediaSource;
import com.htc.media.internal.BMPLoader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ImageSource implements IMediaSource {
	private static final String TAG = "ImageSource";
	/** the default max allowed a single dimension. */
	static int MAX_BITMAP_WIDTH = 1920;
	/**
	 * Static, so the 960x540 fallback set in prepareGeneralImageSource applies to every instance
	 * created afterwards.
	 */
	static int MAX_BITMAP_HEIGHT = 1080;
	private Surface mSurface = null;
	/**
	 * Length of the still in pts units; read() flags EOS once pts reaches it.
	 */
	private long mDuration = 0l;
	String mImageSource = null;
	private com.htc.media.interfaces.SeekListener mSeekListener = null;
	// set while the source is started; otherwise the decoded bitmap is dropped after preparing.
	private boolean mStated = false;
	com.htc.media.interfaces.PrepareListener mPrepareListener = null;
	private com.htc.media.interfaces.ReleaseListener mReleaseListener = null;
	/**
	 * Latched on the first successful decode so onPrepared fires only once per instance, even if
	 * start() runs the decode again.
	 */
	private boolean mPrepared = false;
	private Thread mPrepareThread = null;
	
	private Bitmap mBitmap = null;
	private  final MediaFormat mMediaFormat = new MediaFormat();
	
	/**
	 * Used when the retriever reports a panorama; the thumbnail is decoded within the static size
	 * limits, and a null result or an exception becomes onPrepareError.
	 */
	final void preparePanaormaSource() {
		try {
			mBitmap = mPanoDataRetriever.decodeThumbnail(MAX_BITMAP_WIDTH, MAX_BITMAP_HEIGHT, 16, 2, false, null);
		} catch (Exception e) {
			Log.e(TAG,"failed to decode Pana image");
		}
		if(mBitmap == null) {
			if(mPrepareListener != null) {
				mPrepareListener.onPrepareError(new Exception("Failed to decode image"));
			}
			return;
		}
		updateRotationInfo();
		mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, mBitmap.getWidth());
		mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, mBitmap.getHeight());
		if(mPrepareListener != null && mPrepared == false) {
			Log.i(TAG,"\tperformance end prepare image source (pano) for " + mImageSource+" "+hashCode() );
			mPrepareListener.onPrepared(0);
			mPrepared =true;
		}
		// If stop() cleared mStated while decoding, the size and prepared state are kept but the
		// bitmap is freed.
		if(!mStated && mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	// to prepare a bitmap for a input provide by user.
	final void prepareGeneralImageSource() {
		BitmapFactory.Options options = null;
		
		try {
			options = new BitmapFactory.Options();
			try {
				// Reflection sets this field only where Options has it; if the field is missing or
				// inaccessible, the limits drop to 960x540 before decodeBounds reads them.
				options.getClass().getField("inNativeAlloc").setBoolean(options, true);
			} catch(IllegalAccessException e) {
				e.printStackTrace();
				MAX_BITMAP_WIDTH = 960;
				MAX_BITMAP_HEIGHT = 540;				
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				MAX_BITMAP_WIDTH = 960;
				MAX_BITMAP_HEIGHT = 540;		
			}
			decodeBounds(options);			
			options.inJustDecodeBounds = false;
			// Rotation is read from EXIF rather than applied, so the reported width and height are
			// those of the stored pixels.
			updateRotationInfo();
			mBitmap = BitmapFactory.decodeFile(mImageSource, options);
			if (mBitmap == null) {
				if (mPrepareListener != null) {
					mPrepareListener.onPrepareError(new Exception("Failed to decode image"));
				}
				return;
			}
			mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, mBitmap.getWidth());
			mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, mBitmap.getHeight());
			if (mPrepareListener != null && mPrepared == false) {
				Log.i(TAG,"\tperformance end prepare image source for " + mImageSource+" "+hashCode() );
				mPrepareListener.onPrepared(0);
				mPrepared = true;
			}
			if(!mStated && mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	
	// Decodes the image source, as a panorama when the retriever reports one.
	final private Runnable mDecodeProc = new Runnable() {
		@Override
		public void run() {
			try {
				Log.i(TAG,"performance start prepare image source for " + mImageSource+" "+ImageSource.this.hashCode() );
				// Without a retriever, every image takes the BitmapFactory path.
				if (mPanoDataRetriever == null) {
					prepareGeneralImageSource();
				} else {
					try {
						mPanoDataRetriever.setDataSource(mImageSource);
					} catch (UnsatisfiedLinkError e) {
						Log.e(TAG,"error performance "+e.getLocalizedMessage());
						prepareGeneralImageSource();
						return;
					}
					boolean isPanaoramaPlus = mPanoDataRetriever.extractMetaDataAsBoolean("ISPANORAMA");
					Log.i(TAG,"isPanaoramaPlus: "+isPanaoramaPlus+" "+ImageSource.this.hashCode());
					if(isPanaoramaPlus) {
						preparePanaormaSource();
					} else {
						prepareGeneralImageSource();
					}
				} 
			} catch(NullPointerException e) {
				Log.e(TAG, "Failed to decode image "+e.getLocalizedMessage());
				e.printStackTrace();
				if(mPrepareListener != null) {
					mPrepareListener.onPrepareError(new Exception("Failed to decode image"));
				}
			}	
		}
	};
	
	DataRetriever mPanoDataRetriever = null;
	
	ImageSource(String source, long duration, Surface target) {
		mSurface  = target;
		mDuration = duration;
		mImageSource = source;
		// Width and height stay 0 until a decode succeeds.
		mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, 0);
		mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, 0);
	}

	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
//	Reads the BMP header of the image source.
	private BMPLoader.BitmapHeader getBitmapHeader() {
		BMPLoader.BitmapHeader header = null;
		BMPLoader loader = new BMPLoader();
		BufferedInputStream bis = null;
		try {

			bis = new BufferedInputStream(new FileInputStream(mImageSource));

			// Returns null on any read or parse failure, which makes decodeBounds fall back to a
			// bounds-only BitmapFactory decode.
			header = loader.getBMPImageHeader(bis);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
		return header;
	}	
	
	/** get the orientation and fill the rotation information into meida format */
	private void updateRotationInfo() {
		if (mMediaFormat != null) {
			try {
				ExifInterface exif = new ExifInterface(mImageSource);
				// Orientation 0 (missing tag) and the two plain flips fall through the switch with
				// degree 0; transpose and transverse count as 90 and 270.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				mMediaFormat.setInteger("ExifOrientation", orientation);
				int degree = 0;
				switch (orientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						degree = 0;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
					case ExifInterface.ORIENTATION_TRANSPOSE:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
					case ExifInterface.ORIENTATION_TRANSVERSE:
						degree = 270;
						break;
				}
				mMediaFormat.setInteger("Rotation", degree);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void decodeBounds(BitmapFactory.Options options) {
		// trying to decode image for get bounds only
		options.inJustDecodeBounds = true;
		BMPLoader.BitmapHeader header = null;

		if(mImageSource.toLowerCase(Locale.getDefault()).endsWith(".bmp")) {

			header = getBitmapHeader();
		}
		if (header != null) {
			options.outWidth = header.mWidth;
			// A BMP height is negative for top-down row order, so its magnitude is taken.
			options.outHeight = Math.abs(header.mHeight);
		} else {
			BitmapFactory.decodeFile(mImageSource, options);
		}

		// downsample images larger than the allowed dimension
		if (options.outWidth > MAX_BITMAP_WIDTH || options.outHeight > MAX_BITMAP_WIDTH) {
			// The larger side is divided by MAX_BITMAP_WIDTH for both checks; e.g. 4000x3000 with
			// 1920 gives ceil(2.08) = 3.
			options.inSampleSize = (int) Math.ceil((float) Math.max(options.outWidth, options.outHeight) / (float) (MAX_BITMAP_WIDTH));
		}
	}
	
	
	public static IMediaSource create(String source, long duration, Surface target) {
		return new ImageSource(source, duration, target);
	}
	
	@Override
	public void setReleaseListener(com.htc.media.interfaces.ReleaseListener l) {
		mReleaseListener = l;
	}
	
	@Override
	public void setSeekListener(com.htc.media.interfaces.SeekListener l) {
		mSeekListener = l;
	}

	@Override
	public void setSeekTimeout(long timeoutUs) {
		
	}

	
	@Override
	public int start(boolean async, long startPts) {
		return start(async);
	}

	@Override
	public int start(boolean async) {
		// The thread is always created, but when async is true the decode runs on the calling
		// thread and the thread is never started.
		mPrepareThread = new Thread(mDecodeProc,"ImageDecode");
		mPrepareThread.setPriority(Thread.MAX_PRIORITY);
		// Set before decoding so the prepare methods keep the bitmap for outputToTarget.
		mStated = true;
		if(async) {
			mDecodeProc.run();
		} else {
			mPrepareThread.start();
		}
		return mPrepareThread == null ? 3 : 0;
	}

	@Override
	public int stop(boolean flush) {
		mStated = false;
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if(mReleaseListener != null) {
			mReleaseListener.onRelease();
		}
		if(mSurface != null) {
			mSurface.release();
		}
		return 0;
	}

	@Override
	public boolean seek(long timePts, int option) {
		// A still image has nothing to reposition, so a started source reports completion at once
		// for the requested pts.
		if(!mStated) return false;
		if(mSeekListener != null) {
			mSeekListener.onSeekComplete(timePts);
		}
		return true;
	}

	@Override
	public int read(MediaBuffer buffer) {
		// Without a pts there is no frame to report; 3 is the same code read(buffer, pts) gives
		// before start.
		return 3;
	}
	
	@Override
	public int read(MediaBuffer buffer, long pts) {
		if(!mStated) return 3;
		buffer.setSourceComponent(this);
		buffer.pts = pts;
		// Example: duration 3000000 and pts 3000000 gives EOS, while pts 2999999 gives Decoded,
		// Repeated or Not_Ready depending on the bitmap and the prepared flag.
		if (pts >= mDuration) {			
			buffer.EOS = true;
			buffer.bufferState = IMediaSource.BufferState.Repeated;
		} else if(mBitmap != null) {				
			buffer.bufferState = IMediaSource.BufferState.Decoded;
			buffer.size =  mBitmap.getByteCount();
		} else {		
			// After outputToTarget recycles the bitmap, a prepared source keeps answering
			// Repeated, so the last drawn frame stays on screen.
			if(mPrepared) {
				buffer.bufferState = IMediaSource.BufferState.Repeated;
			} else {
				buffer.bufferState = IMediaSource.BufferState.Not_Ready;
			}			
		}
		return 0;
	}

	@Override
	public void enableFrameAccuracySeek(boolean enable) {
	}

	@Override
	public void outputToTarget() {
		if(mBitmap != null) {
			try {
				Canvas canvas = mSurface.lockCanvas(null);
				Rect dstRect = canvas.getClipBounds();				
				Bitmap bitmap = mBitmap;
				final Rect srcRect = new Rect();
				srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawBitmap(bitmap, null, getDrawRect(srcRect, dstRect), null);
				mSurface.unlockCanvasAndPost(canvas);
				// The bitmap is freed right after posting; a second draw needs another start().
				bitmap.recycle();
				mBitmap = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Surface.OutOfResourcesException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public MediaFormat getFormat() {
		return mMediaFormat;
	}

	@Override
	public void setPerpareListener(com.htc.media.interfaces.PrepareListener l) {
		mPrepareListener = l;
	}

	@Override
	public long getDuration() {
		return mDuration;
	}

	private Rect getDrawRect(final Rect srcRect,final  Rect dstRect) {
		final float srcSize = (float) srcRect.width() / srcRect.height();
		final float dstSize ;
		dstSize = (float) dstRect.width() / dstRect.height();
		
		
		// rescale horizontally when the aspect ratios differ
		if (!(Math.abs(srcSize - dstSize) <= 0.1)) {
			int oldWidth = dstRect.width();
			float factor = (float) dstRect.height() / (float) srcRect.height();
			int newWidth = (int) ((float) srcRect.width() * factor);
			// The height always fills the target, and the width is centred; e.g. a 1920x1080
			// source on a 1080x1080 rect gives factor 1, left -420 and right 1500, cropping the
			// sides.
			dstRect.left = (oldWidth - newWidth) / 2;
			dstRect.right = dstRect.left + newWidth;
		}

		return dstRect;
	}

}
