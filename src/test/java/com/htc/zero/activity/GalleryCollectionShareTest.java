package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import java.util.HashMap;
import java.util.Map;

/**
 * Job 30 from Gallery: a collection handed to ShareCollectionActivity as its callers send it
 * (key_bundle_collection with its where-params) is loaded by the library player, and its clips
 * reach the compose screen as the share's play list.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryCollectionShareTest {
    private static String sVideo;

    /** The device's media store, holding the collection's one video. */
    public static class MediaStoreOnDevice extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("_id", 1);
            row.put("_display_name", "beach.mp4");
            row.put("_data", sVideo);
            row.put("date_modified", 1700000000L);
            row.put("date_added", 1700000000L);
            row.put("datetaken", 1700000000000L);
            row.put("orientation", 0);
            row.put("mime_type", "video/mp4");
            row.put("width", 1280);
            row.put("height", 720);
            row.put("duration", 4000);
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
            MatrixCursor c = new MatrixCursor(columns);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            c.addRow(values);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void collectionReachesTheComposeScreen() throws Exception {
        Application app = TriedDevice.setUp();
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
        Robolectric.setupContentProvider(MediaStoreOnDevice.class, "media");
        ShadowMediaMetadataRetriever.addMetadata(sVideo, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        Bundle where = new Bundle();
        where.putString("key_files_where", "_id IN (?)");
        where.putStringArray("key_files_args", new String[] { "1" });
        Bundle collection = new Bundle();
        collection.putString("bkey_collection_id", "event-1");
        collection.putBundle("bkey_collection_where_params", where);
        collection.putLong("bkey_collection_time", System.currentTimeMillis());
        collection.putParcelable("LOAD_MEDIA_PROVIDER_URI", MediaStore.Files.getContentUri("external"));
        Intent share = new Intent(app, ShareCollectionActivity.class).putExtra("key_bundle_collection", collection);
        ShareCollectionActivity activity = Robolectric.buildActivity(ShareCollectionActivity.class, share).create().get();
        Intent compose = null;
        for (int i = 0; i < 200 && compose == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            compose = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(ShareZeroActivity.class.getName(), compose.getComponent().getClassName());
        ArrayList<PlayListItem> playList = ShareUtils.getPlayList(compose.getStringExtra(Intent.EXTRA_STREAM));
        assertEquals(1, playList.size());
        assertEquals(sVideo, playList.get(0).getPath());
        assertEquals(4000, playList.get(0).getDuration());
        ShareZeroActivity screen = Robolectric.buildActivity(ShareZeroActivity.class, compose).setup().get();
        assertFalse(screen.isFinishing());
    }
}
