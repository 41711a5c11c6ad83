/*
 * Drives the find-friends and suggested-people screens under Robolectric against a local stub app
 * server. The tests check that matched or suggested accounts appear as list rows and that tapping
 * a row's follow control records a followee on the stub. setUp points the app settings at the
 * stub, sets the account id to "me1", registers an account with an auth token and broadcasts a
 * connectivity change before any activity is built, and tearDown stops the stub. Each test seeds
 * the stub and the device first, then builds the activity and polls with waitFor, because results
 * arrive asynchronously and must be pumped through the main looper.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.library.feed.FeedItem;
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

import java.util.concurrent.Callable;

/**
 * FindFriendsActivity lists the accounts the app server finds for my contacts' e-mails, and
 * SuggestFollowerActivity the people with videos it suggests; a row's follow button makes me follow
 * that account on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {
    /**
     * A fresh stub per test, created in setUp and stopped in tearDown, so data seeded by one test
     * never reaches the next.
     */
    private AppServerStub mServer;

    @Before
    public void setUp() throws Exception {
        TriedDevice.setUp();
        mServer = new AppServerStub();
        Application app = RuntimeEnvironment.getApplication();
        // Written before any activity is built, so the activities start with the stub's URL and
        // the account id "me1".
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        ZeroSettings.getInstance(app).setAccountId("me1");
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        // The account gets the auth token "token" under the "default" type, so the app sees a
        // signed-in user.
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        // A sticky broadcast stays delivered to receivers registered later, so activities built
        // afterwards still receive this connectivity change.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void contactsOnTheServerAreListedAndFollowed() throws Exception {
        // Carl exists both as a device contact and on the server, while Dora exists only on the
        // server, so the expected list holds one row: two server accounts, of which one matches a
        // contact e-mail.
        InviteFriendsTest.addCarl(RuntimeEnvironment.getApplication());
        mServer.addAccount("u7", "carl@example.com", "Carl", "Diaz");
        mServer.addAccount("u8", "dora@example.com", "Dora", "Eng");

        FindFriendsActivity activity = Robolectric.buildActivity(FindFriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindFriendsActivity.class)).setup().get();
        // The button is polled for rather than clicked at once, because the screen may not have
        // inflated it yet.
        waitFor(() -> activity.findViewById(R.id.id_btn_find_friends) != null);
        activity.findViewById(R.id.id_btn_find_friends).performClick();
        // The list and its adapter appear only after the lookup started by the click has finished.
        waitFor(() -> list(activity) != null && list(activity).getAdapter() != null);

        ListView list = list(activity);
        // Header rows are subtracted so only data rows count; for example, one header plus Carl
        // gives getCount 2, and 2 - 1 = 1.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The first data row sits right after the headers, at index getHeaderViewsCount.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        HtcListItem2LineText name = (HtcListItem2LineText) row.findViewById(R.id.following_user_name);
        assertEquals("Carl Diaz", name.getPrimaryText().toString());

        // Following goes to the server asynchronously, so the stub's followee set is polled before
        // asserting.
        row.findViewById(R.id.following_user_button).performClick();
        waitFor(() -> mServer.followees().contains("u7"));
        assertTrue(mServer.followees().contains("u7"));
    }

    @Test
    public void suggestedPeopleAreListedAndFollowed() throws Exception {
        postShare("u42", "c1", "Sunset");
        // My own share: I am not suggested to myself.
        mServer.setProfile(new JSONObject().put("id", "me1"));
        // Posted after the profile is set to "me1", so this share belongs to the current user.
        postShare("me1", "c2", "My picnic");

        SuggestFollowerActivity activity = Robolectric.buildActivity(SuggestFollowerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuggestFollowerActivity.class)).setup().get();
        // Waits for at least one data row; the exact-count assert below then fails if the user's
        // own share was also listed.
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(R.id.feed_list);
            return list != null && list.getAdapter().getCount() - list.getHeaderViewsCount() > 0;
        });
        ListView list = (ListView) activity.findViewById(R.id.feed_list);
        int first = list.getHeaderViewsCount();
        assertEquals(1, list.getAdapter().getCount() - first);
        // The adapter's items are FeedItem objects, whose title comes from the "zero" title given
        // in postShare.
        assertEquals("Sunset", ((FeedItem) list.getAdapter().getItem(first)).getTitle());

        View row = list.getAdapter().getView(first, null, list);
        // The follow control sits inside the row view built by the adapter, not on the list
        // itself.
        row.findViewById(R.id.share_item_follow).performClick();
        waitFor(() -> mServer.followees().contains("u42"));
        assertTrue(mServer.followees().contains("u42"));
    }

    @Test
    public void suggestedShareCoverOpensTheViewer() throws Exception {
        // Only one share is seeded here, so the first data row is u42's "Sunset".
        postShare("u42", "c1", "Sunset");

        SuggestFollowerActivity activity = Robolectric.buildActivity(SuggestFollowerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuggestFollowerActivity.class)).setup().get();
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(R.id.feed_list);
            return list != null && list.getAdapter().getCount() - list.getHeaderViewsCount() > 0;
        });
        ListView list = (ListView) activity.findViewById(R.id.feed_list);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.share_item_cover).performClick();

        // getNextStartedActivity returns the next recorded start or null. The null check on the
        // next line turns a missing start into a failed assertion instead of a
        // NullPointerException, and the share_id check after it runs only once the intent is known
        // to exist.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.htc.zero.SHARE_VIEWER", viewer == null ? null : viewer.getAction());
        // postShare stores the share under "s-" plus the cid, so cid "c1" gives "s-c1".
        assertEquals("s-c1", viewer.getStringExtra("share_id"));
    }

    /**
     * Returns null while the activity has not yet inflated the list view, which is why callers
     * check for null before using it.
     */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    /**
     * Polls up to 400 times, sleeping 50 ms each round (about 20 s in all), and idles the main
     * looper after each sleep so callbacks posted there can run. It returns quietly on timeout, so
     * the caller's assertions are what report a failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A ready share of another account, as its owner's app would have posted it. */
    private void postShare(String uid, String cid, String title) throws Exception {
        // Builds a ready share keyed and identified by "s-" plus the cid, with file id "f-" plus
        // the cid. For cid "c1", the key is "s-c1", the file id is "f-c1" and the transcoded file
        // is "c1_s.mp4", with every URL under the stub's "v/" path.
        mServer.shares().put("s-" + cid, new JSONObject().put("share_id", "s-" + cid).put("uid", uid).put("cid", cid)
                .put("cls", mServer.url()).put("url", mServer.url() + "v/" + cid).put("status", "ready")
                .put("create_time", "1700000000000")
                .put("zero", new JSONObject().put("title", title).put("id", "f-" + cid))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", uid)
                        .put("files", new JSONArray().put(new JSONObject().put("id", "f-" + cid)
                                .put("url", mServer.url() + "v/" + cid).put("trans", new JSONArray().put(new JSONObject()
                                        .put("name", cid + "_s.mp4").put("url", mServer.url() + "v/" + cid + "_s.mp4"))))))));
    }
}
