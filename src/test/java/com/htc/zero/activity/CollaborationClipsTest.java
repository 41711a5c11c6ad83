/*
 * setUp points the app at a new AppServerStub, signs in account u1, and binds one
 * CollaborateService instance, mService, which both the viewer and the delete flow reach. The
 * clips test stores collaboration c1 on the stub, waits for the viewer to list it, walks delete
 * through DeleteClipsActivity to a REMOVE_CLIPS intent, and runs that intent on mService by hand.
 * It then reopens the viewer while a second service object has been made but not yet created. The
 * participants test builds its contacts locally and uses the stub only for the follow request.
 * Polling loops sleep and idle the main looper because answers arrive from background threads.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.zero.TriedDevice;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.fragment.FollowStatus;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.services.CollaborateService;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The clips viewer shows a collaboration's clips by collaborator; its delete action opens
 * DeleteClipsActivity on my clips, which asks CollaborateService to remove the chosen one, and the
 * viewer then shows the clips the server kept; opened again while the system makes the service it
 * binds to, it still keeps the server's answer. The all-participants screen lists the participants,
 * follows one, and hands the share composer its list back.
 */
@RunWith(RobolectricTestRunner.class)
public class CollaborationClipsTest {
    /**
     * Holds the collaborations the tests seed and records every request the app sends.
     */
    private AppServerStub mServer;
    /**
     * The instance handed to any bind by CollaborateService's component name; REMOVE_CLIPS is also
     * run on it directly.
     */
    private CollaborateService mService;

    @Before
    public void setUp() throws Exception {
        mServer = new AppServerStub();
        Application app = TriedDevice.setUp();
        // Sticky, so connectivity receivers registered later still see it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        // u1 matches the "me" collaborator and the owner in the clips test.
        ZeroSettings.getInstance(app).setAccountId("u1");
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        mService = Robolectric.setupService(CollaborateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CollaborateService.class),
                new CollaborateService.CollaborateBinder(mService));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void viewerShowsClipsAndDeleteRemovesTheChosenOne() throws Exception {
        // u1, Ann, owns c1 with photos f1 and f2; u2, Bob, has f3.
        mServer.putCollaboration("c1", new JSONObject()
                .put("metadata", new JSONObject().put("title", "Picnic").put("owner", "u1"))
                .put("me", collaborator("u1", "owner", "Ann", "f1", "f2"))
                .put("u2", collaborator("u2", "join", "Bob", "f3")));
        ShareFeed feed = new ShareFeed();
        feed.setCollaborateId("c1");
        feed.setTitle("Picnic");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipsViewerActivity.class)
                .putExtra("COLLABORATE_ID", feed);
        try (ActivityController<ClipsViewerActivity> controller =
                Robolectric.buildActivity(ClipsViewerActivity.class, intent).setup()) {
            ClipsViewerActivity viewer = controller.get();
            ListView clips = (ListView) viewer.findViewById(R.id.collaborate_clips_view);
            // Waits up to about 20 seconds for the adapter, which is set once the server's answer
            // is in.
            for (int i = 0; i < 400 && clips.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // An exact entry among the recorded requests.
            assertTrue(mServer.requests().contains("POST /api/"));
            assertEquals(2, clips.getAdapter().getCount());
            // One row per collaborator, in the adapter's order: Ann with 2 clips, then Bob with 1,
            // whose count reads "clip" in the singular.
            assertEquals("Ann 2 clips", row(clips, 0));
            assertEquals("Bob 1 clip", row(clips, 1));

            // Delete opens on my own clips.
            assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_delete_clips));
            // Robolectric only records the started activity, so the delete picker is built from
            // its intent.
            Intent delete = shadowOf(viewer).getNextStartedActivityForResult().intent;
            assertEquals(DeleteClipsActivity.class.getName(), delete.getComponent().getClassName());
            DeleteClipsActivity picker = Robolectric.buildActivity(DeleteClipsActivity.class, delete).setup().get();
            GridView grid = (GridView) picker.findViewById(R.id.delete_grid_itemid);
            // Only my two clips, f1 and f2, are offered.
            assertEquals(2, grid.getAdapter().getCount());
            // Position 1 with id 1 picks the second clip, which the checks below expect to be f2.
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            picker.findViewById(R.id.delete_button_itemid).performClick();
            Intent remove = null;
            // Each pass drains the picker's started-service queue and keeps the REMOVE_CLIPS
            // intent, since it may be started only after background work.
            for (int i = 0; i < 400 && remove == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent started; (started = shadowOf(picker).getNextStartedService()) != null;) {
                    if ("com.htc.zero.REMOVE_CLIPS".equals(started.getAction())) {
                        remove = started;
                    }
                }
            }
            assertEquals("com.htc.zero.REMOVE_CLIPS", remove.getAction());
            assertEquals("c1", remove.getStringExtra("collaborate_id"));
            List<MediaItem> chosen = (List<MediaItem>) remove.getSerializableExtra("MediaItemList");
            assertEquals(1, chosen.size());
            assertEquals("f2", chosen.get(0).getServerFileId());
            assertTrue(picker.isFinishing());

            // The service has the server drop it, and the viewer shows the clips left, even while
            // the serial executor is busy, so the service's save of the event has not yet landed.
            CountDownLatch busy = new CountDownLatch(1);
            // A task that blocks the serial executor until busy is counted down, so every
            // AsyncTask queued behind it waits, the service's save of the event among them; the
            // viewer must still update from the server's answer.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
            mService.onStartCommand(remove, 0, 1);
            // Waits up to about 20 seconds for Ann's row to show one clip.
            for (int i = 0; i < 400 && !"Ann 1 clip".equals(row(clips, 0)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Releases the executor before the checks, so the queued tasks run.
            busy.countDown();
            // The stub's copy of c1 no longer lists f2 among my files.
            assertFalse(mServer.collaborations().get("c1").getJSONObject("me").getJSONObject("files").has("f2"));
            assertEquals("Ann 1 clip", row(clips, 0));
        }

        // Opened again, the viewer saves the server's answer while the system has made the service
        // it binds to (new CollaborateService()) and not yet given it its context.
        CollaborateService made = new CollaborateService();
        // Only create() is run; the activity is neither started nor resumed.
        try (ActivityController<ClipsViewerActivity> again =
                Robolectric.buildActivity(ClipsViewerActivity.class, intent).create()) {
            ListView clips = (ListView) again.get().findViewById(R.id.collaborate_clips_view);
            // Stops early if the viewer finishes instead of showing its clips.
            for (int i = 0; i < 400 && clips.getAdapter() == null && !again.get().isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The bare service gets its onCreate only after the viewer has its answer, and the row
            // must still show what the server kept.
            ServiceController.of(made, null).create();
            assertEquals("Ann 1 clip", row(clips, 0));
        }
    }

    @Test
    public void allParticipantsListsThemAndFollowsOne() throws Exception {
        // Two participants, Bob (u2) and Cid (u3), both unfollowed and both marked as joined.
        ArrayList<ContactPickerGeneric.ContactInfo> participants = new ArrayList<ContactPickerGeneric.ContactInfo>();
        HashMap<String, Boolean> joined = new HashMap<String, Boolean>();
        for (String[] p : new String[][] {{"u2", "Bob"}, {"u3", "Cid"}}) {
            ContactPickerGeneric.ContactInfo contact = new ContactPickerGeneric.ContactInfo();
            contact.setId(p[0]);
            contact.setDisplayName(p[1]);
            contact.setType(FollowStatus.Unfollowing.ordinal());
            participants.add(contact);
            joined.put(p[0], true);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper starts the screen from host; its intent is read back and built below.
        IntentHelper.launchAllParticipants(host, null, participants, joined, true);
        Intent start = shadowOf(host).getNextStartedActivity();
        AllParticipantsActivity screen = Robolectric.buildActivity(AllParticipantsActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Cid", ((HtcListItem2LineText) row.findViewById(R.id.list_item_label)).getPrimaryText());
        // Follow reaches the server, and the answer marks Cid as followed.
        row.findViewById(R.id.list_item_btn).performClick();
        // The adapter's own item is polled, as the server's answer changes its type on that
        // object.
        ContactPickerGeneric.ContactInfo cid = (ContactPickerGeneric.ContactInfo) list.getAdapter().getItem(1);
        // Up to about 20 seconds for Cid to become Following.
        for (int i = 0; i < 400 && cid.getType() != FollowStatus.Following.ordinal(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mServer.requests().contains("POST /follow/request/"));
        assertEquals(FollowStatus.Following.ordinal(), cid.getType());

        // From the share composer: a tap unticks Bob, and back hands the list back.
        participants.get(0).setIsCheck(true);
        // Opened with friend_list, as the share composer opens it.
        Intent pick = new Intent(host, AllParticipantsActivity.class).putExtra("friend_list", participants);
        AllParticipantsActivity picker = Robolectric.buildActivity(AllParticipantsActivity.class, pick).setup().get();
        list = (ListView) picker.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_btn).performClick();
        // Back sets RESULT_OK and returns the list in the result intent's friend_list extra.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<ContactPickerGeneric.ContactInfo> back = (List<ContactPickerGeneric.ContactInfo>)
                shadowOf(picker).getResultIntent().getSerializableExtra("friend_list");
        assertEquals(2, back.size());
        // Bob comes back unticked.
        assertFalse(back.get(0).getIsCheck());
    }

    /** What a row of the clips view shows: the collaborator's name and the count of clips. */
    private static String row(ListView clips, int position) {
        // Builds a new row view for the position and joins the trimmed name and the count text
        // with one space.
        View row = clips.getAdapter().getView(position, null, clips);
        return ((TextView) row.findViewById(R.id.clips_item_name)).getText().toString().trim() + " "
                + ((TextView) row.findViewById(R.id.clips_item_count)).getText();
    }

    /** A collaborator as the server answers it, with one photo for each file id. */
    private JSONObject collaborator(String id, String status, String name, String... fileIds) throws Exception {
        // Each file id gets a photo at p/<id>.jpg and one transcoded copy at p/<id>_t.jpg under
        // the stub's address.
        JSONObject files = new JSONObject();
        for (String fileId : fileIds) {
            files.put(fileId, new JSONObject().put("data", new JSONObject().put("type", "photo")
                    .put("url", mServer.url() + "p/" + fileId + ".jpg")
                    .put("trans", new JSONArray().put(new JSONObject().put("name", fileId + "_t.jpg")
                            .put("url", mServer.url() + "p/" + fileId + "_t.jpg")))));
        }
        // The name goes under firstName, which the viewer shows on the row.
        return new JSONObject().put("id", id).put("status", status).put("firstName", name).put("files", files);
    }
}
