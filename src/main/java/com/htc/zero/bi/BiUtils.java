/*
 * Thin layer over BiLogger. init hands the project id and enable flag to BiLogger. sendBiData
 * turns a category, an optional page name and action, and a map of extra fields into one BiLogger
 * event, writes a readable copy to logcat, and sends it. The upload, cast and file helpers call it
 * with a fixed category, page and action. setUpOrigin sorts a launching Intent into an origin
 * label kept in a static field, which getOrigin returns until the next call.
 */
package com.htc.zero.bi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.htc.BiLogClient.BiLogger;

import java.util.HashMap;
import java.util.Map;

public class BiUtils {
	private static Context mContext;

	public static void init(Context context, int projectId, boolean BI_enable) {
		mContext = context;
		Log.d("zoeBiLog", String.format("init(%s, %s, %s)", context, projectId, BI_enable));
		BiLogger.init(context, projectId, BI_enable);
	}

	/**
	 * Logging stays off after a declined usage agreement, kept where the BI upload gate reads it.
	 */
	public static void init(Context context, int projectId) {
		// A missing key reads as true, so logging starts enabled until a refusal is stored.
		init(context, projectId, context.getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE)
				.getBoolean("default_user_agreement", true));
	}

	@Deprecated
	public static void sendBiData(String category, String pageName) {
	}

	/**
	 * An event with data only, e.g. "upload_process".
	 */
	public static void sendBiData(String category, Map<String, Object> data) {
		sendBiData(category, null, null, data);
	}

	public static void sendBiData(String category, String pageName, String action) {
		sendBiData(category, pageName, action, null);
	}

	public static void sendBiData(String category, String pageName, String action,
			Map<String, Object> data) {
		// A null or empty category drops the event before any BiLogger is made.
		if (TextUtils.isEmpty(category)) {
			Log.d("zoeBiLog", "sendBiData, no category!!!");
			return;
		}

		// The summary is for logcat only; sendUploadFailLog("server", "timeout") logs "sendBiData,
		// category = upload, pagename = share, action = fail" followed by the map fields in
		// HashMap order, which is not fixed.
		String log = String.format("sendBiData, category = %s", category);
		BiLogger biLogger = BiLogger.log(category);

		if (!TextUtils.isEmpty(pageName)) {
			biLogger.addData("pagename", pageName);
			log = String.format("%s, %s = %s", log, "pagename", pageName);
		}

		if (!TextUtils.isEmpty(action)) {
			biLogger.addData("action", action);
			log = String.format("%s, %s = %s", log, "action", action);
		}

		if (data != null) {
			for (Map.Entry<String, Object> kp : data.entrySet()) {
				if (kp == null) {
					Log.e("zoeBiLog", String.format("KeyPair is null, %s", kp));
					continue;
				}
				// Null values are skipped, so the null share_id that sendUploadFailLog puts when
				// there is no id never reaches BiLogger.
				if (kp.getValue() == null) {
					Log.d("zoeBiLog", String.format("%s has no value, skip", kp.getKey()));
					continue;
				}
				log = String.format("%s, %s = %s", log, kp.getKey(), kp.getValue());

				// For this key a NumberFormatException from addData is printed and the loop goes
				// on, so the event is still sent.
				if (kp.getKey().equalsIgnoreCase("played_duration")) {
					try {
						biLogger.addData(kp.getKey(), kp.getValue());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					biLogger.addData(kp.getKey(), kp.getValue());
				}
			}
		}

		Log.d("zoeBiLog", log);
		biLogger.send();
	}

	private static String origin = null;

	public static void setUpOrigin(Intent intent) {
		// The intent must not be null. origin is cleared first, so a BI_NO_NEED_ORIGIN intent, or
		// one matching no rule, leaves getOrigin returning null.
		origin = null;

		String action = intent.getAction();
		boolean isNoNeedBiData = intent.getBooleanExtra("BI_NO_NEED_ORIGIN", false);
		boolean isRECameraPicker = intent.getBooleanExtra("BI_RECamera_Picker", false);
		boolean isGalleryShare = intent.getBooleanExtra("BI_Gallery_Share", false);
		boolean isFromOOBE = intent.getBooleanExtra("oobe", false);
		int blinkFeed = intent.getIntExtra("collection_type_prism", -1);
		boolean containBundleCollection = intent.getBundleExtra("key_bundle_collection") != null;
		boolean containCollectionData = intent.getParcelableExtra("collection_data") != null;

		if (isNoNeedBiData) {
			Log.d("zoeORIGIN", "no need origin");
			return;
		}

		Log.d("zoeORIGIN", String.format("intent = %s, action = %s", intent, action));

		Log.d("zoeORIGIN", String
				.format("isRecameraPicker = %b, isGalleryShare = %b, blinkFeed = %d, isFromOOBE = %b",
						isRECameraPicker, isGalleryShare, blinkFeed, isFromOOBE));

		Log.d("zoeORIGIN", String.format("hasBundleCollection = %b, hasCollectionData = %b",
				containBundleCollection, containCollectionData));

		// Rules are tried in order and the first match wins: an ACTION_MAIN intent that also has
		// BI_Gallery_Share set gives "Zoe", not "Gallery_Share".
		if (Intent.ACTION_MAIN.equals(action) || isFromOOBE) {
			origin = "Zoe";
		} else if ("com.htc.videohighlight.intent.action.EDIT_FROM_GC".equals(action)) {
			origin = isRECameraPicker ? "RECamera_Picker" : "RECamera_Direct";
		} else if (isGalleryShare) {
			origin = "Gallery_Share";
		} else if (blinkFeed != -1) {
			origin = "Blinkfeed";
		} else if (containBundleCollection || containCollectionData){
			origin = "Gallery_Preview";
		}

		Log.d("zoeORIGIN", "origin = " + origin);
	}

	public static String getOrigin() {
		return origin;
	}

	/**
	 * Reports a failed upload: where it failed ("server", ...) and why, with the share id when
	 * there is one.
	 */
	public static void sendUploadFailLog(String failPoint, String reason) {
		sendUploadFailLog(failPoint, reason, null);
	}

	public static void sendUploadFailLog(String failPoint, String reason, String shareId) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("fail_point", failPoint);
		data.put("reason", reason);
		data.put("share_id", shareId);
		sendBiData("upload", "share", "fail", data);
	}

	/**
	 * A video starts playing on a cast device.
	 */
	public static void sendCastLog() {
		sendBiData("cast", "chromecast", "play");
	}

	/**
	 * Reports that posting the file at this path failed.
	 */
	public static void updatePreferencePostFail(String localPath) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("path", localPath);
		sendBiData("upload", "file", "fail", data);
	}
}
