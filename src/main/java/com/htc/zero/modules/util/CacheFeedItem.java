package com.htc.zero.modules.util;

import android.os.Bundle;

/**
 * DownloadTask reads only the URL, path and item type. putTask skips items whose URL is empty.
 */
public class CacheFeedItem {
	private String mUrl = null;
	private String mLocalPath = null;
	private String mItemType = null;
	private String mMimeType = null;
	private String mShareId = null;
	private String mCollaborateId = null;
	private String mPageName = null;
	private int mFeedType = 0;
	private String mThemeID = null;
	private Bundle mVHBundle = null;


	public String getUrl() {
		return mUrl;
	}

	public void setPath(String str) {
		mLocalPath = str;
	}

	public String getPath() {
		return mLocalPath;
	}

	public void setItemType(String str) {
		mItemType = str;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getMimeType() {
		return mMimeType;
	}


}
