/*
 * Runs a collaboration download end to end. The test seeds the app server stub with stored objects
 * and a collaboration whose owner u2 holds one video and one photo. It starts CollaborateService
 * with DOWNLOAD_COLLABORATE and polls until the media store has two rows. It then polls the saved
 * CollaborateEvent until its second item has a local path, and checks that each file is non-empty
 * and that the video's bytes match the stored ones.
 */
package com.htc.zero.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.TriedDevice;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * DOWNLOAD_COLLABORATE for a collaboration id has CollaborateService fetch the
 * collaboration from the app server and download its clips; each lands in the media store with
 * its type, and the saved collaboration lists the clips at their local paths.
 */
@RunWith(RobolectricTestRunner.class)
public class CollaborationDownloadTest {
    private AppServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void downloadedClipsAreListed() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        // "me1" is the same id as the "me" member in the collaboration stored below, which holds
        // no files of its own.
        ZeroSettings.getInstance(app).setAccountId("me1");
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        // Because the broadcast is sticky, a receiver that registers later still gets this
        // connectivity intent when it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Bob's clip and photo, stored on the server.
        Map<String, byte[]> clips = new HashMap<String, byte[]>();
        // Each map key is the part of a file URL that follows "storage/", so the URLs in the
        // collaboration below resolve to these bytes.
        clips.put("bucket/bob/clip", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // ImageIO encodes a real 8x6 RGB JPEG, so the photo is decodable image data.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        clips.put("bucket/bob/photo", photo.toByteArray());
        mServer.storedObjects().putAll(clips);
        mServer.putCollaboration("c1", new JSONObject()
                .put("metadata", new JSONObject().put("title", "Picnic").put("owner", "u2"))
                .put("me", new JSONObject().put("id", "me1").put("status", "join").put("files", new JSONObject()))
                .put("u2", new JSONObject().put("id", "u2").put("status", "owner").put("firstName", "Bob")
                        .put("files", new JSONObject()
                                .put("f1", file("video", mServer.url() + "storage/bucket/bob/clip"))
                                .put("f2", file("photo", mServer.url() + "storage/bucket/bob/photo")))));

        Intent download = new Intent(app, CollaborateService.class).setAction("com.htc.zero.DOWNLOAD_COLLABORATE")
                .putExtra("collaborate_id", "c1");
        Robolectric.buildService(CollaborateService.class, download).create().startCommand(0, 1);
        // The loop waits up to about 20 seconds (400 rounds of 50 ms) until the external files
        // table holds at least two rows, idling the main looper each round.
        for (int i = 0; i < 400 && app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null).getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Sorting on mime_type puts image/jpeg before video/mp4, which fixes the order the
        // assertions below expect.
        Cursor rows = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] { "_data", "mime_type" }, null, null, "mime_type");
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("image/jpeg", rows.getString(1));
        rows.moveToNext();
        assertEquals("video/mp4", rows.getString(1));
        rows.close();
        CollaborateEvent saved = null;
        // The event is read again every round, because it can be saved before the local path of
        // its second item is filled in.
        for (int i = 0; i < 400 && (saved == null || saved.getAllMediaItems().get(1).getPath() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            saved = new CollaborationHelper(app).getCollaborateEventByCollaborateId("c1");
        }
        assertNotNull(saved);
        assertEquals(2, saved.getAllMediaItems().size());
        for (MediaItem clip : saved.getAllMediaItems()) {
            // The photo is saved as decoded, the clip as it was stored.
            assertTrue(clip.getPath(), new File(clip.getPath()).length() > 0);
            if (MediaItem.VIDEO.equals(clip.getItemType())) {
                assertArrayEquals(clips.get("bucket/bob/clip"), Files.readAllBytes(new File(clip.getPath()).toPath()));
            }
        }
    }

    /** A file of a collaborator as the server answers it. */
    private static JSONObject file(String type, String url) throws Exception {
        // The type and url are wrapped under a "data" key.
        return new JSONObject().put("data", new JSONObject().put("type", type).put("url", url));
    }
}
