/*
 * Reads the `feed_data` row for one feed id on a background thread and turns it into a `FeedItem`
 * with an attached `ShareFeed`. The result goes to a `FeedRecordListener` on the main thread.
 * `PostFeedHelper.getFeedRecord` creates and runs the task. The task uses that helper's
 * `dbHandler` for the database and its `TAG` for logging.
 */
package com.htc.zero.logdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.FileTools;
import com.htc.zero.utils.LogUtils;

/* package */class GetFeedRecordTask extends AsyncTask<Integer, Void, FeedItem> {
	/**
	 * Receives the result in `onPostExecute`. The result is null when no row matched or reading
	 * failed before the item was built.
	 */
	FeedRecordListener listener;
	final PostFeedHelper helper;
	
	public GetFeedRecordTask(PostFeedHelper h, FeedRecordListener listener) {
		helper = h;
		this.listener = listener;
	}
	
	
	@Override
	protected FeedItem doInBackground(Integer... params) {
		FeedItem valueHolder;
		Integer feedID;
		Cursor cursor = null;
		boolean hasRecord = false;
		
		valueHolder = null;
		// Only the first parameter is read; `getFeedRecord` passes exactly one feed id.
		feedID = params[0];
		
		SQLiteDatabase db = helper.dbHandler.getReadableDatabase();
		// The id is embedded as a quoted literal, so feed id 7 gives `WHERE feed_id='7'`.
		String selectQuery = "SELECT * FROM feed_data"
				+ " WHERE feed_id='" + feedID + "'";

		try {
			cursor = db.rawQuery(selectQuery, null);
			hasRecord  = cursor != null && cursor.getCount() != 0;
	
			
			// Only the first matching row is used; any further rows with the same id are ignored.
			if (hasRecord && cursor.moveToFirst()) {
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
				int idxTitle = cursor
						.getColumnIndex("title");
				int idxDescription = cursor
						.getColumnIndex("description");
				int idxPrivacy = cursor
						.getColumnIndex("privacy");
				int idxVHBundle = cursor.getColumnIndex("vh_bundle");
				int idxSqlWhere = cursor.getColumnIndex("sql_where");
				int idxCover = cursor.getColumnIndex("cover");
				
				int feedState = cursor.getInt(idxFeedState);

				Bundle mVHBundle = null;
				// The `vh_bundle` blob holds bytes from `Parcel.marshall` written by
				// `updateFeedRecord`. After unmarshalling, the position must be rewound to 0 so
				// that `readFromParcel` starts at the beginning. A null blob leaves the bundle
				// null.
				Parcel parcel = Parcel.obtain();
				byte[] bundle = cursor.getBlob(idxVHBundle);
				if (bundle != null) {
					parcel.unmarshall(bundle, 0, bundle.length);
					parcel.setDataPosition(0);
					mVHBundle = new Bundle();
					mVHBundle.readFromParcel(parcel);
				}

				Gson gson = new Gson();
				// The cover column holds `MediaItem` JSON; Gson returns null for a null string.
				MediaItem cover = gson.fromJson(
						cursor.getString(idxCover), MediaItem.class);
				
				// The second argument is fixed at 1. Privacy is stored as the text "true" or
				// "false", and any other text maps to false.
				valueHolder = new FeedItem(cursor.getInt(idxFeedID),
				         1, feedState,
						cursor.getInt(idxErrCode), cursor.getInt(idxErrTitle),
						cursor.getInt(idxErrMsg), cursor.getString(idxSid),
						cursor.getString(idxCid), cursor.getString(idxPid),
						cursor.getString(idxAvatar), cursor.getString(idxPrivacy).equals("true"), 
						mVHBundle, cursor.getString(idxSqlWhere),
						cover);
				// Name, title, description and cover travel in the `ShareFeed` rather than in the
				// `FeedItem` constructor.
				ShareFeed shareFeed = new ShareFeed();
				shareFeed.setFirstName(cursor.getString(idxFirstName));
				shareFeed.setLastName(cursor.getString(idxLastName));
				shareFeed.setTitle(cursor.getString(idxTitle));
				shareFeed.setDescription(cursor.getString(idxDescription));
				shareFeed.setAvatar(cursor.getString(idxAvatar));
				shareFeed.setCover(cover);
				valueHolder.setShareFeed(shareFeed);
			}
		} catch (Exception e) {
			// Exceptions are logged, not rethrown, so the listener still receives a value.
			LogUtils.logException(PostFeedHelper.TAG, e);
		} finally {
			// Runs on every path, including the exception path.
			FileTools.closeQuietly(cursor);
		}

		return valueHolder;
	}
	
	@Override
	protected void onPostExecute(FeedItem result) {
		// Runs on the main thread after `doInBackground` and delivers null as well as real
		// results.
		this.listener.onQueryResult(result);
		
	}
}
