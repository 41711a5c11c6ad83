/*
 * Opens the SQLite database of log lines waiting to be sent. It creates two tables, each with an
 * autoincrement id, a timestamp and the text content; bi_logs also stores the environment.
 */
package com.htc.BiLogClient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database holding the BI log lines (bi_logs) and the Twitter partner events (twitter_event)
 * until BiLogUploadService sends them.
 */
final class LogDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bi_log_client.db";
    private static final int DB_VERSION = 1;

    LogDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bi_logs (_ID INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, environment TEXT, content TEXT)");
        db.execSQL("CREATE TABLE twitter_event (_ID INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so lines not yet sent are lost. Raising DB_VERSION
        // therefore empties the queue.
        db.execSQL("DROP TABLE IF EXISTS bi_logs");
        db.execSQL("DROP TABLE IF EXISTS twitter_event");
        onCreate(db);
    }
}
