package com.htc.zero.modules.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class CacheBitmapRetriever extends TaskWorker<CacheTask> {

	protected WeakReference<Context> mRefContext = null;

	protected CacheBitmapRetriever() {

	}

	public CacheBitmapRetriever(Context context, CacheTask task, TaskCallback<CacheTask> cb) {
		super(cb);
		mTask = task;
		mRefContext = new WeakReference<Context>(context);
	}
	
	@Override
	protected void onPostProcessInBackground() {
		// Do nothing.
		if( mResult == 0 ) {
			
		} else if( isCancelled() ) {
			// TODO: Error/Exception case 
		} else if( 0 == 0 ) {
			// TODO: Check memory consumed here
		}
	}

	// Result codes: 0 success, 1 cancelled, 2 failed, 3 file not found.
	@Override
	protected int runTaskInBackground() {
		// Starts as cancelled, so a task cancelled before any work begins returns 1.
		int result = 1;
		if (!isCancelled()) {
			Bitmap bmp = null;
			MediaCacheManager.CacheSetInfo info = MediaCacheManager.getCacheSetInfo(mTask.mCacheSet);
			if (info == null) {
				result = 2;
			} else {
				if (!isCancelled() && 0 == 0) {
					//The file must exist, or mTask.mFilePath must start with "content".
					//If so, we can decode the file to bitmap.
					//Else, mark the file as not found.
					if(!checkFileExist(mTask.mFilePath) && !isContentUriFormat()) {
						fileNotFound();
						Log.d("CacheBitmapRetriever", "[HtcZero][CacheBitmapRetriever][runTaskInBackground] file not found -> index: " + mTask.mPosition + ", path: " + mTask.mFilePath);
					} else {
						bmp = decodeFromSource(info);
					}
				}
				// Cancellation is checked before the not-found flag, so a cancelled task reports 1
				// even if its file was missing.
				if (isCancelled()) {
					result = 1;
				} else if (isFileNotFound()) {
					result = 3;
				} else if (isInvalidBitmap(bmp)) {
					result = 2;
				} else {
					mTask.mCacheBmp = bmp;
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * This base version returns null; subclasses supply the decoding.
	 */
	protected Bitmap decodeFromSource(MediaCacheManager.CacheSetInfo info) {
		return null;
	}

	@Override
	public String getTaskID() {
		// Joins the cache set number with the path; e.g. set 2 and "/a.jpg" give "2/a.jpg".
		return (mTask == null) ? null : mTask.mCacheSet + mTask.mFilePath;
	}
	
	//videos, video links and zoe items are never treated as content uri
	protected boolean isContentUriFormat() {
		if (mTask == null) {
			Log.d("CacheBitmapRetriever", "isContentUriFormat: mTask is null");
			return false;
		}

		if (mTask.mIsVideo || mTask.mIsVideoLink || mTask.mIsZoe) {
			Log.d("CacheBitmapRetriever", "isContentUriFormat: mTask.mIsVideo = " + mTask.mIsVideo + ", mTask.mIsVideoLink = " + mTask.mIsVideoLink + ", mTask.mIsZoe = " + mTask.mIsZoe);
			return false;
		}

		// Only the "content" prefix is tested, so any path beginning with that word counts.
		if (mTask.mFilePath != null && mTask.mFilePath.startsWith("content")) {
			Log.d("CacheBitmapRetriever", "isContentUriFormat: the path is content uri format");
			return true;
		} else {
			return false;
		}

	}

	/**
	 * null or empty paths count as missing.
	 */
	private boolean checkFileExist(String file) {
		if (TextUtils.isEmpty(file)) {
			return false;
		}
		return (new File(file)).exists();
	}

}
