/*
 * Holds the pixel size and an integer importance score for one image in the playlist. The
 * constructor takes width and height from the feed item's size when both are positive. Otherwise
 * it decodes only the file's bounds and stores that size back on the feed item. It then copies the
 * feed item's highlight rank and scales it into the score. No code in this class sets the face
 * counts, so their getters return 0.
 */
package com.htc.zeroediting.playlist.common;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader.FeedItem;
import com.htc.zeroediting.util.ViewUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaSourceImageAttribute {

	protected static final Logger LOG = Logger.getLogger(MediaSourceImageAttribute.class.getName());
	private int mWidth;
	private int mHeight;
	private int mImportance;
	private int mFaceNum;
	private int mFaceSmileNum;
	private List<Rect> mFaceSmileRegions;
	private String mLink;
	private double mHighlightRank;
	private FeedItem mFeedItem;
	private static final String LOGTAG = "MediaSourceImageAttribute";
	
	MediaSourceImageAttribute(String link, FeedItem item) {
		mLink = link;
		mFeedItem = item;
		mWidth = 0;
		mHeight = 0;
		mHighlightRank = 0;
		// Must run before updateImportance, which scales the mHighlightRank this call sets.
		parseImageAttribute(mLink);
		updateImportance();
	}

	private void parseImageAttribute(String filename) {
		try {
			Log.d(LOGTAG, "[MMSU] -------------------- parseImageAttribute ----------------------------------------"); 
			Point size = mFeedItem.getSize();
			
			double t1 = ViewUtils.getSeconds();
			
			if(size.x > 0 && size.y > 0) {
				mWidth = size.x;
				mHeight = size.y;
				
			} else {
				// Only read the image bounds, not the pixels
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
				mWidth = options.outWidth;
				mHeight = options.outHeight;
				
				if(mFeedItem != null)
					mFeedItem.setSize(new Point(mWidth, mHeight));
			}
		
			
			double t2 = ViewUtils.getSeconds();
			LOG.log(Level.INFO, "Spend " + (t2-t1) + " to decode " + filename + "'s size.");
			mHighlightRank = mFeedItem.getHighlightRank();
			
		} catch (Throwable t) { 
			Log.d(LOGTAG, "[MMSU] Throwable t = " + t);
		}
	}

	private void updateImportance() {
		// Truncates toward zero: a rank of 0.375 gives 37, and any rank below 0.01 gives 0.
		mImportance = (int) (mHighlightRank*100);
	}

	public int getImportance() {
		return mImportance;
	}

	public int getFaceNum() {
		return mFaceNum;
	}

	public int getFaceSmileNum() {
		return mFaceSmileNum;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
