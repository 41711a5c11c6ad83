package com.htc.zero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.htc.zero.app.AppValues;
import com.htc.zeroediting.util.ExpansionFileUtils;

import example.device.DeviceMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device the tests run the app on, as a user who tried it would have it: an HTC device, the
 * storage permissions the app asks for granted, and the usage-data agreement answered (agreed)
 * where the app's BI upload gate reads it, and the device's media store and contacts providers. The app itself is the manifest's AppValues.
 */
public final class TriedDevice {
    private TriedDevice() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HTC");
        System.setProperty("htc.customization.Trim_n_Slow.videoeditor_allow_hyperlapse_edit", "true");
        shadowOf(app).grantPermissions(AppValues.sPermissions);
        app.getSharedPreferences("show_user_agree_dialog", Context.MODE_PRIVATE).edit()
                .putBoolean("show_user_agree_dialog", false).commit();
        app.getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE).edit()
                .putBoolean("default_user_agreement", true).commit();
        com.htc.zeroediting.util.downloader.ObbOnDevice.place(app); // the expansion file, delivered and extracted
        ReflectionHelpers.setStaticField(ExpansionFileUtils.class, "sContext", null); // a new process: no earlier test's paths
        Robolectric.setupContentProvider(DeviceMedia.Store.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(DeviceMedia.Store.class, ContactsContract.AUTHORITY);
        return app;
    }
}
