/*
 * Records one download by url: its local path, source type, download type, state and the list
 * positions that show it. Video, zoe and video_link items get download type 101, and all others
 * 100. State starts at 0, or at 4 when a local path is already known. Positions are guarded by a
 * lock on their list.
 */
package com.htc.zero.modules.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class DownloadTask {
	private String mUrl = null;
	private String mFilePath = null;
	private String mSourceType = null;
	private int mDownloadType = -1;
	private int mState = -1;
	private ArrayList<Integer> mIndexer = null;

	public DownloadTask(int index, CacheFeedItem item) {
		mIndexer = new ArrayList<Integer>(3);
		mIndexer.add(index);
		mState = 0;

		if (item != null) {
			mUrl = item.getUrl();
			mFilePath = item.getPath();
			mSourceType = item.getItemType();
		}

		if ("video".equals(mSourceType) 
				|| "zoe".equals(mSourceType) 
				|| "video_link".equals(mSourceType)) {
			mDownloadType = 101;
		} else {
			mDownloadType = 100;
		}

		// a task with a local path is already available
		if (!TextUtils.isEmpty(mFilePath)) {
			mState = 4;
		}
	}

	public void setIndex(int index) {
		synchronized (mIndexer) {
			// A position already in the list is not added again.
			if (!mIndexer.contains(index)) {
				mIndexer.add(index);
			}
		}
	}
	
	public void clearIndexes() {
		synchronized (mIndexer) {
			mIndexer.clear();
		}
	}

	/**
	 * Returns a copy so callers can iterate without holding the lock. It returns null, not an
	 * empty list, when there are no positions.
	 */
	public ArrayList<Integer> getIndexes() {
		ArrayList<Integer> idList = null;
		synchronized (mIndexer) {
			int size = mIndexer.size();
			if (size > 0) {
				idList = new ArrayList<Integer>(size);
				idList.addAll(mIndexer);
			}
		}
		return idList;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setPath(String str) {
		mFilePath = str;
	}

	public String getPath() {
		return mFilePath;
	}

	public int getDownloadType() {
		return mDownloadType;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public String getItemType() {
		return mSourceType;
	}
}
