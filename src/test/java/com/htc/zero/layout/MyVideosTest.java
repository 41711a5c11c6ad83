package com.htc.zero.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.htc.trimslow.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home page "My videos" lists the videos of the media store that lie in the export folder; a tap plays one. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    private static Uri addVideo(Application app, String path) {
        ContentValues values = new ContentValues();
        // The display name is the text after the last slash, for example trip.mp4 for the exported
        // path.
        values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        values.put("_data", path);
        values.put("date_modified", 1000L);
        values.put("mime_type", "video/mp4");
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void exportedVideoIsListedAndPlays() throws Exception {
        Application app = TriedDevice.setUp();
        // Only this path lies in the export folder, and the DCIM video must be left out, which the
        // count of 1 checks.
        Uri exported = addVideo(app, "/sdcard/Movies/Zoe Highlights/trip.mp4");
        addVideo(app, "/sdcard/DCIM/Camera/raw.mp4");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try (ActivityController<ZeroMainActivity> controller =
                Robolectric.buildActivity(ZeroMainActivity.class, launch).setup()) {
            ListView list = null;
            // Polls up to 1000 rounds, 20 ms apart, and looks up the list view again each round
            // because it may not exist yet.
            for (int i = 0; i < 1000 && (list == null || list.getAdapter() == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                list = (ListView) controller.get().findViewById(R.id.list_content);
                Thread.sleep(20);
            }
            assertNotNull("my videos listed", list);
            assertEquals(1, list.getAdapter().getCount());

            // Drains the starts recorded during launch, so the next started activity is the one
            // the click starts.
            while (shadowOf(app).getNextStartedActivity() != null) {
            }
            list.getAdapter().getView(0, null, list).performClick();
            Intent play = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals("video/*", play.getType());
            // The last path segment of the inserted uri is its row id, so this checks that the
            // player gets the same row.
            assertEquals(exported.getLastPathSegment(), play.getData().getLastPathSegment());
        }
    }
}
