/*
 * Caches the comment count, like count and liked flag for each share id in the cls_data table.
 * Reads run on the caller's thread, with one query per id. Saves run later on AsyncTask's serial
 * executor, in the order they were requested; each row is updated when hasRecord finds it and
 * inserted otherwise. The single instance's monitor guards the reads and each hasRecord check, but
 * the background writes themselves run outside it.
 */
package com.htc.zero.logdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CountData;
import com.htc.zero.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommentLikeHelper {
	final static String TAG = "[" + AppValues.TAG + "][" + CommentLikeHelper.class.getSimpleName() + "]";
	CommentLikeDbHandler dbHandler;

	private static CommentLikeHelper sInstance = null;

	public static synchronized CommentLikeHelper getInstance(Context context) {
		if (context == null)
			throw new IllegalArgumentException("'context' is null.");

		if (sInstance == null)
			sInstance = new CommentLikeHelper(context.getApplicationContext());

		return sInstance;
	}

	private CommentLikeHelper(Context context) {
		dbHandler = new CommentLikeDbHandler(context.getApplicationContext());
	}

	/**
	 * Returns null for a null list. Ids with no row are absent from the map, and only the first
	 * matching row counts. For example, a row with comment_count 3, like_count 5 and has_liked 1
	 * becomes a CountData with counts 3 and 5 and liked true.
	 */
	public synchronized HashMap<String, CountData> getCommentLikeCountByShareId(List<String> shareIds) {
		Log.d(TAG, String.format("getCommentLikeCountByShareId(%s)", shareIds != null ? shareIds.size() : "null"));
		if (shareIds == null) {
			Log.d(TAG, "share id list is null");
			return null;
		}

		SQLiteDatabase db = dbHandler.getReadableDatabase();
		HashMap<String, CountData> records = new HashMap<String, CountData>();
		CountData data;

		Iterator<String> iterator = shareIds.iterator();
		String shareId, sql = "SELECT * FROM cls_data WHERE share_id=?";
		Cursor cursor = null;
		while (iterator.hasNext()) {
			shareId = iterator.next();

			cursor = db.rawQuery(sql, new String[] { String.valueOf(shareId) });

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();
				continue;
			}

			try {
				cursor.moveToFirst();
				int indexColumnCommentCount = cursor.getColumnIndex("comment_count");
				int indexColumnLikeCount = cursor.getColumnIndex("like_count");
				int indexColumnLikeBoolean = cursor.getColumnIndex("has_liked");
				int commentCount = cursor.getInt(indexColumnCommentCount);
				int likeCount = cursor.getInt(indexColumnLikeCount);
				// Only the value 1 means liked; 0 or any other number gives false.
				boolean likeStatus = cursor.getInt(indexColumnLikeBoolean) == 1 ? true : false;
				data = new CountData();
				data.setShareId(shareId);
				data.setCommentCount(commentCount);
				data.setLikeCount(likeCount);
				data.setLikeStatus(likeStatus);
				records.put(shareId, data);
			} catch (Exception e) {
				Log.e(TAG, String.format("db access error!"));
			}
			if (cursor != null)
				cursor.close();
		}

		return records;
	}

	/**
	 * True when at least one row has this share id. The background saves call it, and each call
	 * takes this helper's lock for that key.
	 */
	final synchronized boolean hasRecord(String shareId) {
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		boolean res = false;
		Cursor cursor = db.rawQuery("SELECT * FROM cls_data WHERE share_id=?",
				new String[] { String.valueOf(shareId) });

		if (cursor != null && cursor.getCount() != 0) {
			res = true;
		}
		if (cursor != null)
			cursor.close();
		return res;
	}

	public synchronized void saveCommentLikeCount(HashMap<String, CountData> records) {
		// The map is copied now, so changes the caller makes to the map after this call do not
		// reach the queued write.
		final HashMap<String, CountData> record = new HashMap<String, CountData>(records);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				SQLiteDatabase db = dbHandler.getWritableDatabase();
				ContentValues values = new ContentValues();
				CountData countData;
				String key;

				Set<String> set = record.keySet();
				for (Iterator<String> iter = set.iterator(); iter.hasNext();) {
					key = iter.next();
					countData = record.get(key);
					int commentCount = countData.getCommentCount();
					int likeCount = countData.getLikeCount();

					long dbaccess;
					String whereClause = "share_id=?";
					values.clear();
					values.put("share_id", key);
					// A negative count is left out of the row. With comment_count 4 and like_count
					// -1, an update sets only comment_count and keeps the stored like_count.
					if (commentCount > -1)
						values.put("comment_count", commentCount);
					if (likeCount > -1)
						values.put("like_count", likeCount);

					try {
						if (hasRecord(key)) {
							dbaccess = db.update("cls_data", values, whereClause,
									new String[] { String.valueOf(key) });
						} else {
							dbaccess = db.insert("cls_data", null, values);
						}
					} catch (SQLiteException sqlE) {
                        LogUtils.logException(TAG, sqlE);
                        continue;
					}

				}

				return null;
			}

		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

	}

	/**
	 * Writes only has_liked and keeps the stored counts. Unlike saveCommentLikeCount, it does not
	 * copy the map, so the caller's map is read later on the background thread.
	 */
	public synchronized void saveLikeStatus(final HashMap<String, Boolean> record) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				SQLiteDatabase db = dbHandler.getWritableDatabase();
				ContentValues values = new ContentValues();
				String key;

				for (Iterator<String> iter = record.keySet().iterator(); iter.hasNext();) {
					key = iter.next();
					boolean likeStatus = record.get(key);

					long dbaccess;
					String whereClause = "share_id=?";
					values.put("share_id", key);
					values.put("has_liked", likeStatus ? 1 : 0);

					try {
						if (hasRecord(key)) {
							dbaccess = db.update("cls_data", values, whereClause,
									new String[] { String.valueOf(key) });
						} else {
							dbaccess = db.insert("cls_data", null, values);
						}
					} catch (SQLiteException sqlE) {
                        LogUtils.logException(TAG, sqlE);
						continue;
					}
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
}
