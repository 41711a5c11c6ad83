package com.htc.zero.modules.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable with bitmap release management.
 * The bitmap is only released when it is neither bound, held nor being processed.
 */
public class GalleryBitmapDrawable extends BitmapDrawable {
	
	/**
	 * Serializes only the recycle step; the three state flags are written without it.
	 */
	private Object mLocker = new Object();
	
	/** set true when this instance is binding to view */
	private boolean mBound = false;
	
	/** set true when this instance is held by a cache */
	private boolean mHeld = false;
	
	/** set true when this instance is being processed */
	private boolean mProcessing = false;
	
	private int mQuality = 0;
	private int mSourceWidth = -1;
	private int mSourceHeight = -1;
	
	private boolean mCorrupt = false;
	
	/** whether it is drm file */
	private boolean mDrm = false;
	private boolean mDrmStateSuccess = true;
	
	/** gif image source */
	private boolean mGifPlayable = false;
	
	public GalleryBitmapDrawable(Bitmap bitmap) {
		super((Resources)null, bitmap);
	}
	
	void setQuality(int quality) {
		mQuality = quality;
	}
	
	public int getQuality() {
		return mQuality;
	}
	
	/**
	 * Set source dimension from the file
	 * @param width
	 * @param height
	 */
	void setSourceDimention(int width, int height) {
		mSourceWidth = width;
		mSourceHeight = height;
	}
	
	/**
	 * Get source dimension width from the file
	 * @return the pixel width of the file.
	 */
	public int getSourceWidth() {
		// 0 or less counts as unset (initially -1), so the current bitmap width is cached instead.
		// A null bitmap stores 0, which is asked again next call.
		if (mSourceWidth > 0) {
			return mSourceWidth;
		}
		mSourceWidth = getBitmapWidth();
		return mSourceWidth;
	}
	
	/**
	 * Get source dimension height from the file
	 * @return the pixel height of the file.
	 */
	public int getSourceHeight() {
		if (mSourceHeight > 0) {
			return mSourceHeight;
		}
		mSourceHeight = getBitmapHeight();
		return mSourceHeight;
	}
	
	/**
	 * Get the required bitmap width for current drawable.
	 * This could be different to source dimension width.
	 * @return
	 */
	public int getBitmapWidth() {
		Bitmap bmp = getBitmap();
		return bmp != null ? bmp.getWidth() : 0;
	}
	
	/**
	 * Get the required bitmap height for current drawable.
	 * This could be different to source dimension height.
	 * @return
	 */
	public int getBitmapHeight() {
		Bitmap bmp = getBitmap();
		return bmp != null ? bmp.getHeight() : 0;
	}
	
	public boolean isRecycled() {
		Bitmap bmp = getBitmap();
		return (bmp != null && bmp.isRecycled());
	}
	
	@Override
	public void draw(Canvas canvas) {
		try {
			Bitmap bmp = getBitmap();
			// A recycled bitmap is skipped because drawing it throws. Exceptions are swallowed so
			// a recycle racing this check cannot break view drawing.
			if (null == bmp || false == bmp.isRecycled()) {
				super.draw(canvas);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * The bitmap is recycled once bound, held and processing are all false. Recycling is final;
	 * setting a flag true later does not restore it.
	 */
	public void setBound(boolean bound) {
		mBound = bound;
		if (!mBound && !mHeld && !mProcessing) {
			releaseBitmap();
		}
	}
	
	public void setHeld(boolean held) {
		mHeld = held;
		if (!mBound && !mHeld && !mProcessing) {
			releaseBitmap();
		}
	}
	
	public void setProcessing(boolean processing) {
		mProcessing = processing;
		if (!mBound && !mHeld && !mProcessing) {
			releaseBitmap();
		}
	}
	
	private void releaseBitmap() {
		// A corrupt drawable never recycles its bitmap.
		if (!mCorrupt) {
			synchronized (mLocker) {
				Bitmap bmp = getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}
	
	public void setCorrupt(boolean corrupted) {
		mCorrupt = corrupted;
	}
	
	public boolean isCorrupt() {
		return mCorrupt;
	}
}
