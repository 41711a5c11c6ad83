/*
 * Runs first-time setup against an AppServerStub. setUp restores the fresh-install settings that
 * persist across tests. Each test points the static AppValues.SERVER_URI_FOR_GET_BASE_URI at the
 * stub, places an account and token in the account manager, and starts an entry activity. It then
 * follows each started intent into the next activity by hand, passing results back with
 * receiveResult. It polls the main looper until FirstTimeSetupActivity finishes, then checks what
 * that activity started. tearDown restores the static URI and stops the stub, so every test must
 * assign mServer.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On a fresh install an invitation opens the cloud setup: the "get the app" screen, then
 * sign-in and the server look-up; the setup then joins the invited collaboration on the app server,
 * starts its download and opens the shared video. A first share runs the same setup and then goes
 * back to the share.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Assigned inside each test rather than in setUp, and tearDown calls stop on it.
     */
    private AppServerStub mServer;
    /**
     * JUnit creates a new instance for each test, so this field captures the static default before
     * the test overwrites it.
     */
    private final String mDefaultBase = AppValues.SERVER_URI_FOR_GET_BASE_URI;

    @Before
    public void setUp() {
        TriedDevice.setUp();
        // A fresh install: the settings object outlives a test in the same run.
        ZeroSettings.getInstance(RuntimeEnvironment.getApplication()).setShowIntro(true);
        ZeroSettings.getInstance(RuntimeEnvironment.getApplication()).setResetAccountStatus(0);
    }

    @After
    public void tearDown() {
        // The static field outlives a test, so it is reset here to keep later tests from using the
        // address of a stub that has stopped.
        AppValues.SERVER_URI_FOR_GET_BASE_URI = mDefaultBase;
        mServer.stop();
    }

    @Test
    public void invitationRunsSetupThenJoins() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mServer = new AppServerStub();
        AppValues.SERVER_URI_FOR_GET_BASE_URI = mServer.url();
        // Collaboration c1 has the title "Picnic" and one member, u1, with status owner. The title
        // is checked later on the CollaborateEvent carried by the download intent.
        mServer.putCollaboration("c1", new JSONObject().put("metadata", new JSONObject().put("title", "Picnic"))
                .put("u1", new JSONObject().put("status", "owner").put("first_name", "Ann")));
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        // The account and its "default" token are written straight into the account manager, so
        // the flow starts with an account already present.
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");

        // The ids c1, i1 and s1 and notification id 5 are the invitation's extras. s1 must
        // reappear as share_id on the viewer intent at the end.
        Intent invitation = new Intent(app, AcceptInvitationActivity.class).putExtra("collaborate_id", "c1")
                .putExtra("invite_id", "i1").putExtra("share_id", "s1").putExtra("notificationId", 5);
        // Only create() runs, because the invitation screen starts FirstTimeSetupActivity during
        // onCreate.
        AcceptInvitationActivity accept = Robolectric.buildActivity(AcceptInvitationActivity.class, invitation).create().get();
        Intent setupIntent = shadowOf(accept).getNextStartedActivity();
        assertEquals(FirstTimeSetupActivity.class.getName(), setupIntent.getComponent().getClassName());

        FirstTimeSetupActivity setup = Robolectric.buildActivity(FirstTimeSetupActivity.class, setupIntent).setup().get();
        // The setup's first started activity is the "get the app" screen, DownloadMessageActivity.
        Intent discoveryIntent = shadowOf(setup).getNextStartedActivity();
        DownloadMessageActivity discovery = Robolectric.buildActivity(DownloadMessageActivity.class, discoveryIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the download button finishes that screen with RESULT_OK. Robolectric does not
        // hand this result to the setup, so it is delivered by hand below.
        discovery.findViewById(R.id.base_download_btn).performClick();
        assertTrue(discovery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(discovery).getResultCode());

        shadowOf(setup).receiveResult(discoveryIntent, Activity.RESULT_OK, null);
        // Up to 400 rounds of 50 ms. Each round idles the main looper so the server look-up and
        // the join can complete and the setup can finish.
        for (int i = 0; i < 400 && !setup.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(setup.isFinishing());
        // The look-up must have stored the stub's address as the server URI.
        assertEquals(mServer.url(), ZeroSettings.getInstance(app).getServerUri());
        // The join shows up as a POST to /api/ in the stub's request log.
        assertTrue(mServer.requests().contains("POST /api/"));
        // The usage log (BI) the app now keeps starts its own service first.
        Intent download = shadowOf(setup).getNextStartedService();
        // Services started for the usage log are skipped, so the next recorded service start
        // should be the collaboration download.
        while (download != null && "com.htc.BiLogClient.ACTION_ADD_LOG".equals(download.getAction())) {
            download = shadowOf(setup).getNextStartedService();
        }
        assertEquals("com.htc.zero.DOWNLOAD_COLLABORATE", download.getAction());
        // The event travels as a serializable extra, and its title must match the one the stub was
        // given.
        assertEquals("Picnic", ((CollaborateEvent) download.getSerializableExtra("collaborate_event")).getTitle());
        Intent viewer = shadowOf(setup).getNextStartedActivity();
        assertEquals("s1", viewer.getStringExtra("share_id"));
    }

    @Test
    public void shareRunsSetupThenGoesBackToTheShare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mServer = new AppServerStub();
        AppValues.SERVER_URI_FOR_GET_BASE_URI = mServer.url();
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");

        // EXTRA_STREAM is put as the string "[]", not as a list. The string and the title "Beach"
        // must come back unchanged on the intent that returns to the share.
        Intent share = new Intent(app, ShareZeroActivity.class).putExtra(Intent.EXTRA_STREAM, "[]").putExtra("title", "Beach");
        ShareZeroActivity compose = Robolectric.buildActivity(ShareZeroActivity.class, share).create().get();
        // The compose screen finishes in onCreate and hands over to the setup.
        assertTrue(compose.isFinishing());
        Intent setupIntent = shadowOf(compose).getNextStartedActivity();
        FirstTimeSetupActivity setup = Robolectric.buildActivity(FirstTimeSetupActivity.class, setupIntent).setup().get();
        // Unlike the invitation test, the setup's first started activity is not built. Its intent
        // is returned straight away with RESULT_OK.
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivity(), Activity.RESULT_OK, null);
        for (int i = 0; i < 400 && !setup.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(setup.isFinishing());
        Intent back = shadowOf(setup).getNextStartedActivity();
        // After setup the flow returns to ShareCollectionActivity, not to the ShareZeroActivity
        // that started it.
        assertEquals(ShareCollectionActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Beach", back.getStringExtra("title"));
        assertEquals("[]", back.getStringExtra(Intent.EXTRA_STREAM));
    }
}
