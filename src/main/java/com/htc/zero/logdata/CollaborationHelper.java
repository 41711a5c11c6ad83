/*
 * Stores collaboration events as Gson JSON in the collaborate_event table, keyed by collaborate
 * id, and reads them back with their media items pointed at downloaded files. Reads and the id
 * rename run on the caller's thread. Saves run on AsyncTask's serial executor, and the background
 * read is queued on that same executor, so it sees saves queued before it. Every database step
 * locks on the database handler, which, like the Gson instance, is static and is replaced by each
 * new instance.
 */
package com.htc.zero.logdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.htc.zero.app.AppValues;
import com.htc.zero.download.FileDetailInfo;
import com.htc.zero.download.FilePortal;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;

import java.util.List;

public class CollaborationHelper {

    final static String TAG = "[" + AppValues.TAG + "][" + CollaborationHelper.class.getSimpleName() + "]";
    /**
     * Static, so all instances share it, and each constructor replaces it. The synchronized blocks
     * lock on whichever handler is current when they start.
     */
    static CollaborationDbHandler dbHandler;
    static Gson mGson;
    private Context context;

    public CollaborationHelper(Context context) {
        dbHandler = new CollaborationDbHandler(context);
        mGson = new Gson();
        this.context = context;
    }

    /**
     * Returns null when no row matches, when the cursor is null, or when parsing or the path
     * lookup throws.
     */
    public CollaborateEvent getCollaborateEventByCollaborateId(String collaborateId) {
        synchronized (dbHandler)
        {
            SQLiteDatabase db = dbHandler.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM collaborate_event WHERE collaborate_id=?",
                    new String[] { String.valueOf(collaborateId) });
            String rawContent = null;
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            try {
                cursor.moveToFirst();
                CollaborateEvent ce;

                int nameIndex = cursor.getColumnIndex("content");
                rawContent = cursor.getString(nameIndex);
                ce = mGson.fromJson(rawContent, CollaborateEvent.class);

                // link to real download path
                FilePortal filePortal = FilePortal.getInstance(context);
                FileDetailInfo fileDetailInfo;
                MediaItem mediaItem;
                // Each media item whose url has recorded file details gets that local file path.
                // Items without details keep the path from the stored JSON.
                List<MediaItem> items = ce.getAllMediaItems();
                for (int i = 0; i < items.size(); i++) {
                    mediaItem = items.get(i);
                    fileDetailInfo = filePortal.lookupFileDetailsByUrl(mediaItem.getUrl());
                    if (fileDetailInfo != null) {
                        mediaItem.setPath(fileDetailInfo.getFilePath());
                    }
                }
                cursor.close();
                return ce;
            } catch (Exception e) {
                cursor.close();
                Log.e(TAG, e.getMessage());
            }
            return null;
        }
    }

    /**
     * Reads the stored event on the serial executor, after any save queued before it, and hands
     * it to the listener on the main thread.
     */
    public void getCollaborateEventByCollaborateIdInBackground(Context context, final String collaborateId,
            final OnCollaborateEventUpdateListener listener) {
        new AsyncTask<Void, Void, CollaborateEvent>() {
            @Override
            protected CollaborateEvent doInBackground(Void... params) {
                return getCollaborateEventByCollaborateId(collaborateId);
            }

            @Override
            protected void onPostExecute(CollaborateEvent event) {
                // The listener receives null when no event is stored or the read failed.
                listener.onCollaborateEventUpdate(event);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Renames the stored event of a collaboration the server has given its own id.
     */
    public void replaceCollaborateId(String oldId, String newId) {
        // Runs synchronously on the calling thread, not on the serial executor used by saves. It
        // changes nothing when no row has oldId.
        synchronized (dbHandler) {
            ContentValues values = new ContentValues();
            values.put("collaborate_id", newId);
            dbHandler.getWritableDatabase().update("collaborate_event", values, "collaborate_id=?",
                    new String[] { oldId });
        }
    }

    /**
     * A null event is ignored. Otherwise the write is queued on AsyncTask's serial executor and
     * this method returns at once.
     */
    public void saveCollaborateEvent(final CollaborateEvent ce) {
        if (ce != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... param) {
                    synchronized (dbHandler)
                    {
                        SQLiteDatabase db = dbHandler.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        long dbaccess;
                        // The timestamp is stored as a decimal string of milliseconds since the
                        // epoch.
                        final String timestamp = "" + System.currentTimeMillis();
                        final String cid = ce.getCollaborateId();
                        final String content = mGson.toJson(ce);

                        values.put("collaborate_id", cid);
                        values.put("content", content);
                        values.put("timestamp", timestamp);
                        // An event without an id is logged and not written.
                        if (TextUtils.isEmpty(cid)) {
                            Log.e(TAG, "no CollaborateId in this CE!");
                        } else {
                            // Calling the locking read while this block already holds the
                            // handler's lock works because Java monitors are reentrant. A found
                            // row is updated; otherwise one is inserted.
                            if (getCollaborateEventByCollaborateId(cid) == null) {
                                dbaccess = db.insert("collaborate_event", null, values);
                            } else {
                                dbaccess = db.update("collaborate_event", values,
                                        "collaborate_id=?", new String[] { cid });
                            }
                            Log.d(TAG, "db access:: " + dbaccess);
                            db.close();
                        }
                        return null;
                    }
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

}
