/*
 * Checks two feed pages of the home activity against an AppServerStub that holds two ready shares:
 * Sunset from u7 and Harbour from u8. setUp points ZeroSettings at the stub, registers an account
 * with a token, and posts both shares. The discover test launches with target-page Discover,
 * collects titles through titlesShown, and expects both titles plus a POST to the trending path.
 * The feed test stores a PNG cover for c1, follows only u7, and launches the feed intent. It waits
 * until the first row's cover is a GalleryBitmapDrawable and then expects exactly one item,
 * Sunset.
 */
package com.htc.zero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.TriedDevice;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zero.view.ShareItemView;
import com.htc.zero.widget.GenericFeedBaseFragment;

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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home activity asked for the feed page (as a finished share asks for it) lists the
 * shares of the accounts I follow, with their covers; asked for the discover page, it lists every share the app
 * server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFeedTest {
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
        // Both shares exist before each test; the feed test narrows them through followees, and
        // the discover test does not.
        postShare("u7", "c1", "Sunset");
        postShare("u8", "c2", "Harbour");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void discoverListsEveryShare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("target-page", "Discover");
        List<String> titles = titlesShown(intent, DiscoverFragment.class);
        // The titles are sorted so the check does not depend on the order the page lists them.
        Collections.sort(titles);
        assertEquals(List.of("Harbour", "Sunset"), titles);
        assertTrue(mServer.requests().contains("POST /trending/"));
    }

    @Test
    public void feedListsTheSharesOfWhomIFollowWithTheirCovers() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG gives real image bytes for storage/c1.png, the cover url
        // of the c1 share, so the cover can decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        mServer.storedObjects().put("c1.png", png.toByteArray());
        // Only u7 is followed, so only the Sunset share should reach the feed.
        mServer.followees().add("u7");
        Intent intent = IntentHelper.getLaunchZeroFeedIntent(RuntimeEnvironment.getApplication(), false);
        try (ActivityController<ZeroMainActivity> controller = Robolectric.buildActivity(ZeroMainActivity.class, intent).setup()) {
            Fragment current = controller.get().getFragmentHelper().getCurrentFragment();
            assertTrue(String.valueOf(current), current instanceof ZeroFeedFragment);
            GenericFeedBaseFragment feed = (GenericFeedBaseFragment) current;
            Drawable cover = null;
            // Polls up to 400 times, 50 ms apart, until the cover is a GalleryBitmapDrawable; a
            // missing row or any other drawable keeps the loop waiting.
            for (int i = 0; i < 400 && !(cover instanceof GalleryBitmapDrawable); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // Skipping the header views makes the child index point at the first share row
                // instead of a header.
                View row = feed.mListView.getChildAt(feed.mListView.getHeaderViewsCount());
                cover = row instanceof ShareItemView ? ((ShareItemView) row).getCover().getDrawable() : null;
            }
            assertTrue(String.valueOf(cover), cover instanceof GalleryBitmapDrawable);
            // The count is checked only after the cover has loaded, so it reflects the list once
            // it has settled.
            assertEquals(1, feed.mAdapter.getCount());
            assertEquals("Sunset", ((FeedItem) feed.mAdapter.getItem(0)).getTitle());
        }
    }

    private List<String> titlesShown(Intent intent, Class<? extends GenericFeedBaseFragment> page) throws Exception {
        List<String> titles = new ArrayList<String>();
        try (ActivityController<ZeroMainActivity> controller = Robolectric.buildActivity(ZeroMainActivity.class, intent).setup()) {
            Fragment current = controller.get().getFragmentHelper().getCurrentFragment();
            assertTrue(String.valueOf(current), page.isInstance(current));
            GenericFeedBaseFragment feed = (GenericFeedBaseFragment) current;
            // The wait continues while the adapter is empty or its first item is null, so a null
            // first entry does not end it early.
            for (int i = 0; i < 400 && (feed.mAdapter.getCount() == 0 || feed.mAdapter.getItem(0) == null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < feed.mAdapter.getCount(); i++) {
                titles.add(((FeedItem) feed.mAdapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** A ready share of another account, as its owner's app would have posted it. */
    private void postShare(String uid, String cid, String title) throws Exception {
        // The share is keyed s-<cid>. Its cover points at storage/<cid>.png on the stub, and its
        // one asset file has the id f-<cid>, the same as zero.id.
        mServer.shares().put("s-" + cid, new JSONObject().put("share_id", "s-" + cid).put("uid", uid).put("cid", cid)
                .put("cls", mServer.url()).put("url", mServer.url() + "v/" + cid).put("status", "ready")
                .put("create_time", "1700000000000").put("cover", new JSONObject().put("url", mServer.url() + "storage/" + cid + ".png"))
                .put("zero", new JSONObject().put("title", title).put("id", "f-" + cid))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", uid)
                        .put("files", new JSONArray().put(new JSONObject().put("id", "f-" + cid)
                                .put("url", mServer.url() + "v/" + cid).put("trans", new JSONArray().put(new JSONObject()
                                        .put("name", cid + "_s.mp4").put("url", mServer.url() + "v/" + cid + "_s.mp4"))))))));
    }
}
