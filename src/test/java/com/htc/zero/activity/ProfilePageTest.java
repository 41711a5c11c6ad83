/*
 * Checks the profile page against an AppServerStub. setUp stores the stub's address as the server
 * URI and adds an account with a token. The first test posts two ready shares, for u42 and u7,
 * straight to the stub over HTTP. It then opens ProfileActivity for u42, finds the
 * ProfileVideosFragment inside the ProfileFragment and polls until the list and the tab count are
 * filled. The second test round-trips a FeedItem through a Parcel as a serialized object.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.google.gson.Gson;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.fragment.ProfileFragment;
import com.htc.zero.fragment.ProfileVideosFragment;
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
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * ProfileActivity, started with the account to show, opens the profile page and lists the
 * videos and the video count the app server returns for that account.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown.
     */
    private AppServerStub mServer;

    @Before
    public void setUp() throws Exception {
        TriedDevice.setUp();
        mServer = new AppServerStub();
        Application app = RuntimeEnvironment.getApplication();
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void profileListsTheVideosOfTheAccount() throws Exception {
        // Two accounts each get one share, so a list of exactly one "Sunset" item shows that the
        // page filtered by u42.
        postShare("u42", "c1", "Sunset");
        postShare("u7", "c2", "Someone else's");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("targetAccountId", "u42").putExtra("targetAccountName", "Ann");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        // The profile page is the fragment placed in container_fragment.
        Fragment page = controller.get().getFragmentManager().findFragmentById(R.id.container_fragment);
        assertTrue(page instanceof ProfileFragment);

        ProfileVideosFragment profile = null;
        // Takes the ProfileVideosFragment among the page's child fragments; if there is none,
        // profile stays null.
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof ProfileVideosFragment) {
                profile = (ProfileVideosFragment) child;
            }
        }
        // Polls up to 400 times at 50 ms until the adapter has a row and its first item is not
        // null, idling the main looper so loaded data is applied.
        for (int i = 0; i < 400 && (profile.mAdapter.getCount() == 0 || profile.mAdapter.getItem(0) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, profile.mAdapter.getCount());
        assertEquals("Sunset", ((FeedItem) profile.mAdapter.getItem(0)).getTitle());
        // The request log must include the per-account clip path for u42.
        assertTrue(mServer.requests().toString().contains("/profile/clb/u42/"));
        // The page's video count comes from the account's profile the server answers.
        for (int i = 0; i < 400 && ((ProfileFragment) page).getTabCount(0) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Tab 0's count must match the single share posted for u42.
        assertEquals(1, ((ProfileFragment) page).getTabCount(0));
        assertTrue(mServer.requests().toString().contains("/profile/u42/"));
    }

    @Test
    public void aSavedVideoKeepsItsSquareFlags() {
        // The page saves its list in its state, which a parcel carries as serialized items.
        Parcel parcel = Parcel.obtain();
        // Gson builds the item from JSON that sets only isAsp; every other field keeps its
        // default.
        parcel.writeSerializable(new Gson().fromJson("{\"isAsp\":true}", FeedItem.class));
        parcel.setDataPosition(0);
        // Reading from position 0 gives back a copy made by Java serialization, as it would be
        // when the page's saved state is restored.
        FeedItem restored = (FeedItem) parcel.readSerializable();
        assertTrue(restored.isAsp());
        // The restored item also reports full data, although the JSON never set it.
        assertTrue(restored.isFullData());
    }

    /** A ready share of another account, held as the server answers it once its uploads are in. */
    private void postShare(String uid, String cid, String title) throws Exception {
        // Builds the share as the server returns it. For cid "c1" the file id is "f-c1", its URL
        // is the stub URL plus "v/c1", and its one entry under trans is "c1_s.mp4". The cls field
        // points at the stub itself.
        JSONObject share = new JSONObject().put("uid", uid).put("cid", cid).put("cls", mServer.url())
                .put("create_time", "1700000000000").put("status", "ready")
                .put("zero", new JSONObject().put("title", title).put("id", "f-" + cid))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", uid)
                        .put("files", new JSONArray().put(new JSONObject().put("id", "f-" + cid)
                                .put("url", mServer.url() + "v/" + cid).put("trans", new JSONArray().put(new JSONObject()
                                        .put("name", cid + "_s.mp4").put("url", mServer.url() + "v/" + cid + "_s.mp4")))))));
        // The share is sent straight to the stub's share/create/ path, not through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.url() + "share/create/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(share.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A 200 response shows the stub accepted the share before the profile page is opened.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
