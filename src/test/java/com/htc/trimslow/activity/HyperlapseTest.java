package com.htc.trimslow.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.htc.trimslow.utils.TestMp4;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 26: HYPERLAPSE on a video over 2,710,000 ms -> DispatcherActivity shows the "file too long" dialog. */
@RunWith(RobolectricTestRunner.class)
public class HyperlapseTest {

    @Test
    public void tooLongVideoGetsTheFileTooLongDialog() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/long.mp4"), 2800, 1);
        TestMp4.describe(video, 2800000);

        Intent hyperlapse = new Intent("com.htc.trimslow.intent.action.HYPERLAPSE").putExtra("data", Uri.fromFile(video).toString());
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, hyperlapse).setup().get();
        String tooLong = app.getString(com.htc.trimslow.R.string.error_video_too_long);
        AlertDialog shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && tooLong.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString())) {
                shown = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        assertNotNull("no file-too-long dialog", shown);
        // neither the converter nor the editor opens
        for (Intent started; (started = shadowOf(dispatcher).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent().getClassName().startsWith("com.htc.trimslow."));
        }
    }
}
