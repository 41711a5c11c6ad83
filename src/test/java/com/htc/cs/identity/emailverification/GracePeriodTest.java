package com.htc.cs.identity.emailverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.htc.cs.identity.dm2.IdentityConfigModel;
import com.htc.cs.identity.workflow.SignInWithVirtualAccountWorkflow;
import com.htc.zero.TriedDevice;

import example.server.AccountServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The grace-period check of an account whose e-mail is not verified asks the profile
 * service (the stand-in AccountServerStub, where its grace period ends in 3.5 days) and raises
 * the "N days left" notification; tapping it opens the screen that tells the days left and tries
 * to verify the e-mail (no verification id is kept on this device, so it says so and closes).
 */
@RunWith(RobolectricTestRunner.class)
public class GracePeriodTest {

    private AccountServerStub mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    @Test
    public void unverifiedAccountGetsDaysLeftNotification() throws Exception {
        mServer = new AccountServerStub();
        mServer.createAccount("user-uid", "user-token")
                .put("GracePeriodExpireTime", System.currentTimeMillis() + 3L * 24 * 3600 * 1000 + 12L * 3600 * 1000);
        Application app = TriedDevice.setUp();
        IdentityConfigModel.get(app).overrideBaseUri(mServer.url());
        new SignInWithVirtualAccountWorkflow(app, false, "user-uid", "user@example.com", "user-token", null).execute();

        Intent check = new Intent("com.htc.cs.identity.service.CHECK_EMAIL_GRACE_PERIOD").setPackage(app.getPackageName());
        check.putExtra("com.htc.cs.identity.GRACE_PERIOD_CHECK_ENFORCEMENT", "must");
        check.putExtra("com.htc.cs.identity.NOTIFICATION_ICON_ID", android.R.drawable.stat_notify_sync);
        Robolectric.buildService(CheckGracePeriodService.class, check).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        String title = notifications.get(0).extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title, title.contains("3 days"));
        Intent tapped = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("com.htc.cs.identity.HANDLE_GRACE_PERIOD_NOTIFICATION", tapped.getAction());

        // Tapping the notice opens its screen, which tells the days left and offers to verify now.
        ActivityInfo target = app.getPackageManager().resolveActivity(tapped, 0).activityInfo;
        Activity screen = Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), tapped)
                .setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(shadowOf(dialog).getTitle()).contains("3 days"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        end = System.currentTimeMillis() + 20000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(com.htc.cs.R.string.toast_txt_error_general_failure), ShadowToast.getTextOfLatestToast());
    }
}
