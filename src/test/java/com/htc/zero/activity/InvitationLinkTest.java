/*
 * Follows the app's entry links under Robolectric against a stub app server, checking which
 * activity each link starts and what it leads to. NotificationDispatcherActivity turns a store
 * link into a market intent and an invitation link into a start of ZeroMainActivity. That home
 * screen then starts AcceptInvitationActivity, which joins the collaboration on the stub and opens
 * the link's share. RedirectActivity turns a show-all-likes action into a home start on the likes
 * page. setUp registers a signed-in account and points settings at the stub; tearDown stops it.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.Gson;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.TriedDevice;
import com.htc.zero.fragment.ShareViewerAllLikesFragment;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.AccountHelper;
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

/**
 * The links into the app: a store link for the app opens its store page; an invitation
 * link is kept and joined through AcceptInvitationActivity when the app opens, which opens the
 * link's share and downloads the collaboration's clips; a show-all-likes
 * action reopens the home screen on the share's likes page.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationLinkTest {
    /**
     * A fresh stub per test, stopped in tearDown.
     */
    private AppServerStub mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // TriedDevice.setUp returns the application, which is kept so each test and clips() can
        // reach its settings and content resolver.
        mApp = TriedDevice.setUp();
        mServer = new AppServerStub();
        ZeroSettings.getInstance(mApp).setServerUri(mServer.url());
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(mApp);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void storeLinkOpensTheStorePage() {
        // The dispatcher is expected to rewrite this store link into the same details query under
        // the market scheme, and then finish.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.htc.zero"));
        // Only create() is run; the dispatcher starts the next activity and finishes within
        // onCreate.
        NotificationDispatcherActivity activity =
                Robolectric.buildActivity(NotificationDispatcherActivity.class, link).create().get();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.htc.zero", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invitationLinkJoinsWhenTheAppOpens() throws Exception {
        // The cloud setup was done before.
        ZeroSettings.getInstance(mApp).setShowIntro(false);
        ZeroSettings.getInstance(mApp).setResetAccount(false);
        // The account id is taken from AccountHelper, so the settings match the account registered
        // in setUp.
        ZeroSettings.getInstance(mApp).setAccountId(new AccountHelper(mApp).getHTCAccountId());
        mServer.setProfile(new JSONObject().put("id", "me1"));
        // Ann's collaboration: her clip, and her share s1 of it.
        mServer.storedObjects().put("bucket/u1/clip", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        // Collaboration c1 has owner u1, who has one video file f1 at the stored object and one
        // share s1.
        mServer.putCollaboration("c1", new JSONObject().put("metadata", new JSONObject().put("title", "Picnic").put("owner", "u1"))
                .put("u1", new JSONObject().put("id", "u1").put("status", "owner").put("firstName", "Ann")
                        .put("files", new JSONObject().put("f1", new JSONObject().put("data", new JSONObject()
                                .put("type", "video").put("url", mServer.url() + "storage/bucket/u1/clip"))))
                        .put("shares", new JSONObject().put("s1", new JSONObject()))));
        // Both the clip's own URL and its transcoded "f1_s.mp4" URL point at the same stored
        // object, so whichever one the app downloads, it gets those bytes.
        JSONObject clip = new JSONObject().put("id", "f1").put("url", mServer.url() + "storage/bucket/u1/clip")
                .put("trans", new JSONArray().put(new JSONObject().put("name", "f1_s.mp4").put("url", mServer.url() + "storage/bucket/u1/clip")));
        mServer.shares().put("s1", new JSONObject().put("share_id", "s1").put("cid", "c1").put("cls", mServer.url())
                .put("url", mServer.url() + "v/s1").put("status", "ready").put("uid", "u1").put("create_time", "1700000000000")
                .put("zero", new JSONObject().put("id", "f1").put("title", "Picnic day"))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", "u1").put("files", new JSONArray().put(clip)))));
        // Sticky, so receivers registered by activities built later still get the connectivity
        // change.
        mApp.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The link names collaboration c1 in its path, and invite i1 and share s1 in its query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.moments.example/invite/c1?inviteId=i1&sid=s1"));
        NotificationDispatcherActivity dispatcher =
                Robolectric.buildActivity(NotificationDispatcherActivity.class, link).create().get();
        assertTrue(dispatcher.isFinishing());
        Intent main = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(ZeroMainActivity.class.getName(), main.getComponent().getClassName());

        // The home screen may start other activities first, so recorded starts are skipped until
        // AcceptInvitationActivity. If none is found, accept is null and the extra lookup fails.
        ZeroMainActivity home = Robolectric.buildActivity(ZeroMainActivity.class, main).setup().get();
        Intent accept = shadowOf(home).getNextStartedActivity();
        while (accept != null && !AcceptInvitationActivity.class.getName().equals(accept.getComponent().getClassName())) {
            accept = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("c1", accept.getStringExtra("collaborate_id"));
        assertEquals("i1", accept.getStringExtra("invite_id"));

        // Joining runs asynchronously, and the activity finishes when it is done, so finishing is
        // polled for.
        AcceptInvitationActivity join = Robolectric.buildActivity(AcceptInvitationActivity.class, accept).create().get();
        for (int i = 0; i < 400 && !join.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(join.isFinishing());
        // The stub records the joining user under the member key "me" with status "join".
        assertEquals("join", mServer.collaborations().get("c1").getJSONObject("me").getString("status"));
        // The link's share opens (not "Video deleted"), and the collaboration's clip downloads.
        Intent viewer = shadowOf(join).getNextStartedActivity();
        assertEquals("s1", viewer.getStringExtra("share_id"));
        // The decor view is measured and laid out at 720×1280 in each round, so the loaded views
        // have a size and their text can be found.
        View root = Robolectric.buildActivity(ShareViewerActivity.class, viewer).setup().get().getWindow().getDecorView();
        // Polls until the share's title is shown and the media store holds at least one row from
        // the downloaded clip.
        for (int i = 0; i < 400 && (!ShareViewerTest.showsText(root, "Picnic day") || clips() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        assertTrue(ShareViewerTest.showsText(root, "Picnic day"));
        assertEquals(1, clips());
        // Joined once: the next start finds no invitation left.
        ZeroMainActivity again = Robolectric.buildActivity(ZeroMainActivity.class, main).setup().get();
        // Every intent the second home screen started is drained, and none may target
        // AcceptInvitationActivity.
        for (Intent next = shadowOf(again).getNextStartedActivity(); next != null; next = shadowOf(again).getNextStartedActivity()) {
            assertTrue(!AcceptInvitationActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** The clips in the device's media store. */
    private int clips() {
        // Queries every external file with no selection, so the count is the total number of rows.
        Cursor rows = mApp.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void showAllLikesReopensHomeOnTheLikesPage() throws Exception {
        // The stub holds one like on s1, by u1.
        mServer.setLikes("s1", new JSONArray()
                .put(new JSONObject().put("key", "k1").put("user_id", "u1").put("first_name", "Ann")));
        ShareFeed share = new ShareFeed();
        share.setShareId("s1");
        share.setClsServer(mServer.url());
        // The share is passed as Gson JSON under "shareFeed", carrying its id and the stub as its
        // server.
        Intent action = new Intent("com.htc.zero.SHOW_ALL_LIKES").putExtra("shareFeed", new Gson().toJson(share));
        RedirectActivity activity = Robolectric.buildActivity(RedirectActivity.class, action).create().get();
        assertTrue(activity.isFinishing());

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZeroMainActivity.class.getName(), home.getComponent().getClassName());
        ZeroMainActivity main = Robolectric.buildActivity(ZeroMainActivity.class, home).setup().get();
        // The home screen's current fragment must already be the likes page right after setup.
        assertTrue(main.getFragmentHelper().getCurrentFragment() instanceof ShareViewerAllLikesFragment);
        // The likes are fetched asynchronously, so the stub's request log is polled until it shows
        // a request to the likes path for s1.
        for (int i = 0; i < 400 && !mServer.requests().toString().contains("/cls/likes/s1/"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mServer.requests().toString().contains("/cls/likes/s1/"));
    }
}
