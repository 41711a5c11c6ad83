/*
 * Describes one bitmap load request: the cache set index, source url and path, list position and
 * media flags derived from the item type. The retriever reads the flags and path, and on success
 * stores the decoded bitmap in mCacheBmp.
 */
package com.htc.zero.modules.util;

import android.graphics.Bitmap;

import java.util.Locale;

public class CacheTask {

	public int mCacheSet = -1;
	public String mCacheKey = null;
	public Bitmap mCacheBmp = null;
	public String mFilePath = "";
	public String mUrl = "";
	public int mPosition = 0;
	public GalleryBitmapDrawable mBmpDrawable = null;
	public int mOrientation = 0;
	public String mItemType = null;
	public String mMimeType = null;
	public int mSourceType = 0;
	public int mQuality = 0;
	public boolean mLoadFromExif = false;
	public boolean mIsZoe = false;
	public boolean mIsVideo = false;
	public boolean mIsVideoLink = false;
	public boolean mIsOnlineMedia = false;

	public int mSourceWidth = -1;
	public int mSourceHeight = -1;

	public CacheTask(int cacheSetIndex, String url, String filePath, String mimeType, String itemType, int position) {
		mCacheSet = cacheSetIndex;

		mFilePath = filePath;
		mUrl = url;
		mMimeType = mimeType;
		mPosition = position;
		mItemType = itemType;
		// "video_link" sets both mIsVideoLink and mIsVideo. A null item type leaves every flag
		// false.
		if (mItemType != null) {
			mIsVideoLink = "video_link".equals(mItemType);
			mIsVideo = "video".equals(mItemType) || mIsVideoLink;
			mIsZoe = "zoe".equals(mItemType);
		}

		// A zoe item counts as video only if ".mp4" appears in its mime type or, when that is
		// null, in its path. For example, path "/d/x.MP4" lowercases to a match and gives true.
		if (mIsZoe) {
			if (mMimeType != null) {
				mIsVideo = mMimeType.toLowerCase(Locale.US).contains(".mp4");
			} else if (mFilePath != null) {
				mIsVideo = mFilePath.toLowerCase(Locale.US).contains(".mp4");
			}
		}
	}

	public int getPosition() {
		return mPosition;
	}

	
}
