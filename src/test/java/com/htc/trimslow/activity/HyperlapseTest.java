package com.htc.trimslow.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.htc.trimslow.utils.TestMp4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Job 26: HYPERLAPSE on a video over 2,710,000 ms -> DispatcherActivity shows the "file too long" dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyperlapseTest {

    @Test
    public void tooLongVideoGetsTheFileTooLongDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/long.mp4"), 2800, 1);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");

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
        assertNull(shadowOf(dispatcher).getNextStartedActivity());
    }
}
