/*
 * Drives a complete share against the app server stub. The test registers an account with a token,
 * stores a small video plus fake metadata for it, and binds an in-process UploadService. It then
 * launches a share of two clips, one of which was never written to disk, and polls until the stub
 * records a share. The second test replays the first scenario and reads the static sVideo path it
 * left behind. tearDown stops the stub after each test.
 */
package com.htc.zero.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.htc.zero.TriedDevice;
import com.htc.zero.activity.ComposeShareTest;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.studio.software.upload.service.UploadService;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A clip removed before its upload: START_SHARE (IntentHelper.launchShareService) for two
 * clips of which one was deleted has ShareService leave the missing one out and post the share of
 * the other to the app server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShareTest {
    private AppServerStub mServer;
    /**
     * This is static so that theClipIsRegisteredUnderItsFileName can read the path written by the
     * scenario it replays.
     */
    private static String sVideo;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void clipRemovedBeforeUploadIsLeftOut() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        // The stub's address is written both to ZeroSettings and to the
        // "com.htc.csshare_preferences" file under SERVER_URI, so code reading either place
        // reaches the stub.
        app.getSharedPreferences("com.htc.csshare_preferences", 0).edit().putString("SERVER_URI", mServer.url()).commit();
        UploadMonitor.getInstance().setStorageType(UploadMonitor.StorageType.HTC_STORAGE, app);
        ZeroSettings.getInstance(app).setMyProfileFirstName("Ann");
        ZeroSettings.getInstance(app).setMyProfileLastName("Lee");
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        // An account of type com.htc.cs with a "default" auth token already set lets token lookups
        // succeed without any login flow.
        accounts.setAuthToken(account, "default", "token");

        File video = new File(app.getFilesDir(), "beach.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Only these bytes matter afterwards: the final assertion compares the object the
            // server stored with this file, byte for byte.
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        }
        sVideo = video.getPath();
        ComposeShareTest.addVideo(app, sVideo);
        // Robolectric's metadata retriever has no decoder, so width, height and a frame at time 0
        // are registered for this path; 1280x720 and the 320x180 frame share the 16:9 ratio.
        ShadowMediaMetadataRetriever.addMetadata(sVideo, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(sVideo, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addFrame(sVideo, 0, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        UploadService upload = Robolectric.buildService(UploadService.class).create().get();
        // Registering the service's binder under this component name means a bindService call from
        // the app to UploadService receives the binder directly, in the same JVM.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.htc.zero", UploadService.class.getName()),
                upload.onBind(new Intent("ACTION_FACTORY")));

        ArrayList<PlayListItem> playList = new ArrayList<PlayListItem>();
        // removed.mp4 is never created, so it plays the part of a clip deleted before the upload
        // began.
        File removed = new File(app.getFilesDir(), "removed.mp4");
        playList.add(new PlayListItem(removed.getPath(), 0, 4000, 0, 4000));
        playList.add(new PlayListItem(video.getPath(), 0, 4000, 0, 4000));
        DelayPostHelper.PostInfo postInfo = new DelayPostHelper.PostInfo();
        postInfo.setTitle("Beach");
        postInfo.setContent("sunset");
        postInfo.setShareDest(new ArrayList<String>());
        IntentHelper.launchShareService(app, new Intent(), null, playList, "Beach", "sunset", false, postInfo);
        // launchShareService only records a service start; getNextStartedService takes that intent
        // so the test can run ShareService with it.
        Intent start = shadowOf(app).getNextStartedService();

        Robolectric.buildService(ShareService.class, start).create().startCommand(0, 1);
        // The loop waits up to 400 rounds of 50 ms, about 20 seconds. Each round idles the main
        // looper so that callbacks posted by background work get to run.
        for (int i = 0; i < 400 && mServer.shares().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(mServer.shares().isEmpty());
        JSONObject share = mServer.shares().values().iterator().next();
        assertEquals("Beach", share.getString("title"));
        assertEquals("sunset", share.getString("desc"));
        // Exactly one file means the missing clip was dropped and the share was not abandoned.
        assertEquals(1, share.getJSONArray("files").length());
        JSONObject file = mServer.files().get(share.getJSONArray("files").getString(0));
        assertEquals("video", file.getString("type"));
        String stored = file.getString("url").substring(mServer.url().length() + "storage/".length());
        assertArrayEquals(Files.readAllBytes(video.toPath()), mServer.storedObjects().get(stored));
    }

    @Test
    public void theClipIsRegisteredUnderItsFileName() throws Exception {
        // This replays the whole first scenario inside this test, which also sets mServer and
        // sVideo.
        clipRemovedBeforeUploadIsLeftOut();
        JSONObject share = mServer.shares().values().iterator().next();
        JSONObject file = mServer.files().get(share.getJSONArray("files").getString(0));
        assertEquals(new File(sVideo).getName(), file.getString("name"));
    }
}
