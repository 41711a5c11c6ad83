/*
 * Exposes the event table through a content provider. Query, insert and delete act on
 * bi_event_data directly whatever path the URI carries, and each is synchronized on the provider
 * instance so they run one at a time. The database helper is created in onCreate.
 */
package com.htc.cs.identity.bi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.htc.cs.logging.Logger;

public class BIProvider extends ContentProvider {
	
	private BIDBOpenHelper mDBhelper;
	private Logger mLogger;
	
	public BIProvider() {
		mLogger = Logger.getLogger(this);
	}
	
	/**
	 * Picks the authority from the package name. When the package starts with the tested prefix, a
	 * fixed authority is used; any other package gets .identity.provider.bi appended, so package
	 * a.b gets a.b.identity.provider.bi.
	 */
	private static String getAuthority(Context context) {
		String packageName;

		packageName = context.getPackageName();

		if (packageName.startsWith("com.htc.cs.identity"))
			return "com.htc.cs.identity.provider.bi";
		else
			return packageName + ".identity.provider.bi";
	}

	public static Uri getContentUri(Context context) {
		StringBuilder uriBuilder;

		uriBuilder = new StringBuilder();
		uriBuilder.append("content://").append(getAuthority(context)).append("/bilog");
		return Uri.parse(uriBuilder.toString());
	}
	
	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		mLogger.verbose();
	    SQLiteDatabase db;
        db = mDBhelper.getWritableDatabase();
        // The selection goes straight to SQLite. A null selection removes every row, which is how
        // deleteAllEventsImpl clears the table.
        return db.delete("bi_event_data", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		mLogger.verbose();
		SQLiteDatabase db;

		db = mDBhelper.getWritableDatabase();
        db.insert("bi_event_data", null, values);

        return Uri.parse("bilog");
	}

	@Override
	public boolean onCreate() {
		mDBhelper = new BIDBOpenHelper(getContext());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		mLogger.verbose();
	    SQLiteDatabase db;
	    Cursor c;
	    
        db = mDBhelper.getReadableDatabase();

        c = db.query("bi_event_data", projection, selection, selectionArgs, 
                null, null, sortOrder);
        
        // Registers the cursor against the request URI so observers of that URI can be told when
        // the data changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
