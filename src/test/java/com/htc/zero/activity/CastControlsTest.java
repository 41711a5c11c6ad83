/*
 * One test resolves the cast notification's toggle and stop actions through the package manager,
 * then drives ZeroVideoCastNotificationService with them directly. The other serves share s1 from
 * AppServerStub with a video file and its transcoded copy, and opens ShareViewerActivity on it. It
 * waits until the stub has seen a GET for one of those files, and only then checks the cast
 * manager singleton and the cast item in the options menu.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import com.google.sample.castcompanionlibrary.notification.VideoCastNotificationService;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.cast.ZeroVideoCastManager;
import com.htc.zero.cast.notification.ZeroVideoCastNotificationService;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * The shared-video viewer sets up the cast manager, puts the cast route button in its
 * menu and, with no cast session, streams the video itself; the cast notification's buttons reach
 * their service.
 */
@RunWith(RobolectricTestRunner.class)
public class CastControlsTest {
    /**
     * Set only by the viewer test, hence the null check in tearDown.
     */
    private AppServerStub mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** The notification's play/pause and stop buttons reach the service; with no session, stop ends it. */
    @Test
    public void notificationButtonsReachTheServiceWithoutSession() {
        TriedDevice.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // Both intents are limited to the app's package, so resolveService finds only services the
        // app declares for these actions.
        Intent toggle = new Intent(VideoCastNotificationService.ACTION_TOGGLE_PLAYBACK).setPackage(app.getPackageName());
        Intent stop = new Intent(VideoCastNotificationService.ACTION_STOP).setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveService(stop, 0);
        assertNotNull("stop button reaches a service", target);
        assertEquals(ZeroVideoCastNotificationService.class.getName(), target.serviceInfo.name);
        assertNotNull("play/pause button reaches a service", app.getPackageManager().resolveService(toggle, 0));

        // Starts with the toggle intent as start id 1, then sends stop to the same instance as
        // start id 2.
        ServiceController<ZeroVideoCastNotificationService> service =
                Robolectric.buildService(ZeroVideoCastNotificationService.class, toggle).create().startCommand(0, 1);
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void viewerOffersCastAndPlaysLocallyWithoutSession() throws Exception {
        TriedDevice.setUp();
        mServer = new AppServerStub();
        Application app = RuntimeEnvironment.getApplication();
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The file's original is at v/f1.mp4 and its one transcoded copy at v/f1_s.mp4, both under
        // the stub's address.
        JSONObject file = new JSONObject().put("id", "f1").put("url", mServer.url() + "v/f1.mp4")
                .put("trans", new JSONArray().put(new JSONObject().put("name", "f1_s.mp4")
                        .put("url", mServer.url() + "v/f1_s.mp4")));
        mServer.shares().put("s1", new JSONObject().put("share_id", "s1").put("cid", "c1")
                .put("cls", mServer.url()).put("url", mServer.url() + "v/s1").put("status", "ready")
                .put("uid", "u9").put("create_time", "1700000000000")
                .put("zero", new JSONObject().put("id", "f1").put("title", "Beach day"))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", "u9")
                        .put("files", new JSONArray().put(file)))));

        Intent intent = new Intent("com.htc.zero.SHARE_VIEWER").setClass(app, ShareViewerActivity.class)
                .putExtra("share_id", "s1");
        ShareViewerActivity activity = Robolectric.buildActivity(ShareViewerActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Up to 400 passes, each of 50 ms real time plus 100 ms of looper time; each pass also
        // measures and lays out the window at exactly 720 × 1280 pixels.
        for (int i = 0; i < 400 && !fetchedVideo(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        assertTrue("video streamed locally", fetchedVideo());

        // The viewer has set up the cast manager singleton by this point.
        assertNotNull(ZeroVideoCastManager.getInstance());
        // The PopupMenu only supplies an empty Menu for onCreatePanelMenu to fill.
        Menu menu = new PopupMenu(activity, root).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull("cast route button", menu.findItem(R.id.cast_menu_item));
    }

    private boolean fetchedVideo() {
        for (String request : mServer.requests()) {
            // The prefix matches a GET for either the original or the transcoded copy.
            if (request.startsWith("GET /v/f1")) {
                return true;
            }
        }
        return false;
    }
}
