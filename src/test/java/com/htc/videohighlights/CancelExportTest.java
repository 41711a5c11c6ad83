/*
 * Tests cancelling and pausing an export. The first test confirms CancelExportActivity's dialog
 * and looks for ExportService being started with CANCEL_TASK. The second hooks Robolectric's log
 * stream so that the export thread is held at its first step until the pause is logged. It then
 * checks that nothing is written while paused and that exactly one file appears after the resume
 * broadcast.
 */
package com.htc.videohighlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.htc.videohighlights.fragment.GeneratePreviewTest;
import com.htc.zero.TriedDevice;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.export.ExportTest;
import com.htc.zeroediting.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Confirming the cancel prompt of the export notification cancels the export; the camera pauses and resumes it. */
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
        // Started services are popped in order, and any not aimed at ExportService are skipped.
        while (!ExportService.class.getName().equals(cancel.getComponent().getClassName())) {
            cancel = shadowOf(app).getNextStartedService(); // past the app's BI log upload
        }
        assertEquals(ExportService.class.getName(), cancel.getComponent().getClassName());
        assertEquals(ExportService.TaskType.CANCEL_TASK, cancel.getSerializableExtra(Constants.KEY_TASK_TYPE));
    }

    @Test
    public void aCameraPauseRightAfterTheExportIsQueuedHoldsItUntilTheCameraResumesIt() throws Exception {
        Application app = TriedDevice.setUp();
        CountDownLatch paused = new CountDownLatch(1);
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) { // a slow export thread: its first step waits for the pause's answer
            @Override
            public void println(String line) {
                // A logged line holding onExportPaused opens the latch.
                if (line.contains("onExportPaused")) {
                    paused.countDown();
                } else if (line.contains("+++ IExporter.startExport()")) {
                    // The export thread blocks in its own log call until the pause is logged or 20
                    // s pass, so the pause lands before any output is written.
                    try {
                        paused.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        try {
            ExportTest.exportDraft(app, "draft-17");
            app.sendBroadcast(new Intent("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING"), "com.htc.permission.APP_MEDIA");
            // Waits for the pause to be answered, then lets 1000 ms of time pass, longer than an
            // unpaused export takes, so an empty folder shows the pause held.
            GeneratePreviewTest.idleUntil(() -> paused.getCount() == 0);
            GeneratePreviewTest.idleFor(1000); // an export left running is written in about 0.3 s
            File folder = new File(FileUtils.getExportStorage(), Constants.EXPORT_FOLDER_NAME);
            assertTrue(ExportService.exportTaskExist());
            assertEquals(0, folder.list().length);

            app.sendBroadcast(new Intent("com.htc.intent.action.RESUME_BACKGROUND_ENCODING"), "com.htc.permission.APP_MEDIA");
            // Once resumed, the task clears and exactly one file is in the export folder.
            GeneratePreviewTest.idleUntil(() -> !ExportService.exportTaskExist());
            assertEquals(1, folder.list().length);
        } finally {
            // Restoring the stream in finally keeps the overridden println from affecting later
            // tests.
            ShadowLog.stream = null;
        }
    }
}
