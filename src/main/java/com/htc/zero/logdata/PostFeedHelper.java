/*
 * Keeps feed records in the `feed_data` table through a single process-wide instance and
 * broadcasts changed records to registered observers. `updateFeedRecord` inserts or updates a row
 * using only the non-empty fields it is given. On request, it also builds a `FeedItem` from its
 * arguments and hands it to `NotifyFeedManagerComplete`. That method notifies observers or, when
 * none are registered, deletes the row unless it is a state-4 record with a bundle. `getFeedList`
 * loads every row into a map ordered by feed id and deletes rows in state 3 or 6 after the scan.
 * `getFeedRecord` does a single-row read asynchronously via `GetFeedRecordTask`. The public
 * methods synchronize on the instance, so their database work does not interleave.
 */
package com.htc.zero.logdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.ConcurrentSkipListMap;

public class PostFeedHelper extends Observable {

	/**
	 * Shared with `GetFeedRecordTask` so both log under the same tag.
	 */
	static final String TAG = "[" + AppValues.TAG + "]" + "["
			+ PostFeedHelper.class.getSimpleName() + "]";
	private static PostFeedHelper sInstance;
	private Context mContext;
	/**
	 * Package-visible so `GetFeedRecordTask` can open the same database.
	 */
	FeedDbHelper dbHandler;

	/**
	 * Only the first call's context is used. The application context is stored, so the singleton
	 * never keeps the caller's own context.
	 */
	public synchronized static PostFeedHelper getInstance(Context context) {
		if (context == null)
			throw new IllegalArgumentException("'context' is null.");

		if (sInstance == null) {
			sInstance = new PostFeedHelper(context.getApplicationContext());
		}

		return sInstance;
	}

	/** Creates a new instance of {@link PostFeedHelper} */
	private PostFeedHelper(Context context) {
		mContext = context;
		dbHandler = new FeedDbHelper(mContext);
	}

	/**
	 * Returns records that are not in state 3 or 6, keyed by feed id. The skip-list map iterates
	 * in ascending id order. An empty table yields an empty map.
	 */
	public synchronized ConcurrentSkipListMap<Integer, FeedItem> getFeedList() {
		FeedItem valueHolder;
		ConcurrentSkipListMap<Integer, FeedItem> feedList;
		Cursor cursor = null;

		Log.d(TAG, "[getFeedList] getBlockList()");
		SQLiteDatabase db = dbHandler.getReadableDatabase();

		feedList = new ConcurrentSkipListMap<Integer, FeedItem>();
		// Ids queued for deletion once the cursor is closed, so the table is not modified during
		// iteration.
		ArrayList<Integer> feedIDs = new ArrayList<Integer>();

		String selectQuery = "SELECT * FROM feed_data";

		cursor = db.rawQuery(selectQuery, null);

		int idxFeedID = cursor
				.getColumnIndex("feed_id");
		int idxFeedState = cursor
				.getColumnIndex("state");
		int idxErrCode = cursor
				.getColumnIndex("error_code");
		int idxErrTitle = cursor
				.getColumnIndex("error_title");
		int idxErrMsg = cursor
				.getColumnIndex("error_message");
		int idxSid = cursor.getColumnIndex("sid");
		int idxCid = cursor.getColumnIndex("cid");
		int idxPid = cursor.getColumnIndex("pid");
		int idxAvatar = cursor
				.getColumnIndex("avatar");
		int idxFirstName = cursor
				.getColumnIndex("firstname");
		int idxLastName = cursor
				.getColumnIndex("lastname");
		int idxTitle = cursor.getColumnIndex("title");
		int idxDescription = cursor
				.getColumnIndex("description");
		int idxPrivacy = cursor
				.getColumnIndex("privacy");
		int idxVHBundle = cursor.getColumnIndex("vh_bundle");
		int idxSqlWhere = cursor.getColumnIndex("sql_where");
		int idxCover = cursor
				.getColumnIndex("cover");

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				int status = cursor.getInt(idxFeedState);

				Log.d(TAG, "[getFeedList] idxFeedID: " + idxFeedID
						+ " status: " + status);

				// records in state 3 or 6 are collected and removed after the scan
				if (status != 3
						&& status != 6) {
					Bundle mVHBundle = null;
					Parcel parcel = Parcel.obtain();
					byte[] bundle = cursor.getBlob(idxVHBundle);
					if (bundle != null) {
						parcel.unmarshall(bundle, 0, bundle.length);
						parcel.setDataPosition(0);
						mVHBundle = new Bundle();
						mVHBundle.readFromParcel(parcel);
					}

					Gson gson = new Gson();
					MediaItem cover = gson.fromJson(
							cursor.getString(idxCover), MediaItem.class);

					// The row's state passes through unchanged, and the new-feed flag is fixed at
					// 1.
					valueHolder = new FeedItem(
							cursor.getInt(idxFeedID), 1, status,
							cursor.getInt(idxErrCode), cursor
									.getInt(idxErrTitle), cursor
									.getInt(idxErrMsg), cursor
									.getString(idxSid), cursor
									.getString(idxCid), cursor
									.getString(idxPid), cursor
									.getString(idxAvatar),
							cursor.getString(idxPrivacy).equals("true"), mVHBundle,
							cursor.getString(idxSqlWhere),
							cover);
					ShareFeed shareFeed = new ShareFeed();
					shareFeed.setFirstName(cursor
							.getString(idxFirstName));
					shareFeed.setLastName(cursor
							.getString(idxLastName));
					shareFeed.setDescription(cursor
							.getString(idxDescription));
					shareFeed.setAvatar(cursor
							.getString(idxAvatar));
					shareFeed.setCover(cover);
					shareFeed.setTitle(cursor.getString(idxTitle));
					valueHolder.setShareFeed(shareFeed);

					// If two rows share an id, the later row replaces the earlier one in the map.
					feedList.put(cursor.getInt(idxFeedID), valueHolder);
				} else {
					feedIDs.add(cursor.getInt(idxFeedID));
				}

				cursor.moveToNext();
			}
		}
		FileTools.closeQuietly(cursor);

		// Deletions that follow get their own writable handle inside `removeFeedRecord`.
		db.close();
		
		for (int feedid : feedIDs) {
			removeFeedRecord(feedid);
		}

		return feedList;
	}

	/**
	 * True when at least one row has this id. False when the cursor is null or empty.
	 */
	private synchronized boolean hasRecord(int feedID) {
		String selectQuery = "SELECT * FROM feed_data"
				+ " WHERE feed_id='" + feedID + "'";

		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = null;
		boolean isSuccessful = false;

		cursor = db.rawQuery(selectQuery, null);
		isSuccessful = cursor != null && cursor.getCount() != 0;
		FileTools.closeQuietly(cursor);

		return isSuccessful;
	}

	/**
	 * Upserts one row. Non-positive numbers and empty strings are left out of the values, so an
	 * update keeps the stored column rather than clearing it. When `followPolicy` is true, a
	 * `FeedItem` built from the arguments is passed on to observers.
	 */
	public synchronized void updateFeedRecord(int feedID, int state,
			int err_code, int errTitle, int errMsg, String sid, String cid,
			String pid, String avatar, String firstName, String lastName, String title, String description, boolean privacy, Bundle mVHBundle, String sql_where, String coverJson, boolean followPolicy) {
		Log.d(TAG, "[updateFeedRecord]");
		String whereClause = null;
		SQLiteDatabase db;
		ContentValues values;

		db = dbHandler.getWritableDatabase();
		values = new ContentValues();

		whereClause = "feed_id='" + feedID + "'";

		values.put("feed_id", feedID);

		// A state of 0 or below is not written, so an update keeps the stored state.
		if (state > 0) {
			values.put("state", state);
		}

		// The three error columns are written together, and only when `err_code` is positive.
		if (err_code > 0) {
			values.put("error_code", err_code);
			values.put("error_title", errTitle);
			values.put("error_message", errMsg);
		}

		if (!TextUtils.isEmpty(sid)) {
			values.put("sid", sid);
		}

		if (!TextUtils.isEmpty(cid)) {
			values.put("cid", cid);
		}

		if (!TextUtils.isEmpty(pid)) {
			values.put("pid", pid);
		}

		if (!TextUtils.isEmpty(avatar)) {
			values.put("avatar", avatar);
		}

		if (!TextUtils.isEmpty(firstName)) {
			values.put("firstname", firstName);
		}

		if (!TextUtils.isEmpty(lastName)) {
			values.put("lastname", lastName);
		}

		if (!TextUtils.isEmpty(title)) {
			values.put("title", title);
		}

		if (!TextUtils.isEmpty(description)) {
			values.put("description", description);
		}

		// Privacy is always written, as text, and is read back by comparing with "true".
		values.put("privacy", privacy ? "true" : "false");
		
		// The bundle is flattened through a `Parcel` into bytes. The readers reverse this with
		// `unmarshall` and `readFromParcel`.
		if (mVHBundle != null) {
			Parcel parcel;
			ByteArrayOutputStream byteArrayOutputStream;
			try {
				parcel = Parcel.obtain();
				mVHBundle.writeToParcel(parcel, 0);
				byteArrayOutputStream = new ByteArrayOutputStream();
				byteArrayOutputStream.write(parcel.marshall());
				values.put("vh_bundle", byteArrayOutputStream.toByteArray());
				byteArrayOutputStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(sql_where)) {
			values.put("sql_where", sql_where);
		}
		
		if(!TextUtils.isEmpty(coverJson)) {
			values.put("cover", coverJson);
		}
		
		try {
			// An existing row is updated. A missing row is inserted unless the state is 3, so a
			// state-3 call for an unknown id writes nothing.
			if (hasRecord(feedID)) {
				int ret = db
						.update("feed_data", values, whereClause, null);
				Log.d(TAG, "db update:: " + ret);
			} else {
				if (state != 3) {
					Long ret = db.insert("feed_data", null,
							values);
					Log.d(TAG, "db insert:: " + ret);		
				}
			}
		} catch (SQLiteException se) {
			// A failed write is only logged; the notification below still runs.
			LogUtils.logException(TAG, se);
		}

		// The notified item is built from the arguments, not re-read from the table. Fields
		// skipped in the write, such as an empty `sid`, therefore reach observers exactly as
		// passed.
		if (followPolicy == true) {
			// The new-feed flag is 1 for every state except 3, which gets 0.
			boolean isNewFeed = state != 3;
			Gson gson = new Gson();
			MediaItem cover = gson.fromJson(
					coverJson, MediaItem.class);
			FeedItem valueHolder = new FeedItem(feedID, isNewFeed ? 1 : 0,
					state, err_code, errTitle, errMsg, sid, cid, pid, avatar,
					privacy, mVHBundle, sql_where,
					gson.fromJson(coverJson, MediaItem.class));
			ShareFeed shareFeed = new ShareFeed();
			shareFeed.setShareId(sid);
			shareFeed.setAvatar(avatar);
			shareFeed.setFirstName(firstName);
			shareFeed.setLastName(lastName);
			shareFeed.setTitle(title);
			shareFeed.setDescription(description);
			shareFeed.setCover(cover);
			valueHolder.setShareFeed(shareFeed);
			NotifyFeedManagerComplete(valueHolder);
		}
	}

	/**
	 * Deletes every row with this id after `hasRecord` confirms that one exists. SQLite errors are
	 * logged.
	 */
	public synchronized void removeFeedRecord(int feedID) {

		SQLiteDatabase db;
		String whereClause;

		db = dbHandler.getWritableDatabase();
		whereClause = "feed_id='" + feedID + "'";

		try {
			if (hasRecord(feedID)) {
				int ret = db.delete("feed_data", whereClause,
						null);
				Log.d(TAG, "db delete:: " + ret);
			}
		} catch (SQLiteException se) {
			LogUtils.logException(TAG, se);
		}
	}

	/**
	 * With observers present, the item is broadcast to them. With none, the row is deleted unless
	 * the item has status 4 and a non-null bundle.
	 */
	private void NotifyFeedManagerComplete(Object data) {
		int numFeedManager = countObservers();
		
		Log.d(TAG, "NotifyFeedManagerComplete::  numFeedManager: " + numFeedManager);
		
		if (numFeedManager == 0) {
			try {
				// a record in state 4 that still carries a bundle is kept
				if (((FeedItem)data).getStatus() == 4 && ((FeedItem)data).getVHBundle() != null)
					return;
			}
			catch (Exception consumed) {
				// If the status check throws, the exception is logged and the record is still
				// removed.
				LogUtils.logException(TAG, consumed);
			}
			removeFeedRecord(((FeedItem)data).getFeedID());
		}
		else {
			// `Observable.notifyObservers` does nothing unless the changed flag is set first.
			setChanged();
			notifyObservers(data);
		}
	}
	
	/**
	 * Returns at once; the listener is called later on the main thread. The lock covers only
	 * starting the task, not the query.
	 */
	public synchronized void getFeedRecord(FeedRecordListener listener, int feedID) {
		Log.d(TAG, "getFeedRecord : feedID " + feedID);
		new GetFeedRecordTask(this, listener).execute(feedID);
	}
}
