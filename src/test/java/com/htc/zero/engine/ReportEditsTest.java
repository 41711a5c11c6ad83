package com.htc.zero.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.htc.trimslow.utils.ShoeBoxHelper;
import com.htc.zero.Shoebox;
import com.htc.zero.TriedDevice;
import com.htc.zero.engine.providers.RankProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 28 (report edits): ShoeBoxHelper's com.htc.zero.SUBMIT reaches RelevanceEngine, which
 * stores the edit as a weight (source 1, type 24, value = new file id) for the edited file, and
 * ranks the edited file's row of the rank table.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportEditsTest {

    @Test
    public void submittedEditIsStoredAsWeight() throws Exception {
        Application app = TriedDevice.setUp();
        ContentValues media = new ContentValues();
        media.put("_id", 10L);
        media.put("_data", "/sdcard/DCIM/clip.mp4");
        app.getContentResolver().insert(Shoebox.Rank.CONTENT_URI, media);

        ShoeBoxHelper.notifyEditing(app, 10L, 20L);
        Intent submit = shadowOf(app).getNextStartedService();
        assertNotNull(submit);
        assertEquals(RelevanceEngine.class.getName(), submit.getComponent().getClassName());

        Robolectric.buildService(RelevanceEngine.class, submit).create().startCommand(0, 1);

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

        for (int i = 0; i < 100; i++) {
            c = app.getContentResolver().query(Shoebox.Rank.CONTENT_URI, new String[] { "_id" },
                    RankProvider.HAS_RANK_QUERY, null, null);
            if (c.getCount() > 0) break;
            c.close();
            Thread.sleep(100);
        }
        assertTrue(c.moveToFirst());
        assertEquals(10L, c.getLong(0));
        c.close();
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
