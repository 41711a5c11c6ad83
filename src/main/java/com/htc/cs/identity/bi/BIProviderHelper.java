/*
 * Records events for later upload and removes them once sent. A single process-wide instance owns
 * a HandlerThread. Inserts and deletes are posted to it as messages and carried out by the handler
 * class through the Impl methods, so callers return without waiting for the database. Reads of the
 * event list and count query the provider on the caller's thread instead. Deleting only sent
 * events depends on call order: getEventData must run first, because it records the _ID of the
 * last row it read in mLatestSentID, and deleteSentEventData uses that as its cut-off.
 */
package com.htc.cs.identity.bi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.htc.cs.identity.restservice.BIJsonClasses$BusinessInfo;
import com.htc.cs.logging.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class BIProviderHelper {
	
	private static BIProviderHelper sInstance;
	
	private Context mContext;
	private Logger mLogger;
	private BIProviderHelper$BIProviderHandler mHandler;
	/**
	 * Cut-off for deleteSentEventsImpl. It stays 0 until the first non-empty read, and since
	 * AUTOINCREMENT ids start at 1, a delete before then removes nothing.
	 */
	private int mLatestSentID = 0;
	
	private BIProviderHelper(Context context) {
		if (context == null)
			throw new IllegalArgumentException("'context' is null.");
		
	    HandlerThread workerThread;

		mContext = context;
		mLogger = Logger.getLogger(this);
		
		workerThread = new HandlerThread("BIProviderHelper");
		// The thread must be started before getLooper, which waits until its looper exists; the
		// handler then processes every posted message on that thread.
		workerThread.start();
		
		mHandler = new BIProviderHelper$BIProviderHandler(mContext, workerThread.getLooper());
	}
	
	public static synchronized BIProviderHelper get(Context context) {
		if (context == null)
			throw new IllegalArgumentException("'context' is null.");
	    if (sInstance == null)
	      sInstance = new BIProviderHelper(context.getApplicationContext());
	    
	    return sInstance;
	}
	
	public static void insert(Context context, String eventType, HashMap<String, String> parameters) {
	    String entry;
	    StringBuilder builder;
	    Set<Map.Entry<String, String>> entrySet;
	    Iterator<Map.Entry<String, String>> iterator;
	    Map.Entry<String, String> input;
	    
	    // Builds eventType;key=value pairs; for example, event login with {src=qq} gives
	    // login;src=qq. Pair order follows the HashMap's iteration order, and an empty map leaves
	    // just the event type.
	    builder = new StringBuilder(eventType);
	    entrySet = parameters.entrySet();
	    iterator = entrySet.iterator();
	    
	    while(iterator.hasNext()) {
	        input = iterator.next();
	        builder.append(";").append(input.getKey()).append("=").append(input.getValue());
	    }
	    entry = builder.toString();
	    
	    BIProviderHelper.insert(context, entry);
	}
	
	public static void insert(Context context, String eventType, String parameterKey, String parameterValue) {
		StringBuilder entryBuilder;
		String entry;
		
		entryBuilder = new StringBuilder(eventType);
		// Same format as the map version with a single pair; for example, event, k and v give
		// event;k=v.
		entryBuilder.append(";").append(parameterKey).append("=").append(parameterValue);
		
		entry = entryBuilder.toString();
		
		get(context).insertEventAsync(entry);
	}
	
	public static void insert(Context context, String entry) {
		BIProviderHelper.get(context).insertEventAsync(entry);
	}

	private void insertEventAsync(String entry) {
		Message message;
		Bundle data;
		
		// The entry travels in the message Bundle under EVENT_DATA_KEY, and the handler reads it
		// back on the worker thread.
		message = mHandler.obtainMessage(BIProviderHelper$BIProviderHandler.INSERT_EVENT);
	    data = new Bundle();
	    data.putString(BIProviderHelper$BIProviderHandler.EVENT_DATA_KEY, entry);
	    message.setData(data);
	    message.sendToTarget();
	}
	
	final void insertEventImpl(String entry) {
		Long startTime, duration;
		ContentValues contentValues;
		startTime = System.currentTimeMillis();
		int orientation;
		String stringOrientation;
		
		orientation = mContext.getResources().getConfiguration().orientation;
		// Any orientation other than portrait, including undefined, is stored as Landscape.
		if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) 
		{ 
			stringOrientation = "Portrait";
		}
		else
		{
			stringOrientation = "Landscape";
		}

	    contentValues = new ContentValues();
		contentValues.put("eventtype", entry);
		contentValues.put("orientation", stringOrientation);
		Long curTime = System.currentTimeMillis();
		// Stored as milliseconds since the epoch, which getEventDataImpl later reads back with
		// getLong.
		contentValues.put("timestamp", curTime);
		mContext.getContentResolver().insert(BIProvider.getContentUri(mContext), contentValues);
		duration = System.currentTimeMillis() - startTime;
		mLogger.verbose("Performance: Insertion is done in ", duration, " ms.");
	}
	
	public static Vector<BIJsonClasses$BusinessInfo> getEventData(Context context) {
		return BIProviderHelper.get(context).getEventDataImpl();
	}
	
	private Vector<BIJsonClasses$BusinessInfo> getEventDataImpl() {
		Long startTime, duration;
		Vector<BIJsonClasses$BusinessInfo> result;
		Cursor cursor;
	    BIJsonClasses$BusinessInfo info;
	    String[] projection = new String[] {
	            "_ID",
	            "timestamp",
	            "eventtype",
	            "orientation"
	        };
		startTime = System.currentTimeMillis();

		// Runs synchronously on the caller's thread, so the result does not include inserts still
		// queued on the worker.
		cursor = mContext.getContentResolver().query(BIProvider.getContentUri(mContext), projection, null, null, null);
		
		result = new Vector<BIJsonClasses$BusinessInfo>();
		cursor.moveToFirst();
		// An empty cursor is already after last, so the loop is skipped, an empty vector is
		// returned and mLatestSentID keeps its old value.
		while (!cursor.isAfterLast()) {
			// Column indices follow the projection above: 2 is eventtype, 3 is orientation and 1
			// is timestamp.
			info = new BIJsonClasses$BusinessInfo(cursor.getString(2), cursor.getString(3), cursor.getLong(1));
			result.add(info);
			// Remember the newest row so that only sent events get deleted later.
			if (cursor.isLast()) {
				mLatestSentID = cursor.getInt(0);
			}
	        cursor.moveToNext();
	    }
		
		cursor.close();
		duration = System.currentTimeMillis() - startTime;
		mLogger.verbose("Performance: Query is done in ", duration, " ms.");

		return result;
	}
	
	public static int getEventDataCount(Context context) {
		return BIProviderHelper.get(context).getEventDataCountImpl();
	}
	
	private int getEventDataCountImpl() {
		Cursor cursor;
	    Long startTime, duration;
	    String[] projection = new String[] {
	            "count(_ID)"
	    };
	    startTime = System.currentTimeMillis();
	    int count = 0;

		cursor = mContext.getContentResolver().query(BIProvider.getContentUri(mContext), projection, null, null, null);
		
		// The count(_ID) projection yields one row whose first column is the row count; count
		// stays 0 if no row comes back.
		if(cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		duration = System.currentTimeMillis() - startTime;
		mLogger.verbose("Performance: Query is done in ", duration, " ms.");
		return count;
	}

	public static void deleteSentEventData(Context context) {
		get(context).deleteSentEventsAsync();
	}
	
	private void deleteSentEventsAsync() {
		Message message;
		message = mHandler.obtainMessage(BIProviderHelper$BIProviderHandler.DELETE_SENT_EVENTS);
		message.sendToTarget();
	}

	final void deleteSentEventsImpl() {
		Long startTime, duration;
		
		startTime = System.currentTimeMillis();
		
		String selection = "_ID <= ?";
		// For example, if the last read returned rows up to _ID 42, rows 1 to 42 are removed,
		// while rows inserted afterwards have higher ids and stay.
		String[] selectionArgs = { String.valueOf(mLatestSentID) };

		mContext.getContentResolver().delete(BIProvider.getContentUri(mContext), selection, selectionArgs);
		
		duration = System.currentTimeMillis() - startTime;
		mLogger.verbose("Performance: Deletion is done in ", duration, " ms.");
	}
	
	public static void deleteAllEventData(Context context) {
		get(context).deleteAllEventsAsync();
	}
	
	private void deleteAllEventsAsync() {
		Message message;
		message = mHandler.obtainMessage(BIProviderHelper$BIProviderHandler.DELETE_ALL_EVENTS);
		message.sendToTarget();
	}

	final void deleteAllEventsImpl() {	
		Long startTime, duration;
		
		startTime = System.currentTimeMillis();
				
		// A null selection deletes every row, whether sent or not.
		mContext.getContentResolver().delete(BIProvider.getContentUri(mContext), null, null);
		
		duration = System.currentTimeMillis() - startTime;
		mLogger.verbose("Performance: Deletion is done in ", duration, " ms.");
	}

}
