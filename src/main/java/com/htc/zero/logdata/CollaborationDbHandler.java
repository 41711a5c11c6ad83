/*
 * Opens the SQLite database named collaboration, whose one table keeps a collaborate id, its JSON
 * text and an integer timestamp per row.
 */
package com.htc.zero.logdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The collaborations the app knows, as JSON content per collaborate id.
 */
public class CollaborationDbHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public CollaborationDbHandler(Context context) {
        super(context, "collaboration", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE collaborate_event(collaborate_id TEXT,content TEXT,timestamp INT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops the table and recreates it empty, so every stored collaboration is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS collaborate_event");
        onCreate(db);
    }
}
