package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.htc.zero.TriedDevice;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;

/**
 * Job 30: a share handed on by ShareCollectionActivity (setup done) opens the compose screen, which
 * shows the play list's video as its cover; its post action starts ShareService with the play list
 * and title.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeShareTest {
    private static String sVideo;

    /** The device's media store, holding the one video. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "mime_type", "duration" });
            c.addRow(new Object[] { 1, sVideo, "video/mp4", 4000 });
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
    public void postStartsTheShareService() throws Exception {
        Application app = TriedDevice.setUp();
        ZeroSettings.getInstance(app).setShowIntro(false);
        ZeroSettings.getInstance(app).setResetAccount(false);
        ZeroSettings.getInstance(app).setAccountId("me1");
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        File video = new File(app.getFilesDir(), "beach.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        }
        sVideo = video.getPath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowMediaMetadataRetriever.addMetadata(sVideo, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(sVideo, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addFrame(sVideo, 0, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        ArrayList<PlayListItem> playList = new ArrayList<PlayListItem>();
        playList.add(new PlayListItem(sVideo, 0, 4000, 0, 4000));

        Intent share = new Intent(app, ShareCollectionActivity.class)
                .putExtra(Intent.EXTRA_STREAM, ShareUtils.toJson(playList)).putExtra("title", "Beach");
        ShareCollectionActivity collection = Robolectric.buildActivity(ShareCollectionActivity.class, share).create().get();
        Intent composeIntent = null;
        for (int i = 0; i < 100 && composeIntent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            composeIntent = shadowOf(collection).getNextStartedActivity();
        }
        assertEquals(ShareZeroActivity.class.getName(), composeIntent.getComponent().getClassName());

        ShareZeroActivity compose = Robolectric.buildActivity(ShareZeroActivity.class, composeIntent).setup().get();
        for (int i = 0; i < 100 && !(compose.mCoverImageView.getDrawable() instanceof GalleryBitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(compose.mCoverImageView.getDrawable() instanceof GalleryBitmapDrawable);
        compose.findViewById(R.id.share_Button).performClick();

        Intent start = shadowOf(compose).getNextStartedService();
        assertEquals("com.htc.zero.START_SHARE", start.getAction());
        assertEquals("Beach", start.getStringExtra("collaboration_title"));
        ArrayList<PlayListItem> sent = ShareUtils.getPlayList(start.getStringExtra(Intent.EXTRA_STREAM));
        assertEquals(sVideo, sent.get(0).getPath());
    }
}
