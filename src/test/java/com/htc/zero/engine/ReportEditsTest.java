package com.htc.zero.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.htc.trimslow.utils.ShoeBoxHelper;
import com.htc.zero.Shoebox;
import com.htc.zero.TriedDevice;
import com.htc.zero.engine.providers.RankProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * ShoeBoxHelper's com.htc.zero.SUBMIT reaches RelevanceEngine, which
 * stores the edit as a weight (source 1, type 24, value = new file id) for the edited file, copies
 * the media store's new rows into the rank table and ranks the edited file's row; edits saved
 * after the first rank are ranked too.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportEditsTest {

    @Test
    public void submittedEditIsStoredAsWeight() throws Exception {
        Application app = TriedDevice.setUp();
        long now = System.currentTimeMillis() / 1000;
        record(app, 10, "clip.mp4", now - 60);

        submitEdit(app, 10L, 20L);
        Cursor c = null;
        for (int i = 0; i < 100; i++) {
            if (c != null) c.close();
            c = app.getContentResolver().query(Shoebox.WeightsImport.CONTENT_URI,
                    new String[] { "source", "fid", "weight", "value" }, null, null, null);
            if (c.getCount() > 0) break;
            Thread.sleep(100);
        }
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(10L, c.getLong(1));
        assertEquals(24, c.getInt(2));
        assertEquals("20", c.getString(3));
        c.close();
        assertEquals("[10]", rankedAfter(app, 1));

        // clips recorded after the first rank, then edited and saved: both reach the rank table
        record(app, 11, "later.mp4", now);
        record(app, 12, "last.mp4", now);
        submitEdit(app, 11L, 21L);
        submitEdit(app, 12L, 22L);
        assertEquals("[10, 11, 12]", rankedAfter(app, 3));
    }

    /** A video the camera saved: a row of the device's media store. */
    private static void record(Application app, long id, String name, long modified) {
        ContentValues media = new ContentValues();
        media.put("_id", id);
        media.put("_data", "/sdcard/DCIM/" + name);
        media.put("mime_type", "video/mp4");
        media.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        media.put("date_modified", modified);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), media);
    }

    /** A save reports its edit, and the engine service takes the report. */
    private static void submitEdit(Application app, long source, long saved) {
        ShoeBoxHelper.notifyEditing(app, source, saved);
        Intent submit = shadowOf(app).getNextStartedService();
        assertNotNull(submit);
        assertEquals(RelevanceEngine.class.getName(), submit.getComponent().getClassName());
        Robolectric.buildService(RelevanceEngine.class, submit).create().startCommand(0, 1);
    }

    /** The ids of the ranked rows, once there are count of them (or after ~20 s). */
    private static String rankedAfter(Application app, int count) throws Exception {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < 200 && ids.size() < count; i++) {
            Thread.sleep(100);
            ids.clear();
            Cursor c = app.getContentResolver().query(Shoebox.Rank.CONTENT_URI, new String[] { "_id" },
                    RankProvider.HAS_RANK_QUERY, null, "_id");
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            c.close();
        }
        return ids.toString();
    }

    @Test
    public void alarmStartsBackgroundRankingOnlyWithPermissions() {
        Application app = TriedDevice.setUp();
        Intent alarm = new Intent("com.htc.zero.ACTION_ALARM_TRIGGERED");

        new RelevanceEngineReceiver().onReceive(app, alarm);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new RelevanceEngineReceiver().onReceive(app, alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.htc.zero.BACK_CMP", started.getAction());
        assertEquals(RelevanceEngine.class.getName(), started.getComponent().getClassName());
    }
}
