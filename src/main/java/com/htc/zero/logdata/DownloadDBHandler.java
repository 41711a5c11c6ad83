/*
 * Opens the "download" SQLite database, which holds the download_logs table of per-file actions
 * and the download_details table of file id, path and url. It is kept as one process-wide helper.
 */
package com.htc.zero.logdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.htc.zero.utils.LogUtils;

public class DownloadDBHandler extends SQLiteOpenHelper{

	private static DownloadDBHandler mHandler = null;
	
	/**
	 * Not synchronized. The first context passed is the one kept by the helper it builds.
	 */
	public static DownloadDBHandler getInstance(Context context){
		if(null == mHandler){
			mHandler = new DownloadDBHandler(context);
		}
		return mHandler;
	}
	
	public static void clearInstance(){
		mHandler = null;
	}
	
	/**
	 * Raising this number makes existing databases go through onUpgrade.
	 */
	private final static int DATABASE_VERSION = 2;
	
	private DownloadDBHandler(Context context) {
		super(context, "download", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DownloadDBHandler", LogUtils.getMethodName());
		createDatabase(db);
	}

	private void createDatabase(SQLiteDatabase db) {
		Log.d("DownloadDBHandler", LogUtils.getMethodName());
		db.execSQL("CREATE TABLE download_logs(collaborate_id TEXT,email TEXT,file_id TEXT,file_xid TEXT,file_path TEXT,file_url TEXT,action TEXT,couple TEXT,status INT,retry INT,event_id TEXT,timestamp INT)");
		db.execSQL("CREATE TABLE download_details(file_id TEXT,file_xid TEXT,file_path TEXT,file_url TEXT)");
	}

	/**
	 * Any version change drops both tables and recreates them empty, so stored rows are lost, not
	 * migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS download_logs");
		db.execSQL("DROP TABLE IF EXISTS download_details");
		createDatabase(db);
	}

}
