package com.htc.cs.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Facebook gets installed while no HTC Account exists; the package receiver raises the
 * notification that opens the add-account flow and switches itself off.
 */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingBroadcastsTest {

    @Test
    public void facebookInstalledNotifiesAddAccount() {
        Application app = TriedDevice.setUp();
        // The system sends PACKAGE_ADDED implicitly, which a manifest receiver of an app targeting
        // O or later never gets; only a receiver the running app registered does.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.facebook.katana")));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent content = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("com.htc.cs.identity.AUTHENTICATOR_ADD_ACCOUNT", content.getAction());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, PackageChangedReceiver.class)));
    }
}
