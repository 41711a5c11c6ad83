/*
 * Launches ErrorDisplayActivity with only error code 104 and no feed, checks that the dialog shown
 * has the upload failure title and message, and that its positive button finishes the activity.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.htc.zero.R;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * ErrorDisplayActivity: an upload error with no feed shows the dialog for its code, and closing
 * the dialog closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorDisplayTest {

    @Test
    public void uploadErrorShowsItsDialogAndOkCloses() {
        TriedDevice.setUp();
        // The intent has no component or action; setup() builds the activity directly with the
        // code as its only extra.
        Intent launch = new Intent().putExtra("error_code", 104);
        ErrorDisplayActivity activity =
                Robolectric.buildActivity(ErrorDisplayActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog is taken after idling so a dialog posted to the main looper has been
        // shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(activity.getString(R.string.dialog_upload_files_failed_title), shadow.getTitle().toString());
        assertEquals(activity.getString(R.string.dialog_upload_files_failed_content), shadow.getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so any work posted by the click runs before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
