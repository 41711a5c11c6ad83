package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.htc.zero.app.AppValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** Job 2: without storage permission the launcher is replaced by the grant screen; granting opens the home again. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {

    @Test
    public void launcherWithoutStoragePermissionGoesThroughTheGrantScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HTC");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ZeroMainActivity main = Robolectric.buildActivity(ZeroMainActivity.class, launch).setup().get();

        Intent grant = shadowOf(main).getNextStartedActivity();
        assertEquals(GrantPermissionActivity.class.getName(), grant.getComponent().getClassName());
        assertTrue(grant.getBooleanExtra("KEY_IS_FROM_LAUNCHER", false));
        assertTrue(main.isFinishing());

        GrantPermissionActivity screen = Robolectric.buildActivity(GrantPermissionActivity.class, grant).setup().get();
        ShadowActivity.PermissionsRequest request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(20);
            request = shadowOf(screen).getLastRequestedPermission();
        }
        assertNotNull("storage permissions requested", request);
        shadowOf(app).grantPermissions(AppValues.sPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

        Intent next = null;
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("home reopened", next);
        assertEquals(ZeroMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
