/*
 * Robolectric tests of the share viewer against the app-server stub. putShare stores share s1 with
 * the given video URLs, and open() starts the viewer with the share_id extra. Each test then polls
 * until the UI, the stub or a media player reaches the expected state. One test finds the title
 * and like button and waits for the stub to record a like. One test serves the video from a local
 * HttpServer that holds each download halfway. It closes the first viewer mid-download, opens a
 * second one, and expects some player to reach STARTED or PLAYBACK_COMPLETED. The third test
 * blocks AsyncTask's serial executor, so the viewer is recreated while the share still loads.
 * likeButton and showsText search the view tree.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.trimslow.utils.TestMp4;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.utils.settings.ZeroSettings;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * ShareViewerActivity, started with the share id that notifications and the feed send,
 * shows the share the app server holds, also when turned while it loads, and a tap on its like
 * button reaches the server.
 * Its video, left while it loads and opened again, plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareViewerTest {
    /**
     * Made fresh in setUp and stopped in tearDown.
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
        // The system keeps the connectivity state as a sticky broadcast; the screen reads it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsTheShareAndSendsALike() throws Exception {
        putShare(mServer.url() + "v/f1.mp4", mServer.url() + "v/f1_s.mp4");
        View root = open().get().getWindow().getDecorView();
        // Up to 400 rounds of 50 ms. Each round runs main-thread work, then measures and lays out
        // the window at 720x1280, because a list makes its row views only during layout. The loop
        // stops once a like button with a listener exists.
        for (int i = 0; i < 400 && likeButton(root) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        assertTrue(showsText(root, "Beach day"));

        View like = likeButton(root);
        assertNotNull(like);
        like.performClick();
        // Waits for the stub to store a like for s1 after the click, up to about 20 s.
        for (int i = 0; i < 400 && mServer.likesOf("s1").length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mServer.requests().contains("POST /cls/like/create/s1/"));
        // The stored like must carry user_id "me".
        assertTrue(mServer.likesOf("s1").toString().contains("\"user_id\":\"me\""));
    }

    @Test
    public void playsAVideoOpenedAgainWhileItsFirstDownloadRuns() throws Exception {
        // Writes a real MP4 into the app's files folder and reads its bytes, so the local host can
        // serve them.
        File clip = TestMp4.make(new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.mp4"), 300, 30);
        byte[] video = Files.readAllBytes(clip.toPath());
        // The video's host sends each download its first half at once, and the rest when let: the
        // newest download half a second after the others.
        AtomicInteger downloads = new AtomicInteger();
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 picks a free port. The cached pool gives each download its own thread, which is
        // needed because each handler blocks on the latch while others arrive.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.setExecutor(Executors.newCachedThreadPool());
        host.createContext("/", exchange -> {
            // The full length is declared up front, so the client keeps waiting for the second
            // half after the first is flushed.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video, 0, video.length / 2);
            exchange.getResponseBody().flush();
            // Numbered after the first half is sent, so the count tells how many downloads have
            // started.
            int download = downloads.incrementAndGet();
            try {
                rest.await();
                // Only the download that started last sleeps. With two downloads, number 2 sees 2
                // == 2 and waits 500 ms, while number 1 sees 1 != 2 and finishes at once.
                Thread.sleep(download == downloads.get() ? 500 : 0);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interruption is wrapped in one.
                throw new IOException(e);
            }
            exchange.getResponseBody().write(video, video.length / 2, video.length - video.length / 2);
            exchange.close();
        });
        host.start();
        String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/f1_s.mp4";
        // Both the full and the small URL point at the holding host, whichever the viewer chooses.
        putShare(url, url);

        // A copy-on-write list, so the plays supplier can iterate it while the create listener
        // adds players.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BooleanSupplier plays = () -> players.stream().anyMatch(player -> player.getState() == State.STARTED
                || player.getState() == State.PLAYBACK_COMPLETED);

        // Opened, left while its download runs, and opened again.
        ActivityController<ShareViewerActivity> first = open();
        // The first viewer is closed only after its download has begun.
        idleUntil(() -> downloads.get() > 0);
        first.pause().stop().destroy();
        // Keeps the count at leaving, so the next wait needs a new download from the second
        // viewer.
        int left = downloads.get();
        open();
        idleUntil(() -> downloads.get() > left);
        // Releases every held download. The first one completes at once, and the newest one about
        // 500 ms later.
        rest.countDown();
        idleUntil(plays);
        // Stops the host with no delay.
        host.stop(0);
        assertTrue("the video plays", plays.getAsBoolean());
    }

    @Test
    public void turnedWhileTheShareLoadsItStillShowsIt() throws Exception {
        putShare(mServer.url() + "v/f1.mp4", mServer.url() + "v/f1_s.mp4");
        // The share is still loading (the serial executor is busy) when the screen turns.
        CountDownLatch busy = new CountDownLatch(1);
        // Queues a task that blocks AsyncTask's serial executor until the latch opens, so work the
        // viewer queues there cannot run before recreate.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        ActivityController<ShareViewerActivity> viewer = open();
        // The latch is opened in finally, so the executor is released even if recreate throws;
        // otherwise it would stay blocked.
        try {
            viewer.recreate();
        } finally {
            busy.countDown();
        }
        View root = viewer.get().getWindow().getDecorView();
        // Each round lays out the recreated window and checks for the title; idleUntil gives it
        // about 20 s.
        idleUntil(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            return showsText(root, "Beach day");
        });
        assertTrue(showsText(root, "Beach day"));
    }

    private void putShare(String url, String smallUrl) throws Exception {
        JSONObject file = new JSONObject().put("id", "f1").put("url", url)
                .put("trans", new JSONArray().put(new JSONObject().put("name", "f1_s.mp4").put("url", smallUrl)));
        // Share s1, owned by u9, with one asset holding the single file. The zero title "Beach
        // day" is the text the tests look for.
        mServer.shares().put("s1", new JSONObject().put("share_id", "s1").put("cid", "c1")
                .put("cls", mServer.url()).put("url", mServer.url() + "v/s1").put("status", "ready")
                .put("uid", "u9").put("create_time", "1700000000000")
                .put("zero", new JSONObject().put("id", "f1").put("title", "Beach day"))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", "u9")
                        .put("files", new JSONArray().put(file)))));
    }

    /** The viewer as notifications and the feed start it, with the share id. */
    private static ActivityController<ShareViewerActivity> open() {
        Intent intent = new Intent("com.htc.zero.SHARE_VIEWER")
                .setClass(RuntimeEnvironment.getApplication(), ShareViewerActivity.class)
                .putExtra("share_id", "s1");
        // setup() runs create through resume. The controller is returned, so callers can pause,
        // destroy or recreate the activity.
        return Robolectric.buildActivity(ShareViewerActivity.class, intent).setup();
    }

    /** Lets the app run until done (up to ~20 s). */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        // idleFor moves the main looper's clock 100 ms per round, so delayed posts also run. If
        // done never holds after 400 rounds, it returns without failing, and callers assert
        // afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The like button of the share's rows that answers taps. */
    private static View likeButton(View view) {
        // Needs both the id and a click listener, so a like button that is not wired yet is passed
        // over.
        if (view.getId() == R.id.share_like_button && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View like = likeButton(((ViewGroup) view).getChildAt(i));
                if (like != null) {
                    return like;
                }
            }
        }
        return null;
    }

    /**
     * Matches only a TextView whose whole text equals the string, searching depth-first. It is
     * package-private so other tests in this package can use it.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
