/*
 * Shares a Gallery collection end to end. The test puts one video row into the device's media
 * store and hands ShareCollectionActivity a key_bundle_collection bundle, whose where-params
 * select that row and whose provider URI names where to query. It then waits for the activity to
 * start ShareZeroActivity, and checks that the play list carried in EXTRA_STREAM holds exactly
 * that video with its duration. Finally it builds the compose screen from that intent and checks
 * that it stays open.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.TriedDevice;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * From Gallery: a collection handed to ShareCollectionActivity as its callers send it
 * (key_bundle_collection with its where-params) is loaded by the library player, and its clips
 * reach the compose screen as the share's play list.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryCollectionShareTest {
    /**
     * Set inside the test to the video's path, so the assertions can compare play-list paths with
     * it.
     */
    private static String sVideo;

    @Test
    public void collectionReachesTheComposeScreen() throws Exception {
        Application app = TriedDevice.setUp();
        // These settings match a finished first-run setup with account "me1", and the registered
        // account and token below make the user signed in.
        ZeroSettings.getInstance(app).setShowIntro(false);
        ZeroSettings.getInstance(app).setResetAccount(false);
        ZeroSettings.getInstance(app).setAccountId("me1");
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        File video = new File(app.getFilesDir(), "beach.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        }
        sVideo = video.getPath();
        ContentValues row = new ContentValues(); // the collection's one video, row 1 of the device's media store
        row.put("_display_name", "beach.mp4");
        row.put("_data", sVideo);
        // The date columns are fixed values, so the row does not depend on when the test runs.
        row.put("date_modified", 1700000000L);
        row.put("date_added", 1700000000L);
        row.put("datetaken", 1700000000000L);
        row.put("orientation", 0);
        row.put("mime_type", "video/mp4");
        row.put("width", 1280);
        row.put("height", 720);
        // This duration matches the 4000 registered with the metadata retriever below, and the
        // play list is expected to report 4000.
        row.put("duration", 4000);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // The shadow retriever reports this duration for the file's path, since the file holds no
        // playable video.
        ShadowMediaMetadataRetriever.addMetadata(sVideo, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        // The library player queries the given provider URI with this selection and its arguments.
        Bundle where = new Bundle();
        where.putString("key_files_where", "_id IN (?)");
        where.putStringArray("key_files_args", new String[] { "1" });
        Bundle collection = new Bundle();
        collection.putString("bkey_collection_id", "event-1");
        collection.putBundle("bkey_collection_where_params", where);
        collection.putLong("bkey_collection_time", System.currentTimeMillis());
        collection.putParcelable("LOAD_MEDIA_PROVIDER_URI", MediaStore.Files.getContentUri("external"));
        Intent share = new Intent(app, ShareCollectionActivity.class).putExtra("key_bundle_collection", collection);
        // Only create() is run, since the activity hands off to the compose screen rather than
        // showing its own UI.
        ShareCollectionActivity activity = Robolectric.buildActivity(ShareCollectionActivity.class, share).create().get();
        Intent compose = null;
        // getNextStartedActivity removes the intent it returns, so the loop keeps the first
        // non-null one and stops; it gives up after 400 rounds of 50 ms.
        for (int i = 0; i < 400 && compose == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            compose = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(ShareZeroActivity.class.getName(), compose.getComponent().getClassName());
        // The play list travels as a string in EXTRA_STREAM and is parsed back with
        // ShareUtils.getPlayList.
        ArrayList<PlayListItem> playList = ShareUtils.getPlayList(compose.getStringExtra(Intent.EXTRA_STREAM));
        assertEquals(1, playList.size());
        assertEquals(sVideo, playList.get(0).getPath());
        assertEquals(4000, playList.get(0).getDuration());
        ShareZeroActivity screen = Robolectric.buildActivity(ShareZeroActivity.class, compose).setup().get();
        // A compose screen that rejected its input would finish at once, so staying open shows
        // that the play list was accepted.
        assertFalse(screen.isFinishing());
    }
}
