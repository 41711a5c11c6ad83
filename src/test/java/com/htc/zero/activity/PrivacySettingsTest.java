/*
 * Runs the privacy screens against an AppServerStub. setUp stores the stub's address as the server
 * URI, adds an account and token, and sends a sticky connectivity broadcast. One test reads and
 * changes the profile's public flag through the settings list. The other opens the privacy
 * statement in first-time-setup mode and confirms it. waitFor polls a condition while idling the
 * main looper, and radio builds a row view to read its radio button.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PrivacySettingsActivity shows whether my profile is public as the app server holds it,
 * and a tap on the other choice changes it there; PrivacyStatementActivity shows the statement and,
 * in first-time setup, confirming goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown.
     */
    private AppServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new AppServerStub();
        Application app = TriedDevice.setUp();
        // Server calls from the privacy screens go to the stub.
        ZeroSettings.getInstance(app).setServerUri(mServer.url());
        Account account = new Account("me@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "token");
        // A sticky broadcast also reaches receivers that register after it is sent, so the
        // activity sees this intent when it starts.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void choosingPrivateReachesTheServer() throws Exception {
        PrivacySettingsActivity activity = Robolectric.buildActivity(PrivacySettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacySettingsActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.privacy_settings_listview);
        // rows after the caption: 1 private, 2 public
        waitFor(() -> radio(list, 2).isChecked());
        assertTrue(radio(list, 2).isChecked());
        assertFalse(radio(list, 1).isChecked());

        // Clicks row 1 (private) through a view the adapter builds rather than one shown in the
        // list.
        list.getAdapter().getView(1, null, list).performClick();
        waitFor(() -> radio(list, 1).isChecked());
        // The stub's stored flag must already be private once the radio shows it.
        assertFalse(mServer.isPublic());
        assertTrue(radio(list, 1).isChecked());
        assertFalse(radio(list, 2).isChecked());
    }

    @Test
    public void statementShowsAndConfirmGoesOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyStatementActivity.class)
                .putExtra("KEY_FIRST_TIME_SETUP", true);
        PrivacyStatementActivity activity = Robolectric.buildActivity(PrivacyStatementActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.privacy_statement_content),
                ((TextView) activity.findViewById(R.id.zero_content)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());

        activity.findViewById(R.id.footer_button_positive).performClick();
        // Confirming finishes the statement with RESULT_OK, so the setup that started it can go
        // on.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Builds a new row view each call, so the check reflects the adapter's current state rather
     * than a view that may be stale.
     */
    private static RadioButton radio(ListView list, int position) {
        return (RadioButton) list.getAdapter().getView(position, null, list).findViewById(R.id.radiobutton);
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 seconds, idling the main looper each round. It
     * never fails on its own; the assertions that follow it do.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
