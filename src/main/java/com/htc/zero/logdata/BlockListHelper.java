/*
 * Reads the block_data table into a map from collaborate id to the integer comment_reason. One
 * instance per process is built from the application context, and the read is synchronized on that
 * instance.
 */
package com.htc.zero.logdata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.htc.zero.app.AppValues;
import com.htc.zero.utils.FileTools;

import java.util.HashMap;

public class BlockListHelper {

	private static final String TAG = "[" + AppValues.TAG + "][" + BlockListHelper.class.getSimpleName() + "]";

	private static BlockListHelper sInstance;
	private BlockListDbHandler dbHandler;
	private Context mContext;

	/**
	 * Builds the instance on the first call only. Later calls return that same instance whatever
	 * context they pass, but a null context always throws.
	 */
	public static synchronized BlockListHelper getInstance(Context context) {
		if (context == null)
			throw new IllegalArgumentException("'context' is null.");

		if (sInstance == null)
			sInstance = new BlockListHelper(context.getApplicationContext());

		return sInstance;
	}

	private BlockListHelper(Context context) {
		mContext = context;
		dbHandler = new BlockListDbHandler(mContext);
	}

	/**
	 * Returns an empty map, never null, when the table has no rows. If two rows share a
	 * collaborate_id, the row read later wins because put replaces the earlier value.
	 */
	public synchronized HashMap<String, Integer> getBlockList() {
		Log.d(TAG, "getBlockList()");
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		HashMap<String, Integer> blockList = new HashMap<String, Integer>();
		Cursor cursor = db.rawQuery("SELECT * FROM block_data", null);
		int indexColumnId = cursor.getColumnIndex("collaborate_id");
		int indexColumnReason = cursor.getColumnIndex("comment_reason");
		if (cursor == null || cursor.getCount() == 0) {
			FileTools.closeQuietly(cursor);
			return blockList;
		}

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			blockList.put(cursor.getString(indexColumnId), cursor.getInt(indexColumnReason));
			cursor.moveToNext();
		}
		FileTools.closeQuietly(cursor);

		return blockList;
	}

}
