/*
 * Queues a video download with the system DownloadManager, naming the file after the title or
 * share id. Each helper picks a random number at construction that appears in its log lines. A
 * lock shared by all instances makes the enqueue calls run one at a time.
 */
package com.htc.zero.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.htc.zero.app.AppValues;

import java.util.Random;

public class DownlaodZoeVideoHelper {

	private static final String TAG = "[" + AppValues.TAG + "][" + DownlaodZoeVideoHelper.class.getSimpleName() + "]";

	static class NoFreeSpaceException extends Exception {

	}

	private final static Object mLock = new Object();
	private int mNnotificationId = 0;

	public DownlaodZoeVideoHelper() {

		mNnotificationId = getNotifyNum();
	}

	/**
	 * Joins four random values from 0 to 98, so 7, 42, 0 and 15 give "742015"; the longest result,
	 * "98989898", still fits in an int.
	 */
	private int getNotifyNum() {
		Random rand = new Random();
		StringBuilder notifyNum = new StringBuilder("");
		notifyNum.append(rand.nextInt(99)).append(rand.nextInt(99))
				.append(rand.nextInt(99)).append(rand.nextInt(99));
		Log.d(TAG, "notifyNum:: " + notifyNum);
		return Integer.parseInt(notifyNum.toString());
	}
	/**
	 * Hands the video to the system download manager, which saves it to Downloads as
	 * "<title or share id>.mp4" and shows its progress and result as a notification.
	 */
	public void downloadZoeByDownloadManager(Activity activity, String videoUrl, String title, String shareId) {
		if (activity == null || TextUtils.isEmpty(videoUrl)) {
			Log.w(TAG, "downloadZoeByDownloadManager, nothing to download");
			return;
		}
		// Example: title "Trip" gives "Trip.mp4"; an empty title with share id "a1" gives
		// "a1.mp4".
		String name = (TextUtils.isEmpty(title) ? shareId : title) + ".mp4";
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
		request.setTitle(name);
		// Keeps the notification shown during the download and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
		// The lock is static, so enqueue calls from every helper instance run one at a time.
		synchronized (mLock) {
			long id = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			Log.d(TAG, "download " + mNnotificationId + " queued as " + id + ": " + name);
		}
	}
}
