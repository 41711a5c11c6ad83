/*
 * Checks the storage-permission gate. launchWithoutStorage denies every permission in
 * AppValues.sPermissions, launches ZeroMainActivity and follows it to GrantPermissionActivity.
 * waitForRequest then waits until that screen has requested permissions. Each test answers the
 * recorded request itself by calling onRequestPermissionsResult with its request code and
 * permissions. It then checks where the screen goes: back to the home after a grant, or to the
 * denied panel and the app's settings after a denial.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.htc.trimslow.R;
import com.htc.zero.TriedDevice;
import com.htc.zero.app.AppValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Without storage permission the launcher is replaced by the grant screen; granting opens
 * the home again, denying shows the denied panel with its way to the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {

    /** The device without the storage permissions; the launcher hands over to the grant screen, which asks. */
    private static GrantPermissionActivity launchWithoutStorage(Application app) throws Exception {
        // Denies every permission in AppValues.sPermissions on the application shadow, so
        // permission checks at launch fail.
        shadowOf(app).denyPermissions(AppValues.sPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ZeroMainActivity main = Robolectric.buildActivity(ZeroMainActivity.class, launch).setup().get();

        Intent grant = shadowOf(main).getNextStartedActivity();
        assertEquals(GrantPermissionActivity.class.getName(), grant.getComponent().getClassName());
        // KEY_IS_FROM_LAUNCHER marks that the grant screen was opened from the launcher path.
        assertTrue(grant.getBooleanExtra("KEY_IS_FROM_LAUNCHER", false));
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(GrantPermissionActivity.class, grant).setup().get();
    }

    /**
     * Polls up to 1000 rounds of 20 ms, about 20 seconds, for the screen's last recorded
     * permission request. The loop only sleeps and does not idle the main looper, so it finds
     * requests made during setup or from another thread.
     */
    private static ShadowActivity.PermissionsRequest waitForRequest(GrantPermissionActivity screen) throws Exception {
        ShadowActivity.PermissionsRequest request = null;
        for (int i = 0; i < 1000 && request == null; i++) {
            Thread.sleep(20);
            request = shadowOf(screen).getLastRequestedPermission();
        }
        assertNotNull("storage permissions requested", request);
        return request;
    }

    @Test
    public void launcherWithoutStoragePermissionGoesThroughTheGrantScreen() throws Exception {
        Application app = TriedDevice.setUp();
        GrantPermissionActivity screen = launchWithoutStorage(app);
        ShadowActivity.PermissionsRequest request = waitForRequest(screen);
        // The permissions are granted on the shadow before the result is delivered, so any later
        // permission check agrees with the granted answer.
        shadowOf(app).grantPermissions(AppValues.sPermissions);
        // The results array holds two grant codes and is passed with the recorded request code and
        // permission list.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

        Intent next = null;
        // Continues while nothing has been started or the started intent has no component, so
        // intents without an explicit target are skipped. It stops at the first started activity
        // that names a class.
        for (int i = 0; i < 1000 && (next == null || next.getComponent() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("home reopened", next);
        assertEquals(ZeroMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void denyFromTheLauncherShowsTheDeniedPanel() throws Exception {
        Application app = TriedDevice.setUp();
        GrantPermissionActivity screen = launchWithoutStorage(app);
        ShadowActivity.PermissionsRequest request = waitForRequest(screen);
        // Both permissions are denied, and the answer comes from the same recorded request.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });

        View panel = screen.findViewById(R.id.permission_denied_popupview_container);
        // Up to 1000 rounds of 20 ms, idling the main looper each time, until the denied panel is
        // visible.
        for (int i = 0; i < 1000 && panel.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The reminder is the survey string formatted with the start label string.
        assertEquals(screen.getString(R.string.zero_permission_remind_survey, screen.getString(R.string.zero_label_start)),
                ((TextView) screen.findViewById(R.id.permission_denied_remind_text)).getText().toString());
        // A denial keeps the screen open, unlike a grant.
        assertFalse(screen.isFinishing());

        // The settings button opens the application-details settings for this package and finishes
        // the screen.
        screen.findViewById(R.id.permission_denied_setting_button).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(screen.isFinishing());
    }
}
