/*
 * Fans out media loader success and error events to every non-null listener registered in the
 * shared MediaLoaderCreator callback list. Each dispatch holds that list's lock for the whole
 * loop. Listeners therefore run under the lock, and registrations from other threads wait until
 * the dispatch ends.
 */
package com.htc.zero.modules.util;

import android.os.Bundle;

import com.htc.zero.download.MediaLoader;

final class MediaLoaderCallbackDispatcher implements MediaLoader.MediaLoadingListener {

	@Override
	public void onSuccess(String source, String destination, int type, Bundle optionInfo) {
		synchronized(DownloadManagerWrap.MediaLoaderCreator.mCallbackList){
			int count = DownloadManagerWrap.MediaLoaderCreator.mCallbackList.size();
			for(int i = 0; i < count; i++){
				MediaLoader.MediaLoadingListener callback = DownloadManagerWrap.MediaLoaderCreator.mCallbackList.valueAt(i);
				// Null slots in the list are skipped rather than ending the loop.
				if (callback == null) {
					continue;
				}
				callback.onSuccess(source, destination, type, optionInfo);
			}
		}
	}

	@Override
	public void onError(String source, int type, int errorID, Bundle optionInfo) {
		synchronized(DownloadManagerWrap.MediaLoaderCreator.mCallbackList){
			int count = DownloadManagerWrap.MediaLoaderCreator.mCallbackList.size();
			for(int i = 0; i < count; i++){
				MediaLoader.MediaLoadingListener callback = DownloadManagerWrap.MediaLoaderCreator.mCallbackList.valueAt(i);
				if (callback == null) {
					continue;
				}
				callback.onError(source, type, errorID, optionInfo);
			}
		}
	}
}
