/*
 * Tests how the background services recover. One test saves a task queue as a killed
 * VideoHyperlapseService would leave it, restarts the service with a null intent, and follows the
 * failure notification back through IntentDispatcher to the converter activity. The other sends a
 * media-mounted broadcast and checks which editor services get started, and in what order. Both
 * pump the main looper while the services' work completes.
 */
package com.htc.trimslow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.htc.trimslow.activity.VideoHyperlapseConverterActivity;
import com.htc.trimslow.utils.TaskSavingHelper;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** The background encode queue, its failure notifications and its restarts. */
@RunWith(RobolectricTestRunner.class)
public class EncodeQueueTest {

    @Test
    public void restartedServiceReportsTheUnfinishedConversionAndItsNotificationReopensTheConverter() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The empty .tmp file is the partial output the task names; after recovery it must be
        // gone.
        File partial = new File(Environment.getExternalStorageDirectory(), "DCIM/clip_1.mp4.tmp");
        partial.getParentFile().mkdirs();
        assertTrue(partial.createNewFile());
        // The source itself is never created; only its path and Uri go into the task.
        File source = new File(partial.getParentFile(), "clip.mp4");
        Bundle task = new Bundle();
        task.putString("KEY_FILE_URI_PATH", Uri.fromFile(source).toString());
        task.putString("KEY_FILE_PATH", source.getPath());
        task.putString("KEY_OUTPUT_TEMP_FILE_PATH", partial.getPath());
        // Id 5 is the key the failure notification is looked up by below.
        task.putInt("KEY_NOTIFICATION_ID", 5);
        task.putInt("KEY_TASK_ID", 1);
        task.putInt("KEY_HYPERLAPSE_CONVERT_MODE", 1);
        // what the killed service left behind
        TaskSavingHelper saved = new TaskSavingHelper(app, "hyperlapse_tasks.xml");
        saved.saveQueue(Collections.singletonList(task));

        // the platform restarts the sticky service with no intent
        VideoHyperlapseService service = Robolectric.buildService(VideoHyperlapseService.class).create().get();
        // A null intent is how the platform restarts a sticky service, so the only work available
        // is the saved queue.
        service.onStartCommand(null, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 400 && shadowOf(nm).getNotification(5) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Notification failed = shadowOf(nm).getNotification(5);
        assertNotNull("no failure notification", failed);
        // Recovery deletes the partial output and empties the saved queue, so a later restart
        // finds no task.
        assertFalse(partial.exists());
        assertTrue(saved.loadQueue().isEmpty());

        // tapping it opens the converter again on the same video
        failed.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedService();
        assertEquals(IntentDispatcher.class.getName(), tapped.getComponent().getClassName());
        IntentDispatcher dispatcher = Robolectric.buildService(IntentDispatcher.class, tapped).create().get();
        dispatcher.onStartCommand(tapped, 0, 1);
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoHyperlapseConverterActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened converter gets the task's KEY_FILE_URI_PATH as its 'data' extra.
        assertEquals(Uri.fromFile(source).toString(), reopened.getStringExtra("data"));
    }

    @Test
    public void mountedStorageRestartsTheEditorServices() throws Exception {
        Application app = TriedDevice.setUp();
        Robolectric.buildService(VideoTrimmerService.class).create();
        // the system's broadcast carries the volume's Uri
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        // idleFor advances the looper clock by 5 s and runs delayed posts too, so restarts
        // scheduled with a delay are included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent restarted = shadowOf(app).getNextStartedService();
        assertNotNull("no service restarted", restarted);
        // Started services are popped in start order, so slow motion must come before the trimmer.
        assertEquals(VideoSlowMotionService.class.getName(), restarted.getComponent().getClassName());
        assertEquals("true", restarted.getStringExtra("KEY_FROM_RECEIVER"));
        assertEquals(VideoTrimmerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
