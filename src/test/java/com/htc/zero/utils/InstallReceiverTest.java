/*
 * Checks that InstallReceiver stores the collaborate and invite ids from an INSTALL_REFERRER extra
 * as a row in the notification_event table of the "notification" database, and stores nothing when
 * the invite id is missing.
 */
package com.htc.zero.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * InstallReceiver: an install referrer "collaborateId=..&inviteId=.." is stored as a
 * pending invitation; a referrer of another shape stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    @Test
    public void referrerWithIdsIsStored() {
        TriedDevice.setUp();
        Context context = RuntimeEnvironment.getApplication();
        // The referrer is URL-encoded, with %3D for "=" and %26 for "&", and the test expects the
        // ids to be stored decoded.
        receive(context, "collaborateId%3Dc42%26inviteId%3Di7");

        Cursor c = invitations(context);
        // The cursor starts before the first row, so it must be moved before any column is read.
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("c42", c.getString(0));
        assertEquals("i7", c.getString(1));
        c.close();
    }

    @Test
    public void referrerWithoutInviteIdIsIgnored() {
        TriedDevice.setUp();
        Context context = RuntimeEnvironment.getApplication();
        // This plain referrer has a collaborateId but no inviteId, so no row is expected.
        receive(context, "collaborateId=c42&utm_source=store");

        Cursor c = invitations(context);
        assertEquals(0, c.getCount());
        c.close();
    }

    private static void receive(Context context, String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.putExtra("referrer", referrer);
        new InstallReceiver().onReceive(context, intent);
    }

    private static Cursor invitations(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("notification", 0, null);
        // CREATE TABLE IF NOT EXISTS lets the query run even when the receiver never created the
        // table. Its columns match the ones that are read, so the empty case counts 0 rows rather
        // than throwing.
        db.execSQL("CREATE TABLE IF NOT EXISTS notification_event(collaborate_id TEXT,invite_id TEXT,create_time INTEGER)");
        return db.rawQuery("SELECT collaborate_id, invite_id FROM notification_event", null);
    }
}
