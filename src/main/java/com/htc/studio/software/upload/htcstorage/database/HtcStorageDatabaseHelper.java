/*
 * Opens the app's SQLite database and creates the file_list and task_list tables from the
 * statements supplied by the two table helpers.
 */
package com.htc.studio.software.upload.htcstorage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HtcStorageDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "HtcStorageDb.db";
	
	public HtcStorageDatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(FileTableHelper.getCreateQuery());
		db.execSQL(TaskTableHelper.getCreateQuery());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no data: both tables are dropped and then recreated empty by onCreate.
		db.execSQL(FileTableHelper.getDropQuery());
		db.execSQL(TaskTableHelper.getDropQuery());
		onCreate(db);
	}
}
