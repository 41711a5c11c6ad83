/*
 * Two Robolectric tests of the storage settings. The first opens account settings, expects a
 * single row, clicks it, and checks that the recorded intent targets StorageSettingsActivity with
 * HOST_ACTIVITY naming the caller. The second resets the stored storage type to UNKNOWN and routes
 * the ACTION_FACTORY bind to a real UploadService binder. It taps the last row and waits for the
 * progress dialog to close, then checks the type is still UNKNOWN.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.htc.zero.TriedDevice;
import com.htc.zero.R;
import com.htc.studio.software.upload.service.UploadService;
import com.htc.zero.upload.UploadMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account settings list has one row, Storage, which opens the storage settings and
 * tells them which screen asked; a storage whose token can't be had is not kept.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageSettingsTest {

    @Test
    public void storageRowOpensStorageSettings() {
        TriedDevice.setUp();
        // setup() takes the activity through resume, and the idle after it runs any posted work
        // before the list is read.
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.list_common_settings);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built by the adapter, so its click must come from a listener set on the row
        // itself.
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StorageSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AccountSettingsActivity", next.getStringExtra("HOST_ACTIVITY"));
    }

    /** With no HTC account, choosing HTC storage ends as a failed token does: spinner gone, choice undone. */
    @Test
    public void htcStorageWithoutAccountIsUndone() throws Exception {
        Application app = TriedDevice.setUp();
        // UploadMonitor is a singleton, so the type is reset here; the final check can then only
        // pass if the choice was undone.
        UploadMonitor.getInstance().setStorageType(UploadMonitor.StorageType.UNKNOWN, app);
        Intent factory = new Intent("ACTION_FACTORY").setClassName("com.htc.zero", UploadService.class.getName());
        UploadService upload = Robolectric.buildService(UploadService.class).create().get();
        // From now on, a bind with this intent connects to the real service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(factory, factory.getComponent(), upload.onBind(factory));
        StorageSettingsActivity settings = Robolectric.buildActivity(StorageSettingsActivity.class,
                new Intent(app, StorageSettingsActivity.class).putExtra("HOST_ACTIVITY", "AccountSettingsActivity")).setup().get();

        ListView list = settings.findViewById(R.id.listview_setting);
        // With n rows, index n - 1 is the last one.
        int htc = list.getAdapter().getCount() - 1; // HTC storage is the last row
        list.getAdapter().getView(htc, null, list).performClick();
        // The dialog is checked right after the click, before any idling, so it must open
        // synchronously.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Up to 400 rounds of 50 ms, waiting for the dialog to close.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UploadMonitor.StorageType.UNKNOWN, UploadMonitor.getInstance().getStorageType(app));
    }
}
