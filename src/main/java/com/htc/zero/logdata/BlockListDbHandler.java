/*
 * Opens the SQLite database named block, with one table, block_data, that holds a collaborate id
 * and a reason code per row.
 */
package com.htc.zero.logdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Collaborations the user blocked (reported), with the reason.
 */
public class BlockListDbHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public BlockListDbHandler(Context context) {
        super(context, "block", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so the same collaborate id can be stored more than
        // once.
        db.execSQL("CREATE TABLE block_data(collaborate_id TEXT,comment_reason INT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS block_data");
        onCreate(db);
    }
}
