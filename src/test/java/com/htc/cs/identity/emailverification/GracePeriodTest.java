package com.htc.cs.identity.emailverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.cs.identity.restservice.IdentityJsonClasses$WGracePeriodStatus;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.sun.net.httpserver.HttpServer;
import com.htc.zero.TriedDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

/**
 * Job 44: the grace-period check of an account whose e-mail is not verified asks the profile
 * service (a local replacement on 127.0.0.1) and raises the "N days left" notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GracePeriodTest {

    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop(0);
    }

    @Test
    public void unverifiedAccountGetsDaysLeftNotification() throws Exception {
        IdentityJsonClasses$WGracePeriodStatus status = new IdentityJsonClasses$WGracePeriodStatus();
        status.IsVerified = false;
        status.IsExpired = false;
        status.GracePeriodExpireTime = new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000 + 12L * 3600 * 1000);
        status.CheckPeriod = 1;
        final byte[] answer = new Gson().toJson(status).getBytes(StandardCharsets.UTF_8);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/Services/Profile.svc/GracePeriodStatus/", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        mServer.start();

        Application app = TriedDevice.setUp();
        Account account = new Account("user@example.com", "com.htc.cs");
        HtcAccountManager accounts = AdaptiveAccountManagerCreator.createAsAuthenticator(app);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "default", "account-token");
        UserDataHelper.reset();
        UserDataHelper userData = UserDataHelper.get(app, account);
        userData.setUserData("serverUri", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
        userData.setEmailVerificationStatus(false);

        Intent check = new Intent("com.htc.cs.identity.service.CHECK_EMAIL_GRACE_PERIOD").setPackage(app.getPackageName());
        check.putExtra("com.htc.cs.identity.GRACE_PERIOD_CHECK_ENFORCEMENT", "must");
        check.putExtra("com.htc.cs.identity.NOTIFICATION_ICON_ID", android.R.drawable.stat_notify_sync);
        Robolectric.buildService(CheckGracePeriodService.class, check).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        String title = notifications.get(0).extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title, title.contains("3 days"));
        assertEquals("com.htc.cs.identity.HANDLE_GRACE_PERIOD_NOTIFICATION",
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getAction());
    }
}
