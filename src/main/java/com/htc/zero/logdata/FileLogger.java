/*
 * Records uploads in the download_logs table as rows with action UPLOAD. A row is added when an
 * upload starts, given its url afterwards, and deleted once the upload succeeds. One instance per
 * process holds the download database helper, and every write locks on that helper.
 */
package com.htc.zero.logdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class FileLogger {

	private static FileLogger fileLogger = null;
    private static String sSelectionClause = "collaborate_id=? AND file_path=?";
    /**
     * Matches on path and action, so an update changes every UPLOAD row with that path.
     */
    private static String sKeyClause = "file_path=? AND action=?";
    private static String sUrlClause = "file_url=? AND action=?";
	
	private DownloadDBHandler dbHandler;

	private FileLogger(Context context) {
		// Keeps the helper that is current at construction. A later
		// DownloadDBHandler.clearInstance does not change the one held here.
		dbHandler = DownloadDBHandler.getInstance(context);
	}

	public synchronized static FileLogger getInstance(Context context) {
		if (fileLogger == null) {
			fileLogger = new FileLogger(context.getApplicationContext());
		}
		return fileLogger;
	}

	public static void clearInstance(){
		fileLogger = null;
	}

	/**
	 * Logs a file that starts uploading (download_logs, action UPLOAD).
	 */
	public void addItemToUpload(String collaborateId, String path, String url, String couple) {
		synchronized (dbHandler) {
			ContentValues values = new ContentValues();
			values.put("collaborate_id", collaborateId);
			values.put("file_path", path);
			values.put("file_url", url);
			values.put("couple", couple);
			values.put("action", ACTION.UPLOAD.name());
			values.put("timestamp", System.currentTimeMillis());
			dbHandler.getWritableDatabase().insert("download_logs", null, values);
		}
	}

	/**
	 * Records the url a logged upload got.
	 */
	public void updateItemToUpload(String collaborateId, String path, String url, String couple) {
		synchronized (dbHandler) {
			ContentValues values = new ContentValues();
			// A null collaborateId leaves the stored id as it was. The url and couple are always
			// written, nulls included.
			if (collaborateId != null) {
				values.put("collaborate_id", collaborateId);
			}
			values.put("file_url", url);
			values.put("couple", couple);
			dbHandler.getWritableDatabase().update("download_logs", values, sKeyClause,
					new String[] {path, ACTION.UPLOAD.name()});
		}
	}

	/**
	 * Drops the log of an upload whose server file was created.
	 */
	public void removeSuccessfulUploadItem(String url) {
		// Without a url there is no row to match, so nothing is deleted.
		if (url == null) {
			return;
		}
		synchronized (dbHandler) {
			SQLiteDatabase db = dbHandler.getWritableDatabase();
			db.delete("download_logs", sUrlClause, new String[] {url, ACTION.UPLOAD.name()});
		}
	}
	
	public enum ACTION {
        UPLOAD, DOWNLOAD
    }
	
}
