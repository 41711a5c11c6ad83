package com.htc.zero.utils;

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
	 * Joins four values from 0 to 98. For example, 5, 42, 7, 98 gives 542798. At most 98989898,
	 * which fits an int, but the result is not unique.
	 */
	private int getNotifyNum() {
		Random rand = new Random();
		StringBuilder notifyNum = new StringBuilder("");
		notifyNum.append(rand.nextInt(99)).append(rand.nextInt(99))
				.append(rand.nextInt(99)).append(rand.nextInt(99));
		Log.d(TAG, "notifyNum:: " + notifyNum);
		return Integer.parseInt(notifyNum.toString());
	}
}
