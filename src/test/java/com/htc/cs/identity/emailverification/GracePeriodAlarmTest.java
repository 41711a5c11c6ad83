package com.htc.cs.identity.emailverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.htc.cs.GepIdentityPlatformSpecificResources;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A grace-period check that cannot reach the server (device offline) sets its re-check
 * alarm for a day later; when that alarm fires the service starts and the check runs again, which
 * sets the next re-check.
 */
@RunWith(RobolectricTestRunner.class)
public class GracePeriodAlarmTest {

    @Test
    public void firedRecheckAlarmRunsTheCheck() throws Exception {
        Application app = TriedDevice.setUp();
        Account account = new Account("user@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "account-token");
        UserDataHelper.reset();
        UserDataHelper userData = UserDataHelper.get(app, account);
        userData.setUserData("serverUri", "http://127.0.0.1/");
        userData.setEmailVerificationStatus(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        CheckGracePeriodServiceUtils.checkGracePeriod(app, true, GepIdentityPlatformSpecificResources.get());
        runStartedService(app);
        ShadowAlarmManager.ScheduledAlarm recheck = awaitAlarm(alarms);
        assertTrue(recheck.triggerAtTime > System.currentTimeMillis() + 23L * 3600 * 1000);

        // The alarm fires: the system sends its PendingIntent, which starts the service.
        recheck.operation.send();
        runStartedService(app);
        awaitAlarm(alarms);
    }

    private static void runStartedService(Application app) throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().startCommand(0, 1);
    }

    /** Waits up to 20 s for the service's worker thread to set an alarm, and takes it. */
    private static ShadowAlarmManager.ScheduledAlarm awaitAlarm(ShadowAlarmManager alarms) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (alarms.getScheduledAlarms().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.getNextScheduledAlarm();
    }
}
