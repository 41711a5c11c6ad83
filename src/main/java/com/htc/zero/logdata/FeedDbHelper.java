/*
 * Opens the SQLite database named feed, with one wide table, feed_data: one row per posting feed,
 * holding its state, error fields, ids, owner and text fields, a BLOB bundle and a cover.
 */
package com.htc.zero.logdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own posting feeds (uploads in progress or failed) by feed id.
 */
public class FeedDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public FeedDbHelper(Context context) {
        super(context, "feed", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE feed_data(feed_id INT,state INT,error_code INT,error_title INT,error_message INT,sid TEXT,cid TEXT,pid TEXT,avatar TEXT,firstname TEXT,lastname TEXT,title TEXT,description TEXT,privacy TEXT,vh_bundle BLOB,sql_where TEXT,cover TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops feed_data and recreates it empty, discarding every
        // pending or failed feed record.
        db.execSQL("DROP TABLE IF EXISTS feed_data");
        onCreate(db);
    }
}
