package com.htc.zero.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher does (MAIN/LAUNCHER activity from the manifest) and renders
 * the activity window to a PNG with Robolectric's native graphics. Not named *Test, so surefire
 * skips it; StartApp runs it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScenario {

    @Test
    public void launchAndRender() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // an HTC device (elsewhere the app shows its non-HTC notice and ends), on which the user has
        // granted the storage permissions that the app asks for on its first start
        org.robolectric.shadows.ShadowBuild.setManufacturer("HTC");
        System.setProperty("htc.customization.Trim_n_Slow.videoeditor_allow_hyperlapse_edit", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.htc.zero.app.AppValues.sPermissions);
        com.htc.zeroediting.util.downloader.ObbOnDevice.place(context); // the expansion file, delivered and extracted
        // the device's media store and contacts
        Robolectric.setupContentProvider(example.device.DeviceMedia.Store.class, android.provider.MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(example.device.DeviceMedia.Store.class, android.provider.ContactsContract.AUTHORITY);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        try (ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass, launch).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            View decor = controller.get().getWindow().getDecorView();
            if (Boolean.getBoolean("start.dumpViews")) {
                dump(decor, "");
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));

            File out = new File(System.getProperty("start.screenshot", "target/screenshots/launch.png"));
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                assertTrue("PNG encode", bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
            }
            System.out.println("StartApp: launched " + activityClass.getName() + ", window "
                    + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out.getAbsolutePath());
        }
    }

    /** View tree with window positions (-Dstart.dumpViews=true). */
    private static void dump(View view, String indent) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        System.out.println(indent + view.getClass().getSimpleName() + " id=0x" + Integer.toHexString(view.getId())
                + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
