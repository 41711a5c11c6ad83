/*
 * Stores invitations in the notification_event table of the "notification" database and later
 * replays the oldest one by starting AcceptInvitationActivity with its ids. Each operation gets
 * the database, works under a lock on this instance's DbHelper, and closes the database in
 * finally. Separate NotificationHelper instances therefore do not share a lock.
 */
package com.htc.zero.logdata;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.htc.zero.activity.AcceptInvitationActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.utils.FileTools;

public class NotificationHelper {

    private static final String TAG = "[" + AppValues.TAG + "][" + NotificationHelper.class.getSimpleName() + "]";

    private DbHelper dbHelper;

    public NotificationHelper(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Adds one invitation row stamped with the current time. Errors are logged and swallowed, and
     * the database is closed afterwards.
     */
    public void insertInvitation(String collabId, String inviteId, String shareId) {
        SQLiteDatabase db = null;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues record = new ContentValues();
                record.put("collaborate_id", collabId);
                record.put("invite_id", inviteId);
                record.put("share_id", shareId);
                record.put("create_time", System.currentTimeMillis());
                db.insertWithOnConflict("notification_event", null, record, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e(TAG, "insertInvitation fail", e);
            }
            finally {
                FileTools.closeQuietly(db);
            }

        }

    }

    /**
     * Joins the oldest stored invitation through AcceptInvitationActivity and removes it, so each
     * invitation is joined once. Returns false when none is stored.
     */
    public boolean joinStoredInvitation(Context context) {
        String collabId = null;
        String inviteId = null;
        String shareId = null;
        SQLiteDatabase db = null;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                // Ordering by create_time ascending with a limit of 1 picks the oldest invitation.
                Cursor c = db.query("notification_event", new String[] {"collaborate_id", "invite_id", "share_id"},
                        null, null, null, null, "create_time", "1");
                if (c.moveToFirst()) {
                    collabId = c.getString(0);
                    inviteId = c.getString(1);
                    shareId = c.getString(2);
                    // The delete matches both collaborate and invite id, so duplicate rows of the
                    // same invitation are removed too.
                    db.delete("notification_event", "collaborate_id = ? AND invite_id = ?", new String[] {collabId, inviteId});
                }
                c.close();
            } catch (Exception e) {
                Log.e(TAG, "joinStoredInvitation fail", e);
            }
            finally {
                FileTools.closeQuietly(db);
            }
        }
        // Also returns false when the query threw, since the ids stay null.
        if (collabId == null) {
            return false;
        }
        Log.d(TAG, "join stored invitation, collaborateId=[" + collabId + "], inviteId=[" + inviteId + "]");
        // The activity is started after the lock is released and the database is closed.
        context.startActivity(new Intent(context, AcceptInvitationActivity.class)
                .putExtra("collaborate_id", collabId).putExtra("invite_id", inviteId).putExtra("share_id", shareId));
        return true;
    }

    class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            // Version 2. onCreate builds the table and then adds share_id, so new and upgraded
            // databases end with the same four columns.
            super(context, "notification", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE notification_event(collaborate_id TEXT,invite_id TEXT,create_time INTEGER)");
            // The link's share, opened once the invitation is joined.
            db.execSQL("ALTER TABLE notification_event ADD COLUMN share_id TEXT");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so pending invitations are lost.
            db.execSQL("DROP TABLE IF EXISTS notification_event");
            onCreate(db);
        }

    }

}
