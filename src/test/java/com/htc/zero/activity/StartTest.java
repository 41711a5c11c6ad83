/*
 * A single Robolectric test inserts a zero-type draft into the project content provider and
 * resolves the package's launch intent. It checks that intent targets ZeroMainActivity and starts
 * that activity with it. It then polls until the drafts list has an adapter, builds the first row,
 * and looks for the draft title with containsText, a depth-first TextView search.
 * try-with-resources closes the controller when the test ends.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.zero.TriedDevice;
import com.htc.zeroediting.R;
import com.htc.zeroediting.database.ProjectProviderStore;
import com.htc.zeroediting.database.ProjectProviderStore.Project.ProjectColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher starts the home page, and its Drafts page lists a draft saved in the project provider. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsDraftFromProjectProvider() throws Exception {
        Application app = TriedDevice.setUp();
        ContentValues values = new ContentValues();
        values.put(ProjectColumns._ID, "draft-1");
        values.put(ProjectColumns.TITLE, "Beach day");
        values.put(ProjectColumns.DRAFT_TYPE, ProjectProviderStore.DraftType.ZERO_DRAFT);
        values.put(ProjectColumns.DATE_ADDED, 1000L);
        values.put(ProjectColumns.DATE_MODIFIED, 1000L);
        // A null Uri would mean the provider refused the row, so the insert is asserted before the
        // screen opens.
        assertNotNull(app.getContentResolver().insert(ProjectProviderStore.Project.getContentUri(), values));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ZeroMainActivity.class.getName(), launch.getComponent().getClassName());
        try (ActivityController<ZeroMainActivity> controller =
                Robolectric.buildActivity(ZeroMainActivity.class, launch).setup()) {
            ListView list = null;
            // Up to 1000 rounds of 20 ms, about 20 s. The list can exist before its adapter is
            // set, so the loop waits for both.
            for (int i = 0; i < 1000 && (list == null || list.getAdapter() == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                list = (ListView) controller.get().findViewById(R.id.draft_list);
                Thread.sleep(20);
            }
            assertNotNull("drafts list shown", list);
            assertEquals(1, list.getAdapter().getCount());
            // A null convertView makes getView build a new, unattached row view from the first
            // item.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(true, containsText(row, "Beach day"));
        }
    }

    private static boolean containsText(View view, String text) {
        // contentEquals compares the CharSequence directly, so styled text matches on its
        // characters without a toString.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
