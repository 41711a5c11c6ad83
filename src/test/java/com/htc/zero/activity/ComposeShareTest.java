/*
 * Runs the whole share flow under Robolectric, replaying by hand each service and activity the app
 * starts, since the test gets intents back rather than running components. The main test points
 * the app at a local AppServerStub and registers two share targets, one taking video and one
 * taking only text. It drives the compose screen, the text editor and ShareService through three
 * starts, checking what the stub recorded and what notifications were posted. Work spread over
 * background threads is awaited by loops that sleep and idle the main looper up to a fixed number
 * of tries. The server and the feed observer are kept in fields so tearDown can release them.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.studio.software.upload.service.UploadService;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.library.collaborate.PlayListItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.logdata.PostFeedHelper;
import com.htc.zero.services.ShareService;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.utils.DelayPostHelper;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Gallery share (ShareCollectionActivity) opens the compose screen; the caption is
 * typed in the text editor (left once with Back), Instagram and Twitter are ticked and Post starts
 * ShareService, which uploads the video, creates the collaboration and posts the share to the app
 * server, while the feed page Post opens keeps the posting record. The status poll decides the
 * share complete; the server's SHARE_COMPLETE push then has the video fetched for Instagram alone
 * and scanned, and the offer's tap hands it to Instagram.
 * An invitation message typed for the share comes back as its caption.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeShareTest {
    /**
     * Path of the video file written by whichever test ran last; both tests assign it before use.
     */
    private static String sVideo;
    /**
     * Kept in a field so tearDown can stop the stub even when an assertion fails partway through.
     */
    private AppServerStub mServer;
    /**
     * The helper and its observer are kept together so tearDown can detach exactly this observer;
     * the second test never assigns either, so both stay null there.
     */
    private PostFeedHelper mFeeds;
    private Observer mFeedWrites;

    /** The video, in the device's media store. */
    public static void addVideo(Application app, String path) {
        // Only the path, the mime type and a duration of 4000 are stored, and that duration
        // matches the end values of the play list items built in both tests.
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("mime_type", "video/mp4");
        row.put("duration", 4000);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    @After
    public void tearDown() {
        // JUnit makes a new instance for each test, so these fields are null unless this test
        // reached the lines that set them.
        if (mServer != null) {
            mServer.stop();
        }
        if (mFeeds != null) {
            mFeeds.deleteObserver(mFeedWrites);
        }
    }

    @Test
    public void captionedShareReachesTheServerAndInstagram() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        mServer.setProfile(new JSONObject().put("id", "me1"));
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        // The server address goes both into ZeroSettings and into the preferences file named here
        // under SERVER_URI, so code reading either source talks to the same stub.
        app.getSharedPreferences("com.htc.csshare_preferences", 0).edit().putString("SERVER_URI", mServer.url()).commit();
        ZeroSettings.getInstance(app).setShowIntro(false);
        ZeroSettings.getInstance(app).setResetAccount(false);
        // The account id is set to me1, the same id the stub's profile returns.
        ZeroSettings.getInstance(app).setAccountId("me1");
        ZeroSettings.getInstance(app).setMyProfileFirstName("Ann");
        ZeroSettings.getInstance(app).setMyProfileLastName("Lee");
        UploadMonitor.getInstance().setStorageType(UploadMonitor.StorageType.HTC_STORAGE, app);
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        // Sent sticky so receivers registered later in the flow still get a connectivity change.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Instagram is on the device and takes shared videos.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Share");
        // The activity is added under its label, and its ACTION_SEND filter for video types lets
        // package manager queries resolve a video share to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram).applicationInfo.nonLocalizedLabel = "Instagram";
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("video/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, send);
        // Twitter too, which takes shared text.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Share");
        // This target's filter accepts only text/plain, so it is never resolved for a video
        // intent; the single download asserted later depends on this.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter).applicationInfo.nonLocalizedLabel = "Twitter";
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, text);

        File video = new File(app.getFilesDir(), "beach.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The bytes are never parsed here; they are later compared with the uploaded object
            // and with the downloaded copy.
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        }
        sVideo = video.getPath();
        addVideo(app, sVideo);
        // Width 1280 and height 720 are reported for the file, along with a 320 by 180 frame at
        // time 0, so metadata reads and thumbnails succeed.
        ShadowMediaMetadataRetriever.addMetadata(sVideo, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(sVideo, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addFrame(sVideo, 0, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        // The upload service is created directly and its binder registered for that component, so
        // a bind from the app receives it without a real service start.
        UploadService upload = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.htc.zero", UploadService.class.getName()),
                upload.onBind(new Intent("ACTION_FACTORY")));
        ArrayList<PlayListItem> playList = new ArrayList<PlayListItem>();
        // One play list item for the video; openCompose serializes the list to JSON through
        // ShareUtils.
        playList.add(new PlayListItem(sVideo, 0, 4000, 0, 4000));

        // The posting records written in state 3 (posted) while a feed page observes them besides
        // this observer; a record already lost is not written.
        Set<Integer> posted3 = ConcurrentHashMap.newKeySet();
        mFeeds = PostFeedHelper.getInstance(app);
        mFeedWrites = (feeds, item) -> {
            // The count must exceed 1, so a status 3 write is only recorded while some other
            // observer, such as the feed page opened after Post, is registered besides this one.
            if (((FeedItem) item).getStatus() == 3 && feeds.countObservers() > 1) {
                posted3.add(((FeedItem) item).getFeedID());
            }
        };
        mFeeds.addObserver(mFeedWrites);

        ActivityController<ShareZeroActivity> composing = openCompose(app, playList);
        ShareZeroActivity compose = composing.get();

        // The caption opens the text editor; left with Back, a tap on the caption opens it again.
        compose.mCaptionText.requestFocus();
        // Focusing the caption is expected to start the editor for a result; resolving the intent
        // through the package manager checks that the action maps to TextEditorActivity.
        Intent editIntent = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals("com.htc.zero.TEXT_EDITOR", editIntent.getAction());
        ResolveInfo editor = app.getPackageManager().resolveActivity(editIntent, 0);
        assertEquals(TextEditorActivity.class.getName(), editor.activityInfo.name);
        // Compose is paused while the editor is in front and resumed after the result, following
        // the lifecycle an activity result arrives in.
        composing.pause();
        // The intent is copied and given an explicit class so Robolectric can build the editor
        // from it.
        TextEditorActivity edit = Robolectric.buildActivity(TextEditorActivity.class,
                new Intent(editIntent).setClassName(app, editor.activityInfo.name)).setup().get();
        edit.onBackPressed();
        // Whatever code and data Back leaves are delivered; the next check proves the caption can
        // still open the editor afterwards.
        shadowOf(compose).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        composing.resume();
        compose.mCaptionText.requestFocus();
        assertEquals("com.htc.zero.TEXT_EDITOR", shadowOf(compose).getNextStartedActivityForResult().intent.getAction());
        // There the caption is typed.
        edit = Robolectric.buildActivity(TextEditorActivity.class,
                new Intent(editIntent).setClassName(app, editor.activityInfo.name)).setup().get();
        type(edit, "Sunset at the beach");
        shadowOf(compose).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Sunset at the beach", compose.mCaptionText.getText().toString());

        // Instagram and Twitter are ticked, and Post starts the share and opens the feed page.
        ViewGroup list = compose.findViewById(R.id.share_dest_list_layout);
        ShareZeroActivity$ShareDestAdapter adapter = compose.mShareDestAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            SparseArray<Object> row = adapter.getItem(i);
            ResolveInfo target = (ResolveInfo) row.get(1002);
            if (target != null && target.activityInfo.packageName.matches("com.instagram.android|com.twitter.android")) {
                ((HtcCheckBox) adapter.getView(i, null, list).findViewById(R.id.checkbox)).setChecked(true);
            }
        }
        compose.findViewById(R.id.share_Button).performClick();
        // nextService skips other services the click started and returns the first ShareService
        // start.
        Intent start = nextService(compose, ShareService.class);
        assertEquals("com.htc.zero.START_SHARE", start.getAction());
        // The activity started by Post becomes the feed page, which gives the posting record the
        // second observer mFeedWrites requires.
        Robolectric.buildActivity(ZeroMainActivity.class, shadowOf(compose).getNextStartedActivity()).setup();

        // ShareService runs with start id 1; the loop then waits up to 400 tries of 50 ms, about
        // 20 seconds, for the status poll alarm, whose appearance follows the share being posted.
        Robolectric.buildService(ShareService.class, start).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 400 && pollAlarm(alarms) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(mServer.shares().isEmpty());
        // Only the first recorded share is checked; its title comes from the title extra in
        // openCompose and its desc from the typed caption.
        JSONObject posted = mServer.shares().values().iterator().next();
        assertEquals("Beach", posted.getString("title"));
        assertEquals("Sunset at the beach", posted.getString("desc"));
        assertTrue(mServer.collaborations().containsKey(posted.getString("cid")));
        JSONObject file = mServer.files().get(posted.getJSONArray("files").getString(0));
        // The stored key is what follows the server address and storage/ in the file url; for the
        // server address followed by storage/k it is k.
        String stored = file.getString("url").substring(mServer.url().length() + "storage/".length());
        assertArrayEquals(Files.readAllBytes(video.toPath()), mServer.storedObjects().get(stored));

        // The status poll's alarm fires once: the server's answer decides the share complete (3).
        String shareId = posted.getString("share_id");
        // The same number is later matched against FeedItem ids in posted3 and used as the id of
        // the share's notification.
        int feedId = new DelayPostHelper(app).queryNotificationId(shareId);
        // Firing the alarm sends its PendingIntent, which starts ShareService with
        // DELAY_POST_TIMEOUT; the test replays that start as id 2.
        alarms.fireAlarm(pollAlarm(alarms));
        shadowOf(Looper.getMainLooper()).idle();
        Intent timeout = nextService(app, ShareService.class);
        assertEquals("com.htc.zero.DELAY_POST_TIMEOUT", timeout.getAction());
        Robolectric.buildService(ShareService.class, timeout).create().startCommand(0, 2);
        // Waits up to about 20 seconds for the status 3 record of this feed to be written while
        // the feed page observes.
        for (int i = 0; i < 400 && !posted3.contains(feedId); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(posted3.contains(feedId));

        // The server's push that the share is done: the video is fetched for Instagram.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.htc.zero")
                .putExtra("__apps", "com.htc.zero").putExtra("message", "SHARE_COMPLETE")
                .putExtra("share_id", shareId), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent delayPost = nextService(app, ShareService.class);
        assertEquals("com.htc.zero.DELAY_POST", delayPost.getAction());
        // By this point no status poll alarm remains scheduled.
        assertNull(pollAlarm(alarms));
        Robolectric.buildService(ShareService.class, delayPost).create().startCommand(0, 3);
        // Downloaded for Instagram only (Twitter is not offered the video) and handed to the media
        // scanner, whose answer posts the offer; the share's own notification goes.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keeps waiting while the share's own notification is still shown or nothing has been
        // posted yet; it stops once that notification is gone and some other one exists.
        for (int i = 0; i < 400 && (shadowOf(nm).getNotification(feedId) != null || shadowOf(nm).size() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one GET of the stored object proves the video was fetched once, for the single
        // target that accepts video.
        assertEquals(1, Collections.frequency(mServer.requests(), "GET /storage/" + stored));
        assertEquals(1, shadowOf(nm).size());
        Notification offer = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Share to Instagram", offer.tickerText.toString());
        // The first path given to the media scanner is taken as the downloaded copy, and its bytes
        // must match the original file.
        File fetched = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(fetched.toPath()));

        // Its tap opens the app, which hands the video with its title to Instagram.
        Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
        ZeroMainActivity main = Robolectric.buildActivity(ZeroMainActivity.class, tap).setup().get();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals("com.instagram.android", post.getPackage());
        // The stream Uri must be the tap's data, and that Uri must resolve through the media store
        // to the downloaded file.
        assertEquals(tap.getData(), post.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(fetched.getPath(), queryPath(app, tap.getData()));
        assertEquals("Beach", post.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The share status poll's alarm (DELAY_POST_TIMEOUT), null when none is set. */
    private static ShadowAlarmManager.ScheduledAlarm pollAlarm(ShadowAlarmManager alarms) {
        // Alarms with no PendingIntent are skipped; the first whose saved intent carries the poll
        // action is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null
                    && "com.htc.zero.DELAY_POST_TIMEOUT".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The file a media store Uri stands for. */
    private static String queryPath(Context context, Uri uri) {
        // The cursor is closed by try-with-resources; a query with no row yields null.
        try (Cursor c = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The invitation message typed in the text editor comes back to the share as its caption. */
    @Test
    public void invitationMessageBecomesTheCaption() throws Exception {
        // Unlike the first test, no server, share targets or video metadata are set up, as only
        // the compose and invite screens run.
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
        // The same bytes as the first test, written in one call.
        Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        sVideo = video.getPath();
        addVideo(app, sVideo);
        ArrayList<PlayListItem> playList = new ArrayList<PlayListItem>();
        playList.add(new PlayListItem(sVideo, 0, 4000, 0, 4000));
        ShareZeroActivity compose = openCompose(app, playList).get();

        // Invite: the message, prefilled with the title, is typed in the text editor; an address is added.
        compose.findViewById(R.id.add_participant).performClick();
        Intent inviteIntent = shadowOf(compose).getNextStartedActivityForResult().intent;
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class, inviteIntent).setup().get();
        invite.mDescriptionTextbox.requestFocus();
        Intent editIntent = shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals("com.htc.zero.TEXT_EDITOR", editIntent.getAction());
        assertEquals("Beach", editIntent.getStringExtra("prefill_text"));
        TextEditorActivity edit = Robolectric.buildActivity(TextEditorActivity.class,
                new Intent(editIntent).setClass(app, TextEditorActivity.class)).setup().get();
        type(edit, "Join our beach day");
        shadowOf(invite).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // An address is entered before Done, and the result code is expected to be RESULT_OK.
        invite.mCustomEmailTextbox.setText("carl@example.com");
        invite.mBtnDone.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());

        // The invite screen's result intent is delivered to compose, which must take the typed
        // message as its caption.
        shadowOf(compose).receiveResult(inviteIntent, Activity.RESULT_OK, shadowOf(invite).getResultIntent());
        assertEquals("Join our beach day", compose.mCaptionText.getText().toString());
    }

    /** Gallery's share of the collection (ShareCollectionActivity) opens the compose screen. */
    private static ActivityController<ShareZeroActivity> openCompose(Application app, ArrayList<PlayListItem> playList) throws Exception {
        // The play list travels as JSON in EXTRA_STREAM, and the title extra is Beach, the value
        // later expected as the share title and editor prefill.
        Intent share = new Intent(app, ShareCollectionActivity.class)
                .putExtra(Intent.EXTRA_STREAM, ShareUtils.toJson(playList)).putExtra("title", "Beach");
        // Only create() runs; the loop then polls up to 1000 tries of 20 ms, about 20 seconds,
        // idling the main looper each time until the collection screen has started the compose
        // activity.
        ShareCollectionActivity collection = Robolectric.buildActivity(ShareCollectionActivity.class, share).create().get();
        Intent composeIntent = null;
        for (int i = 0; i < 1000 && composeIntent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            composeIntent = shadowOf(collection).getNextStartedActivity();
        }
        // After setup the main looper is idled once more so work posted during startup has run
        // before the caller uses the screen.
        ActivityController<ShareZeroActivity> compose = Robolectric.buildActivity(ShareZeroActivity.class, composeIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return compose;
    }

    /** Types the text in the editor and taps OK. */
    private static void type(TextEditorActivity edit, String text) {
        // Assumes the content view's first child holds the text field at index 0 and the OK button
        // at index 1; another layout order would make these casts fail.
        ViewGroup page = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) page.getChildAt(0)).setText(text);
        ((Button) page.getChildAt(1)).performClick();
        // Confirms OK made the editor finish, so its result code and result intent are set.
        assertTrue(edit.isFinishing());
    }

    /** The next service the context started of this class (the app's BI log service starts too). */
    private static Intent nextService(Context context, Class<?> service) {
        // Each call removes an intent from the started services queue, so skipped intents for
        // other services are consumed; null is returned once the queue is empty.
        for (Intent started; (started = shadowOf((android.content.ContextWrapper) context).getNextStartedService()) != null;) {
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
