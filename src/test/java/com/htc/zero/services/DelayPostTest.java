/*
 * Covers ShareService's DELAY_POST and DELAY_POST_TIMEOUT actions. The first test saves post info
 * with no destinations under notification id 12. It then waits for that notification to appear and
 * checks that the info has left the store. The second test seeds the stub with a share and starts
 * a status poll, which schedules an alarm. It then sends the timeout intent and waits until the
 * alarm list is empty and the stub has seen the share list request.
 */
package com.htc.zero.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.TriedDevice;
import com.htc.zero.utils.DelayPostHelper;
import com.htc.zero.utils.settings.ZeroSettings;

import example.server.AppServerStub;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

/**
 * When the server has finished a share, DELAY_POST takes the share's saved post info out of
 * the delay-post store; with no social network picked it shows the "posted" notification under the
 * share's notification id.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayPostTest {

    @Test
    public void finishedShareWithoutDestinationsShowsCompleteNotification() throws Exception {
        Context context = TriedDevice.setUp();
        DelayPostHelper.PostInfo info = new DelayPostHelper.PostInfo();
        info.setShareId("s1");
        info.setCollaborateId("c1");
        info.setShareDest(new ArrayList<String>());
        // Notification id 12 is stored with the post info, and the test later looks the
        // notification up by that id.
        new DelayPostHelper(context).saveDelayPostInfo(info, 12);

        Intent intent = new Intent("com.htc.zero.DELAY_POST").putExtra("share_id", "s1");
        Robolectric.buildService(ShareService.class, intent).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loop polls for up to about 20 seconds, idling the main looper, until notification 12
        // is posted.
        for (int i = 0; i < 400 && shadowOf(nm).getNotification(12) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(shadowOf(nm).getNotification(12));
        // isInDB returning false shows that the post info for s1 was removed once the share
        // finished.
        assertFalse(new DelayPostHelper(context).isInDB("s1"));
    }

    /** The status poll's timeout check, once the server has the share, ends the poll's alarm. */
    @Test
    public void timeoutCheckOfAShareTheServerHasEndsThePoll() throws Exception {
        Context context = TriedDevice.setUp();
        AppServerStub server = new AppServerStub();
        try {
            ZeroSettings.getInstance(context).setServerUri(server.url());
            Account account = new Account("me@example.com", "com.htc.cs");
            HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(context);
            accounts.addAccountExplicitly(account, null, null);
            accounts.setAuthToken(account, "default", "token");
            // The share stored on the stub has empty share_to and zero objects, so there are no
            // social destinations left to post to.
            server.shares().put("s1", new JSONObject().put("@id", "s1").put("share_id", "s1")
                    .put("share_to", new JSONObject()).put("zero", new JSONObject()));
            ShareService.pollingShareStatus(context, "s1");
            ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            // Before the timeout runs, the poll must have scheduled at least one alarm; otherwise
            // the later empty check would prove nothing.
            assertFalse(alarms.getScheduledAlarms().isEmpty());

            Intent timeout = new Intent("com.htc.zero.DELAY_POST_TIMEOUT").putExtra("share_id", "s1")
                    .putExtra("notification_id", 12);
            Robolectric.buildService(ShareService.class, timeout).create().startCommand(0, 1);
            for (int i = 0; i < 400 && !alarms.getScheduledAlarms().isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // The recorded request line shows that the timeout check asked the server for the
            // share's status.
            assertTrue(server.requests().contains("POST /share/list/"));
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        } finally {
            // The stub is stopped in finally, so its server does not outlive a failed assertion.
            server.stop();
        }
    }
}
