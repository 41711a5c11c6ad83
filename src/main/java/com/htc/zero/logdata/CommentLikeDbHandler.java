/*
 * Opens the SQLite database named cls, with one table holding each share's comment count, like
 * count and a has-liked flag.
 */
package com.htc.zero.logdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Comment and like counts per share (CLS data).
 */
public class CommentLikeDbHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public CommentLikeDbHandler(Context context) {
        super(context, "cls", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite has no boolean type, so has_liked is an INT column.
        db.execSQL("CREATE TABLE cls_data(share_id TEXT,comment_count INT,like_count INT,has_liked INT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS cls_data");
        onCreate(db);
    }
}
