package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 8: KEY_DIRECT_TO_PICKER=1 opens the camera (GC) picker, and its picks go on to the editor as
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
        assertEquals(1003, picker.requestCode);
        assertEquals("com.htc.gc.companion.intent.action.REQUEST_GC_PICKER", picker.intent.getAction());

        Intent picked = new Intent().putStringArrayListExtra("GC_DOWNLOADED_FILE_ID_LIST",
                new ArrayList<String>(Arrays.asList("3", "4")));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);

        Intent editor = shadow.getNextStartedActivity();
        assertEquals("com.htc.videohighlight.intent.action.EDIT_FROM_GC", editor.getAction());
        assertEquals(Arrays.asList("3", "4"), editor.getStringArrayListExtra("GC_DOWNLOADED_FILE_ID_LIST"));
        assertEquals(1, editor.getIntExtra("KEY_DIRECT_TO_PICKER", 0));
        assertTrue(editor.getBooleanExtra("BI_RECamera_Picker", false));
        assertTrue(activity.isFinishing());
    }
}
