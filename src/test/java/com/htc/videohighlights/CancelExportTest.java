package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.htc.zero.TriedDevice;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: confirming the cancel prompt of the export notification cancels the export. */
@RunWith(RobolectricTestRunner.class)
public class CancelExportTest {

    @Test
    public void confirmingTheCancelPromptCancelsTheExport() {
        Application app = TriedDevice.setUp();
        Robolectric.buildActivity(CancelExportActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent cancel = shadowOf(app).getNextStartedService();
        while (!ExportService.class.getName().equals(cancel.getComponent().getClassName())) {
            cancel = shadowOf(app).getNextStartedService(); // past the app's BI log upload
        }
        assertEquals(ExportService.class.getName(), cancel.getComponent().getClassName());
        assertEquals(ExportService.TaskType.CANCEL_TASK, cancel.getSerializableExtra(Constants.KEY_TASK_TYPE));
    }
}
