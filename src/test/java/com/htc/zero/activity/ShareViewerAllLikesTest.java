/*
 * Robolectric tests that point the app at a local app-server stub and register an account holding
 * a token, then open the likes list and wait for the stubbed likers to appear. One test opens the
 * list through its activity. The other adds its fragment to a plain activity that is started but
 * not resumed. Both tests pass the share as Gson JSON under the "shareFeed" key. Both wait the
 * same way: sleep 50 ms, then run pending main-thread work, for a bounded number of rounds.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.cls.LikeItem;
import com.htc.zero.library.feed.ShareFeed;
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

/**
 * ShareViewerAllLikesActivity, started with a shared video, lists the likers the app
 * server returns for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareViewerAllLikesTest {
    /**
     * A new stub is made for each test in setUp and stopped in tearDown; its url() is used as both
     * the server URI and the share's server.
     */
    private AppServerStub mServer;

    @Before
    public void setUp() throws Exception {
        TriedDevice.setUp();
        mServer = new AppServerStub();
        Application app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so every request the screens send goes to the stub.
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        Account account = new Account("me@example.com", "com.htc.cs");
        // Adds the account and stores "token" under the "default" token type, so a token lookup
        // for this account finds one.
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void listsTheLikersOfTheShare() throws Exception {
        // The likers are kept in this order, because the test later expects Bob at adapter index
        // 1.
        mServer.setLikes("s1", new JSONArray()
                .put(new JSONObject().put("key", "k1").put("user_id", "u1").put("first_name", "Ann"))
                .put(new JSONObject().put("key", "k2").put("user_id", "u2").put("first_name", "Bob")));
        ShareFeed share = new ShareFeed();
        share.setShareId("s1");
        share.setClsServer(mServer.url());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareViewerAllLikesActivity.class)
                .putExtra("shareFeed", new Gson().toJson(share));
        ShareViewerAllLikesActivity activity = Robolectric.buildActivity(ShareViewerAllLikesActivity.class, intent)
                .setup().get();
        // Up to 400 rounds of 50 ms, about 20 s. The sleep gives the background request time to
        // finish, and idle() delivers its result on the main thread. The loop ends as soon as
        // mLikes holds anything.
        for (int i = 0; i < 400 && activity.mLikes.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.mAdapter.getCount());
        assertEquals("Bob", ((LikeItem) activity.mAdapter.getItem(1)).getFirstName());
        // The stub logs each request, and the log must include the likes path for share id s1.
        assertTrue(mServer.requests().toString().contains("/cls/likes/s1/"));
    }

    @Test
    public void likesArrivingBeforeTheFragmentResumesAreListed() throws Exception {
        mServer.setLikes("s1", new JSONArray().put(new JSONObject().put("key", "k1").put("user_id", "u1")));
        ShareFeed share = new ShareFeed();
        share.setShareId("s1");
        share.setClsServer(mServer.url());
        Bundle args = new Bundle();
        args.putString("shareFeed", new Gson().toJson(share));
        // The fragment is made by class name, with the serialized share as its arguments.
        Fragment likes = Fragment.instantiate(RuntimeEnvironment.getApplication(),
                "com.htc.zero.fragment.ShareViewerAllLikesFragment", args);
        // The page is asked for while the screen is started but not yet resumed.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        // commitNow attaches the fragment right away, so its list can be looked up on the next
        // line while the activity is still only started.
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, likes).commitNow();
        ListView list = (ListView) controller.get().findViewById(R.id.wantlike_list);
        // Up to 200 rounds, about 10 s, waiting for the adapter to hold a row before the activity
        // resumes.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity resumes only after the likes have arrived, so the check shows they are
        // still listed after onResume.
        controller.resume();
        assertEquals(1, list.getAdapter().getCount());
    }
}
