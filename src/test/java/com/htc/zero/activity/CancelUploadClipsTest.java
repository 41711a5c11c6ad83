/*
 * Each test takes the same path: addPickedClip points the app at an AppServerStub, signs in an
 * account and binds set-up UploadService and CollaborateService instances. It puts one clip in the
 * media store, drives the clips viewer's Add through MediaPickerActivity, and returns the
 * START_SHARE intent the viewer started. One test feeds that intent to a ShareService and cancels
 * it through the confirmation activity; the other two make the same upload fail, either by
 * stopping the server or by switching storage to VDisk. Work runs on background threads that post
 * to the main looper, so the tests poll by sleeping and idling that looper. nextService reads and
 * consumes the app's started-service queue, so the order of its calls matters.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.widget.GridView;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.studio.software.upload.service.UploadService;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.services.CollaborateService;
import com.htc.zero.services.ShareService;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Clips added to a collaboration: the clips viewer's Add picks a clip in
 * MediaPickerActivity and ShareService starts uploading it; the upload notification's
 * ConfirmCancelUploadClipsActivity asks first, Yes has CollaborateService hand the cancel to
 * ShareService for that collaboration, and nothing is posted to the server. With the feed
 * page open and the network lost right after Add, the upload's posting record ends failed.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelUploadClipsTest {
    /**
     * Created at the start of each test and stopped after it; the tests read the requests it has
     * recorded.
     */
    private AppServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void pickedClipsUploadUntilCancelled() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        // The controller is kept so that the cancel below reaches the same ShareService instance
        // that runs the upload.
        ServiceController<ShareService> share = uploadPickedClip(app, mServer);
        // Waits up to 400 × 50 ms, about 20 seconds, for the upload to reach the server's
        // file-create call; searching the string form of requests() matches the path anywhere
        // inside a recorded request.
        for (int i = 0; i < 400 && !mServer.requests().toString().contains("/File/Create/"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mServer.requests().toString().contains("/File/Create/"));

        // Cancel, and Yes.
        ConfirmCancelUploadClipsActivity confirm = Robolectric.buildActivity(ConfirmCancelUploadClipsActivity.class,
                new Intent().putExtra("collaborate_id", "c1")).setup().get();
        // Lets the activity show its dialog before Yes is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes finishes the confirmation activity as well as answering it.
        assertTrue(confirm.isFinishing());
        // The cancel goes out in two hops: the confirmation starts CollaborateService with
        // ADD_CLIPS_CANCEL, and that service starts ShareService with CANCEL_UPLOAD for the
        // collaboration. Robolectric only records started services, so each hop is run by hand
        // here.
        Intent addClipsCancel = nextService(app, CollaborateService.class);
        assertEquals("com.htc.zero.ADD_CLIPS_CANCEL", addClipsCancel.getAction());
        // A new CollaborateService handles the intent; flags are 0 and 2 is only the start id.
        Robolectric.setupService(CollaborateService.class).onStartCommand(addClipsCancel, 0, 2);
        Intent cancel = nextService(app, ShareService.class);
        assertEquals("com.htc.zero.CANCEL_UPLOAD", cancel.getAction());
        assertEquals("c1", cancel.getStringExtra("collaborate_id"));
        // Start id 3 follows the 1 used when the upload began.
        share.get().onStartCommand(cancel, 0, 3);

        // The upload ends without a share, and its notification is gone.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Here requests() is checked for an exact entry, not a substring.
        assertFalse(mServer.requests().contains("POST /share/create/"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may be left at all, the upload's included.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /** Adding clips with the feed page open, when the network is lost right after Add. */
    @Test
    public void addedClipsWhoseUploadFailsEndInAnError() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        Intent start = addPickedClip(app, mServer);
        // Set before ZeroMainActivity is built below, so they are in place when it launches.
        ZeroSettings.getInstance(app).setShowIntro(false);
        ZeroSettings.getInstance(app).setResetAccount(false);
        // The feed page is open, and the network is lost before ShareService takes the upload.
        Robolectric.buildActivity(ZeroMainActivity.class, IntentHelper.getLaunchZeroFeedIntent(app, false)).setup();
        // The server goes down after the feed page is up and before ShareService gets the
        // START_SHARE intent, so no upload request that follows gets an answer.
        mServer.stop();
        Robolectric.buildService(ShareService.class, start).create().startCommand(0, 1);
        // The upload's notification turns into its error ("Tap to retry"), and its posting record
        // ends failed (4).
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification failed = null;
        // Polls up to about 20 seconds for a notification whose text is "Tap to retry"; if several
        // match, the last one seen is kept.
        for (int i = 0; i < 400 && failed == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (StatusBarNotification n : nm.getActiveNotifications()) {
                if ("Tap to retry".equals(n.getNotification().extras.getString(Notification.EXTRA_TEXT))) {
                    failed = n;
                }
            }
        }
        assertNotNull(failed);
        // The failed notification's id is looked up as the feed id of the posting record.
        assertEquals(4, feedState(app, failed.getId()));
    }

    /** Adding clips when the chosen storage is VDisk, whose files the app server cannot create. */
    @Test
    public void addedClipsForVDiskStorageEndInAnError() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        Intent start = addPickedClip(app, mServer);
        // Overrides the HTC_STORAGE that addPickedClip set, before ShareService takes the upload.
        UploadMonitor.getInstance().setStorageType(UploadMonitor.StorageType.VDISK, app);
        Robolectric.buildService(ShareService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification failed = null;
        // Same 20-second poll as in the network test; only the error notification is checked here.
        for (int i = 0; i < 400 && failed == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (StatusBarNotification n : nm.getActiveNotifications()) {
                if ("Tap to retry".equals(n.getNotification().extras.getString(Notification.EXTRA_TEXT))) {
                    failed = n;
                }
            }
        }
        assertNotNull(failed);
    }

    /** The state of the posting record (4 failed), -1 when there is none. */
    private static int feedState(Context context, int feedId) {
        // A one-element array, because the lambda may capture only effectively final locals. The
        // result is whatever the callback stored before getFeedItemById returned: the record's
        // status, -1 for a null item, or -1 if the callback has not run.
        final int[] state = { -1 };
        FeedManager.getFeedItemById(context, feedId, item -> state[0] = item != null ? item.getStatus() : -1);
        return state[0];
    }

    /**
     * My collaboration c1 on the server and a clip in the media store; the clips viewer's Add picks
     * the clip, and ShareService, started as the viewer asks, uploads it.
     */
    static ServiceController<ShareService> uploadPickedClip(Application app, AppServerStub server) throws Exception {
        // create() then startCommand with flags 0 and start id 1; the controller is returned so
        // that a later command reaches the same instance.
        ServiceController<ShareService> share = Robolectric.buildService(ShareService.class, addPickedClip(app, server)).create();
        share.startCommand(0, 1);
        return share;
    }

    /** The clips viewer's Add picks the clip: the START_SHARE it asks of ShareService. */
    static Intent addPickedClip(Application app, AppServerStub server) throws Exception {
        // The profile id, the account id and the collaboration's owner are all me1, so they name
        // the same user.
        server.setProfile(new JSONObject().put("id", "me1"));
        ZeroSettings.getInstance(app).setServerUri(server.url());
        // The stub's address goes into ZeroSettings and also into the shared preferences file
        // under SERVER_URI, so both places read it.
        app.getSharedPreferences("com.htc.csshare_preferences", 0).edit().putString("SERVER_URI", server.url()).commit();
        ZeroSettings.getInstance(app).setAccountId("me1");
        UploadMonitor.getInstance().setStorageType(UploadMonitor.StorageType.HTC_STORAGE, app);
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        // Auth token type "default" with the value "token".
        accounts.setAuthToken(account, "default", "token");
        // Sticky, so connectivity receivers registered later still get this broadcast.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A created UploadService whose binder is handed to any bind with an intent matching this
        // ACTION_FACTORY one; a bind with a different intent does not connect to it.
        UploadService upload = Robolectric.buildService(UploadService.class).create().get();
        Intent factory = new Intent("ACTION_FACTORY").setClassName("com.htc.zero", UploadService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(factory, factory.getComponent(),
                upload.onBind(factory));
        // Binding by CollaborateService's component name yields a binder around this set-up
        // instance.
        CollaborateService collaborations = Robolectric.setupService(CollaborateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CollaborateService.class),
                new CollaborateService.CollaborateBinder(collaborations));
        // A clip on the device, in its media store.
        File clip = new File(app.getFilesDir(), "surf.mp4");
        // A short fixed header is written so that the file exists and is not empty; its size and
        // frame come from ShadowMediaMetadataRetriever, registered below under the same path.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        }
        ContentValues row = new ContentValues();
        row.put("_data", clip.getPath());
        row.put("mime_type", "video/mp4");
        // 3 is MediaStore's media type for video.
        row.put("media_type", 3);
        row.put("datetaken", 1000L);
        // Inserted through the media-store provider that TriedDevice set up.
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // One 320 × 180 frame registered at time 0.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        // My collaboration, with one photo of mine.
        server.putCollaboration("c1", new JSONObject()
                .put("metadata", new JSONObject().put("title", "Picnic").put("owner", "me1"))
                .put("me", new JSONObject().put("id", "me1").put("status", "owner").put("files", new JSONObject()
                        .put("f1", new JSONObject().put("data", new JSONObject().put("type", "photo")
                                .put("url", server.url() + "p/f1.jpg"))))));

        ShareFeed feed = new ShareFeed();
        feed.setCollaborateId("c1");
        // The extra named COLLABORATE_ID carries the whole ShareFeed, with only its collaboration
        // id set.
        Intent open = new Intent(app, ClipsViewerActivity.class).putExtra("COLLABORATE_ID", feed);
        // Closing the controller at the end of the try tears the viewer down.
        try (ActivityController<ClipsViewerActivity> controller =
                Robolectric.buildActivity(ClipsViewerActivity.class, open).setup()) {
            ClipsViewerActivity viewer = controller.get();
            // Waits up to about 20 seconds until the viewer's fetch of c1 has been saved as a
            // local collaboration event.
            for (int i = 0; i < 400 && new CollaborationHelper(app).getCollaborateEventByCollaborateId("c1") == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Rebuilds the options menu now that the event exists, before Add is clicked.
            viewer.invalidateOptionsMenu();

            // Add opens the picker; the clip is picked.
            assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_add_clip));
            // Robolectric only records the started picker, so it is built here from the viewer's
            // intent.
            Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
            MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick).setup().get();
            GridView grid = picker.findViewById(R.id.gallery_selector_grid);
            // Up to 1000 × 20 ms, about 20 seconds, for the grid's adapter to load from the media
            // store.
            for (int i = 0; i < 1000 && grid.getAdapter() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Position 0 is the only clip in the media store.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            picker.findViewById(R.id.ok_button).performClick();
            // The picker's result is delivered to the viewer by hand and matched to the request
            // through the pick intent.
            shadowOf(viewer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            // The clip goes to ShareService as a file of the play list, for the collaboration.
            Intent start = nextService(app, ShareService.class);
            assertEquals("com.htc.zero.START_SHARE", start.getAction());
            assertEquals("c1", start.getStringExtra("collaborate_id"));
            // The play list travels as a string in EXTRA_STREAM and is parsed back here.
            ArrayList<PlayListItem> playList = ShareUtils.getPlayList(start.getStringExtra(Intent.EXTRA_STREAM));
            assertEquals(clip.getPath(), playList.get(0).getPath());
            return start;
        }
    }

    /** The next service started of this class (the app's BI log service starts too). */
    static Intent nextService(Application app, Class<?> service) {
        // Takes intents off the app's started-service queue until one names this class; intents
        // skipped on the way, such as the BI log service's, are consumed and lost.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        // null when the queue runs out first.
        return null;
    }
}
