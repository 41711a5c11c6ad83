package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.htc.zero.TriedDevice;
import com.htc.zero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 33: the account settings list has one row, Storage, which opens the storage settings and
 * tells them which screen asked.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageSettingsTest {

    @Test
    public void storageRowOpensStorageSettings() {
        TriedDevice.setUp();
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.list_common_settings);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StorageSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AccountSettingsActivity", next.getStringExtra("HOST_ACTIVITY"));
    }
}
