/*
 * Tests DispatcherActivity's route to the camera picker. With KEY_DIRECT_TO_PICKER it starts the
 * picker for a result at once; otherwise it shows a choice dialog whose second row starts it.
 * Either way the test answers with a list of file ids through receiveResult. The activity must
 * then start the EDIT_FROM_GC editor with those ids and finish.
 */
package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * KEY_DIRECT_TO_PICKER=1 opens the camera (GC) picker, and its picks go on to the editor as
 * EDIT_FROM_GC, with the launch extras on top.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPickerTest {

    @Test
    public void gcPicksAreForwardedAsEditFromGc() {
        TriedDevice.setUp();
        Intent launch = new Intent().putExtra("KEY_DIRECT_TO_PICKER", 1);
        DispatcherActivity activity = Robolectric.buildActivity(DispatcherActivity.class, launch).create().get();
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The result has to come back with request code 1003, and the action names the picker.
        assertEquals(1003, picker.requestCode);
        assertEquals("com.htc.gc.companion.intent.action.REQUEST_GC_PICKER", picker.intent.getAction());

        Intent picked = new Intent().putStringArrayListExtra("GC_DOWNLOADED_FILE_ID_LIST",
                new ArrayList<String>(Arrays.asList("3", "4")));
        // receiveResult matches the started intent and delivers RESULT_OK with the ids to the
        // activity's result handler.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);

        Intent editor = shadow.getNextStartedActivity();
        assertEquals("com.htc.videohighlight.intent.action.EDIT_FROM_GC", editor.getAction());
        assertEquals(Arrays.asList("3", "4"), editor.getStringArrayListExtra("GC_DOWNLOADED_FILE_ID_LIST"));
        // The launch extra is copied onto the editor intent, a boolean flag is set true, and the
        // dispatcher finishes.
        assertEquals(1, editor.getIntExtra("KEY_DIRECT_TO_PICKER", 0));
        assertTrue(editor.getBooleanExtra("BI_RECamera_Picker", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks that, without the extra, picking the dialog's second row reaches the same picker and
     * the same forwarding.
     */
    @Test
    public void gcPicksAfterAPlainLaunchAreForwarded() throws Exception {
        ResolveInfo gc = new ResolveInfo();
        gc.activityInfo = new ActivityInfo();
        gc.activityInfo.packageName = "com.htc.gc.companion";
        gc.activityInfo.name = "com.htc.gc.companion.Picker";
        // Registers an activity for getGCIntent with the package manager, so the GC intent
        // resolves on this device.
        shadowOf(TriedDevice.setUp().getPackageManager()).addResolveInfoForIntent(DispatcherActivity.getGCIntent(), gc);
        DispatcherActivity activity = Robolectric.buildActivity(DispatcherActivity.class, new Intent()).create().get();
        ShadowActivity shadow = shadowOf(activity);

        AlertDialog choice = null;
        // The loop alternates a 20 ms sleep with 20 ms of looper time, up to 500 rounds (about 20
        // s), until the latest dialog is showing.
        for (int i = 0; i < 500 && (choice == null || !choice.isShowing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            choice = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        // Row 1 is the second entry of the dialog's list, found by searching its decor view.
        shadowOf(findList(choice.getWindow().getDecorView())).performItemClick(1);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(1003, picker.requestCode);

        Intent picked = new Intent().putStringArrayListExtra("GC_DOWNLOADED_FILE_ID_LIST",
                new ArrayList<String>(Arrays.asList("5")));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);

        Intent editor = shadow.getNextStartedActivity();
        assertEquals("com.htc.videohighlight.intent.action.EDIT_FROM_GC", editor.getAction());
        assertEquals(Arrays.asList("5"), editor.getStringArrayListExtra("GC_DOWNLOADED_FILE_ID_LIST"));
    }

    /**
     * Depth-first search of the view tree: returns the first ListView in child order, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
