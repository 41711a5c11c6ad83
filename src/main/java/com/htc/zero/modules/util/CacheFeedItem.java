/*
 * Carries either feed ids or media data into the download and cache code. The FeedItem constructor
 * copies the share, collaborate and project ids, the feed type, the SQL where string and the view
 * holder bundle. The MediaItem constructor copies url, local path, item type and mime type. A null
 * argument leaves every field null, and the feed type 0. DownloadManagerWrap.putTask rejects an
 * item whose url is empty, and DownloadTask reads its url, path and item type.
 */
package com.htc.zero.modules.util;

import android.os.Bundle;

public class CacheFeedItem {
	private String mUrl = null;
	private String mLocalPath = null;
	private String mItemType = null;
	private String mMimeType = null;
	private String mShareId = null;
	private String mCollaborateId = null;
	private String mPageName = null;
	/**
	 * 0 matches FeedItem.FEED_TYPE_SERVER.
	 */
	private int mFeedType = 0;
	private String mThemeID = null;
	private Bundle mVHBundle = null;
	private String mProjectID = null;
	private String mSQLWhere = null;


	public CacheFeedItem() {
	}

	/**
	 * The feed's ids and the data a player needs to play it (posting feeds by project).
	 */
	public CacheFeedItem(com.htc.zero.library.feed.FeedItem feed) {
		if (feed != null) {
			mShareId = feed.getShareID();
			mCollaborateId = feed.getCollaborateId();
			mFeedType = feed.getFeedType();
			mProjectID = feed.getProjectID();
			mSQLWhere = feed.getSQLWhere();
			// Stores the FeedItem's own Bundle object, not a copy, so a change made through either
			// holder shows in both.
			mVHBundle = feed.getVHBundle();
		}
	}

	public CacheFeedItem(com.htc.zero.library.collaborate.MediaItem item) {
		if (item != null) {
			mUrl = item.getUrl();
			mLocalPath = item.getPath();
			mItemType = item.getItemType();
			mMimeType = item.getMimeType();
		}
	}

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

	public void setUrl(String str) {
		mUrl = str;
	}

	public void setMimeType(String str) {
		mMimeType = str;
	}

	public String getShareId() {
		return mShareId;
	}

	public void setShareId(String str) {
		mShareId = str;
	}

	public String getCollaborateId() {
		return mCollaborateId;
	}

	public void setCollaborateId(String str) {
		mCollaborateId = str;
	}

	public String getPageName() {
		return mPageName;
	}

	public void setPageName(String str) {
		mPageName = str;
	}

	public int getFeedType() {
		return mFeedType;
	}

	public void setFeedType(int type) {
		mFeedType = type;
	}

	public String getThemeID() {
		return mThemeID;
	}

	public void setThemeID(String str) {
		mThemeID = str;
	}

	public Bundle getVHBundle() {
		return mVHBundle;
	}

	public void setVHBundle(Bundle bundle) {
		mVHBundle = bundle;
	}

	public String getProjectID() {
		return mProjectID;
	}

	public void setProjectID(String str) {
		mProjectID = str;
	}

	public String getSQLWhere() {
		return mSQLWhere;
	}

	public void setSQLWhere(String str) {
		mSQLWhere = str;
	}
}
