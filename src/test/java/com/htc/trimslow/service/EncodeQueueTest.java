package com.htc.trimslow.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.htc.trimslow.utils.TaskSavingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

/** Job 27: a task left in the saved queue by a killed service is reported failed when the service restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodeQueueTest {

    @Test
    public void restartedServiceReportsTheUnfinishedTaskAndClearsTheQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File partial = new File(Environment.getExternalStorageDirectory(), "DCIM/clip_1.mp4.tmp");
        partial.getParentFile().mkdirs();
        assertTrue(partial.createNewFile());
        Bundle task = new Bundle();
        task.putString("KEY_FILE_PATH", new File(partial.getParentFile(), "clip.mp4").getPath());
        task.putString("KEY_OUTPUT_TEMP_FILE_PATH", partial.getPath());
        task.putInt("KEY_NOTIFICATION_ID", 5);
        task.putInt("KEY_TASK_ID", 1);
        TaskSavingHelper saved = new TaskSavingHelper(app, "trim_tasks.xml");
        saved.saveQueue(Collections.singletonList(task));

        VideoTrimmerService service = Robolectric.buildService(VideoTrimmerService.class).create().get();
        service.onStartCommand(null, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && (partial.exists() || shadowOf(nm).size() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(partial.exists());
        assertTrue(saved.loadQueue().isEmpty());
        assertTrue(shadowOf(nm).size() > 0);
    }
}
