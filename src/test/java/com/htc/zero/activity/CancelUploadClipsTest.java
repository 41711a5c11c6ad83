package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.htc.zero.TriedDevice;
import com.htc.zero.services.CollaborateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 32 for clips added to a collaboration: ConfirmCancelUploadClipsActivity asks first; Yes
 * asks CollaborateService to cancel adding that collaboration's clips, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelUploadClipsTest {

    @Test
    public void yesSendsAddClipsCancelForTheCollaboration() {
        TriedDevice.setUp();
        Intent launch = new Intent().putExtra("collaborate_id", "c1");
        ConfirmCancelUploadClipsActivity activity =
                Robolectric.buildActivity(ConfirmCancelUploadClipsActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CollaborateService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.htc.zero.ADD_CLIPS_CANCEL", service.getAction());
        assertEquals("c1", service.getStringExtra("collaborate_id"));
        assertTrue(activity.isFinishing());
    }
}
