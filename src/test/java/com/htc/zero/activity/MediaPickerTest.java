/*
 * Checks that the media picker lists only images and videos from a media store the test fills
 * through the content resolver, and returns the clicked entry. The first test captures the intent
 * IntentHelper.launchAddClips starts, builds the picker from it and polls until the grid has an
 * adapter. It then clicks row 0, presses OK and reads the picked URIs from the result. The second
 * test runs an upload against an AppServerStub through CancelUploadClipsTest.uploadPickedClip,
 * then polls for the share request and for the clips viewer's count. The third test sets the
 * storage type to UNKNOWN and follows the storage prompt.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.zero.TriedDevice;
import com.htc.zero.R;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.utils.IntentHelper;

import example.server.AppServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The picker a collaboration's "add clip" opens lists the photos and videos of
 * the media store, newest first, and returns the picked ones in EXTRA_STREAM.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /**
     * Inserts one row into the external Files table with the path, MIME type, MediaStore media
     * type and taken time. It returns the row id parsed from the URI the insert gives back, so a
     * test can compare it with the id of a picked URI.
     */
    private static long addFile(Application app, String path, String mime, int mediaType, long taken) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("mime_type", mime);
        values.put("media_type", mediaType);
        values.put("datetaken", taken);
        // MediaStore media types used by the callers: 1 is an image, 3 a video and 0 is none.
        Uri uri = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return ContentUris.parseId(uri);
    }

    @Test
    public void listsMediaAndReturnsThePickedOne() throws Exception {
        Application app = TriedDevice.setUp();
        // Three rows are added: an image taken at 1000, a video at 2000 and a text file at 3000.
        // Newest first and without the text file, the grid should show the video at position 0 and
        // the image at 1, so the count is 2 and row 0 must map to the video's id.
        addFile(app, "/sdcard/DCIM/old.jpg", "image/jpeg", 1, 1000L);
        long video = addFile(app, "/sdcard/DCIM/new.mp4", "video/mp4", 3, 2000L);
        addFile(app, "/sdcard/notes.txt", "text/plain", 0, 3000L);
        // The last test shows that with UNKNOWN storage the picker starts StorageSettingsActivity
        // first, so a known storage type is set before the picker is built.
        UploadMonitor.getInstance().setStorageType(UploadMonitor.StorageType.HTC_STORAGE, app);
        // A sticky broadcast also reaches receivers that register after it is sent, so anything
        // listening for connectivity when the picker starts still gets this intent.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // What IntentHelper.launchAddClips sends from the collaboration's clips page.
        Activity clips = Robolectric.buildActivity(Activity.class).setup().get();
        IntentHelper.launchAddClips(clips, new CollaborateEvent());
        // The intent comes from the recorded start rather than being built here, so the picker
        // gets exactly the extras that launchAddClips sets.
        Intent launch = shadowOf(clips).getNextStartedActivityForResult().intent;
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, launch).setup().get();

        GridView grid = picker.findViewById(R.id.gallery_selector_grid);
        // Waits up to 1000 rounds of 20 ms, about 20 seconds. Each round sleeps so off-thread
        // loading can advance, then idles the main looper so any posted adapter update runs. The
        // loop stops as soon as the grid has an adapter.
        for (int i = 0; i < 1000 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("media listed", grid.getAdapter());
        assertEquals(2, grid.getAdapter().getCount());

        // Clicks position 0 with a row view taken from the adapter and an id of 0, which selects
        // the newest item, the video.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        picker.findViewById(R.id.ok_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picked items come back as a parcelable list of URIs in EXTRA_STREAM.
        ArrayList<Uri> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, picked.size());
        // Compares row ids rather than whole URIs, so only the id addFile returned has to match.
        assertEquals(video, ContentUris.parseId(picked.get(0)));
    }

    /**
     * A video picked for a collaboration is uploaded with its cover, the share is posted, and the
     * clip joins the collaboration.
     */
    @Test
    public void pickedVideoUploadCompletes() throws Exception {
        Application app = TriedDevice.setUp();
        AppServerStub server = new AppServerStub();
        try {
            // The pick and the upload are driven by the helper in CancelUploadClipsTest, against
            // this test's stub server.
            CancelUploadClipsTest.uploadPickedClip(app, server);
            // Polls up to 400 times at 50 ms, about 20 seconds, until the stub has recorded the
            // share-create POST. The main looper is idled each round so callbacks from the upload
            // run.
            for (int i = 0; i < 400 && !server.requests().contains("POST /share/create/"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(server.requests().contains("POST /share/create/"));

            // The clips viewer opened again lists the added clip with my photo.
            ShareFeed feed = new ShareFeed();
            // COLLABORATE_ID carries a whole ShareFeed object with the collaboration id set, not a
            // plain id string.
            feed.setCollaborateId("c1");
            // Try-with-resources closes the viewer's controller when the block ends, which happens
            // before the finally block stops the server.
            try (ActivityController<ClipsViewerActivity> again = Robolectric.buildActivity(ClipsViewerActivity.class,
                    new Intent(app, ClipsViewerActivity.class).putExtra("COLLABORATE_ID", feed)).setup()) {
                ListView clips = again.get().findViewById(R.id.collaborate_clips_view);
                // The count starts empty so the loop runs at least once. A missing adapter also
                // reads as empty, so polling continues until row 0's count text reads "2 clips" or
                // 400 rounds have passed.
                String count = "";
                for (int i = 0; i < 400 && !count.equals("2 clips"); i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                    count = clips.getAdapter() == null ? "" : ((TextView) clips.getAdapter().getView(0, null, clips)
                            .findViewById(R.id.clips_item_count)).getText().toString();
                }
                assertEquals("2 clips", count);
            }
        } finally {
            // Stops the stub even when an assertion above fails, so the next test does not find it
            // still running.
            server.stop();
        }
    }

    /** With no storage chosen yet the picker asks for one, and closes when none is chosen. */
    @Test
    public void asksForStorageAndClosesWhenNoneIsChosen() {
        Application app = TriedDevice.setUp();
        UploadMonitor.getInstance().setStorageType(UploadMonitor.StorageType.UNKNOWN, app);
        // This intent is built directly with a CollaborateEvent extra, because this test does not
        // need the clips page's launch path.
        Intent launch = new Intent(app, MediaPickerActivity.class)
                .putExtra("collaborate_event", new CollaborateEvent());
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, launch).setup().get();

        // The first activity the picker starts for a result is the storage chooser.
        Intent storage = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(StorageSettingsActivity.class.getName(), storage.getComponent().getClassName());
        // HOST_ACTIVITY tells the storage screen which activity opened it.
        assertEquals("MediaPickerActivity", storage.getStringExtra("HOST_ACTIVITY"));
        // Delivers RESULT_CANCELED with no data to the picker's onActivityResult, standing for the
        // user choosing no storage. The picker is then expected to finish.
        shadowOf(picker).receiveResult(storage, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
    }
}
