/*
 * Drives a comment from the share viewer to the app-server stub. The stub holds share s1; its
 * viewer's comments button starts the home activity, whose current fragment must be the
 * all-comments fragment. Tapping the comment input starts a text editor for a result. Robolectric
 * only records that start, so the test builds the editor itself and hands its result back. The
 * editor runs twice: first left with Back, then filled and confirmed with RESULT_OK. The stub must
 * end with exactly one comment, holding the confirmed text.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.fragment.ShareViewerAllCommentsFragment;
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

/**
 * Comments: the share viewer's comments button opens the comments page on the home
 * screen; a comment typed in the text editor it opens is posted to the app server, one left with
 * Back is not.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareViewerCommentsTest {
    /**
     * Made fresh in setUp and stopped in tearDown.
     */
    private AppServerStub mServer;

    @Before
    public void setUp() throws Exception {
        Application app = TriedDevice.setUp();
        mServer = new AppServerStub();
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        // Sent as sticky, so receivers that the screens register later still get it when they
        // register.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void commentTypedInTheEditorReachesTheServer() throws Exception {
        // The video file carries one transcoded entry under "trans", alongside its full-size url.
        JSONObject file = new JSONObject().put("id", "f1").put("url", mServer.url() + "v/f1.mp4")
                .put("trans", new JSONArray().put(new JSONObject().put("name", "f1_s.mp4")
                        .put("url", mServer.url() + "v/f1_s.mp4")));
        // Stored under the key s1, the same id the viewer intent carries as share_id.
        mServer.shares().put("s1", new JSONObject().put("share_id", "s1").put("cid", "c1")
                .put("cls", mServer.url()).put("url", mServer.url() + "v/s1").put("status", "ready")
                .put("uid", "u9").put("create_time", "1700000000000")
                .put("zero", new JSONObject().put("id", "f1").put("title", "Beach day"))
                .put("assets", new JSONArray().put(new JSONObject().put("uid", "u9")
                        .put("files", new JSONArray().put(file)))));
        Intent share = new Intent("com.htc.zero.SHARE_VIEWER")
                .setClass(RuntimeEnvironment.getApplication(), ShareViewerActivity.class).putExtra("share_id", "s1");
        ShareViewerActivity viewer = Robolectric.buildActivity(ShareViewerActivity.class, share).setup().get();
        // Returns once the button exists and has a click listener. It is asserted non-null because
        // the wait can run out.
        View comments = waitForView(viewer, R.id.share_comment_button);
        assertNotNull(comments);
        comments.performClick();
        // Runs the work the click queued, so the start of the home activity is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity removes the recorded intent from the shadow's list, so each
        // started intent is read only once.
        Intent page = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ZeroMainActivity.class.getName(), page.getComponent().getClassName());
        ZeroMainActivity home = Robolectric.buildActivity(ZeroMainActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment current = home.getFragmentHelper().getCurrentFragment();
        assertTrue(current instanceof ShareViewerAllCommentsFragment);

        View input = waitForView(home, R.id.share_viewer_all_comments_input_text);
        // Back from the editor leaves the comment typed there unposted.
        input.performClick();
        // The intent the input tap started for a result. The activity is not run by Robolectric,
        // so the test builds it from a copy.
        Intent backIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        TextEditorActivity back = Robolectric.buildActivity(TextEditorActivity.class, new Intent(backIntent)).setup().get();
        find(back.getWindow().getDecorView(), EditText.class).setText("Not this");
        back.onBackPressed();
        // receiveResult gets the intent the home activity recorded, so it can match the pending
        // request. It passes on whatever code and data Back left.
        shadowOf(home).receiveResult(backIntent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());

        input.performClick();
        Intent editorIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.htc.zero.TEXT_EDITOR", editorIntent.getAction());
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, new Intent(editorIntent)).setup().get();
        EditText text = find(editor.getWindow().getDecorView(), EditText.class);
        text.setText("Lovely beach");
        ((ViewGroup) text.getParent()).getChildAt(1).performClick();
        // The click on the second child of the text field's parent must finish the editor before
        // its result is delivered.
        assertTrue(editor.isFinishing());
        shadowOf(home).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // Up to 400 rounds of 50 ms, waiting for the stub to store a comment for s1.
        for (int i = 0; i < 400 && mServer.comments("s1").length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mServer.requests().contains("POST /cls/comment/create/s1/"));
        assertEquals("Lovely beach", mServer.comments("s1").getJSONObject(0).getString("message"));
        // Exactly one comment, so the round left with Back posted nothing.
        assertEquals(1, mServer.comments("s1").length());
    }

    /**
     * Waits for a view with this id that has a click listener. Each round sleeps 50 ms and runs
     * main-thread work. It also measures and lays out the window at exactly 720x1280, so rows that
     * views make only during layout exist. After 400 rounds it returns whatever it found: null, or
     * a view with no listener yet.
     */
    private static View waitForView(Activity activity, int id) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        View found = null;
        for (int i = 0; i < 400 && (found == null || !found.hasOnClickListeners()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            found = root.findViewById(id);
        }
        return found;
    }

    /**
     * Depth-first search in child order that checks the root itself first. It returns the first
     * view of the type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
