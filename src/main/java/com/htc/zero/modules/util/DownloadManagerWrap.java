/*
 * Tracks download tasks by url and forwards download and cancel requests to one MediaLoader shared
 * by all instances. MediaLoaderCreator keeps that loader as a reference-counted static: each
 * constructor calls instance and each release calls destroyInstance, and the loader is released
 * once the count reaches zero. Listeners are registered in a static SparseArray under ids from an
 * atomic counter, and that array is cleared along with the loader.
 */
package com.htc.zero.modules.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.htc.zero.download.MediaLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManagerWrap<M extends CacheFeedItem> {
	/**
	 * Keyed by the url passed to putTask. Every access synchronizes on the map itself.
	 */
	private HashMap<String, DownloadTask> mTaskQueue = null;
	private MediaLoader mLoader = null;

	public DownloadManagerWrap(Context context, Bundle extraInfo) {
		mLoader = MediaLoaderCreator.instance(context, extraInfo);
		mTaskQueue = new HashMap<String, DownloadTask>();
	}

	public void download(String url, int type, Bundle extraInfo) {
		Log.d(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][DownloadManagerWrap][download] type: " + type + ", url: " + url);

		// mLoader is null if loader creation failed or after release; the request is then dropped.
		if (mLoader != null) {
			mLoader.download(url, type, extraInfo);
		}
	}

	private void cancelDownload(DownloadTask task, Bundle extraInfo) {
		if (task != null) {
			String url = task.getUrl();
			if (mLoader != null) {
				mLoader.cancel(url, task.getDownloadType(), extraInfo);
			}
		}
	}

	/**
	 * Only tasks in state 1 get a loader cancel, but every task is set to state 3, including ones
	 * already in state 4. With true, each task's positions are cleared, so its getIndexes returns
	 * null.
	 */
	public void cancelAll(boolean isCanceledBySelPageCtrl) {
		synchronized (mTaskQueue) {
			//1. cancel the download task in mTaskQueue
			//2. And mark on the task's status as canceled.
			//3. It will clear all of downloadTask's indexes which set before, when isCanceledBySelPageCtrl is true.
			if (mTaskQueue.size() != 0) {

				for (Map.Entry<String, DownloadTask> entry : mTaskQueue.entrySet()) {
					DownloadTask task = entry.getValue();
					if (task != null) {
						// state 1: downloading
						if (1 == task.getState()) {
							cancelDownload(task, null);
						}
						// state 3: canceled
						task.setState(3);
						if (isCanceledBySelPageCtrl) {
							task.clearIndexes();
						}
					}
				}
			}
		}
	}

	/**
	 * Setting mLoader to null means repeated calls drop the shared reference only once.
	 */
	public void release() {
		if (mTaskQueue != null) {
			synchronized (mTaskQueue) {
				mTaskQueue.clear();
			}
		}

		if (mLoader != null) {
			MediaLoaderCreator.destroyInstance();
			mLoader = null;
		}
	}

	/**
	 * Returns null unless the item has a non-empty url. An existing task under the same key gets
	 * the position added, with duplicates ignored by setIndex. The item of a repeat call is not
	 * used.
	 */
	public DownloadTask putTask(String url, M item, int index) {
		if (item == null || TextUtils.isEmpty(item.getUrl())) {
			return null;
		}

		DownloadTask task = null;
		synchronized (mTaskQueue) {
			task = mTaskQueue.get(url);
			if (task != null) {
				task.setIndex(index);
			} else {
				task = new DownloadTask(index, item);
				mTaskQueue.put(url, task);
			}
		}

		return task;
	}

	public DownloadTask getTask(String url) {
		synchronized (mTaskQueue) {
			return mTaskQueue.get(url);
		}
	}
	
	/**
	 * The returned id is the key to pass to removeCallback.
	 */
	public int addCallback(MediaLoader.MediaLoadingListener cb){
		int taskId = MediaLoaderCreator.addCallBack(cb);
		Log.d(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][DownloadManagerWrap][addCallback] task ID: " + taskId + ", cb: " + (cb != null));
		return taskId;
	}
	
	public void removeCallback(int id){
		Log.d(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][DownloadManagerWrap][removeCallback] task ID: " + id);
		MediaLoaderCreator.removeCallBack(id);
	}

	public static class MediaLoaderCreator {
		private static MediaLoader mMediaLoader = null;
		/**
		 * Counts the instance calls not yet matched by destroyInstance.
		 */
		private static int mReferenceCount = 0;
		static SparseArray<MediaLoader.MediaLoadingListener> mCallbackList = new SparseArray<MediaLoader.MediaLoadingListener>();
		private static AtomicInteger mAtomicInteger = new AtomicInteger(1);
		
		private static MediaLoader.MediaLoadingListener mOnMediaLoadingListener = new MediaLoaderCallbackDispatcher();

		/**
		 * instance increments the count even when creating the loader throws and null is returned.
		 */
		public static MediaLoader instance(Context context, Bundle info) {
			if (mMediaLoader == null) {
				try {
					mMediaLoader = new MediaLoader(context);
					mMediaLoader.init(mOnMediaLoadingListener, info);
					Log.w(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][MediaLoaderCreator][instance]: new... ");
				} catch (Exception e) {
					mMediaLoader = null;
					Log.w(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][MediaLoaderCreator][instance]: Exception: " + e);
				}
			}
			mReferenceCount++;
			Log.d(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][MediaLoaderCreator][instance]: " + mReferenceCount);
			return mMediaLoader;
		}

		public static void destroyInstance() {
			mReferenceCount--;
			Log.d(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][MediaLoaderCreator][destroyInstance]: " + mReferenceCount);
			// Clamped at 0, so extra destroy calls cannot leave a negative count.
			if (mReferenceCount <= 0) {
				mReferenceCount = 0;
				if (mMediaLoader != null) {
					Log.w(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][MediaLoaderCreator][destroyInstance]: release...");
					try {
						mMediaLoader.release();
					} catch (Exception e) {
						Log.w(DownloadManagerWrap.class.getSimpleName(), "[HtcZero][MediaLoaderCreator][destroyInstance]: Exception: " + e);
					}
					mMediaLoader = null;
					synchronized (mCallbackList) {
						mCallbackList.clear();
					}
				}
			}
		}
		
		public static int addCallBack(MediaLoader.MediaLoadingListener cb){
			// Keys start at 1 and are never reused within the process.
			int key = mAtomicInteger.getAndIncrement();
			synchronized (mCallbackList) {
				mCallbackList.put(key, cb);
			}
			return key;
		}

		public static void removeCallBack(int key){
			synchronized (mCallbackList) {
				mCallbackList.remove(key);
			}
		}

	}
	
}
