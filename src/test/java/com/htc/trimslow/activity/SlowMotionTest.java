package com.htc.trimslow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.htc.trimslow.service.VideoSlowMotionService;
import com.htc.trimslow.utils.TestMp4;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Job 25: SLOW -> DispatcherActivity -> VideoSlowMotionActivity; Done has VideoSlowMotionService write the slowed mp4. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrimVideoTest.AsyncMediaScanner.class)
public class SlowMotionTest {

    @Test
    public void slowIntentOpensTheSlowMotionEditorAndDoneSavesTheVideo() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4 s recorded at 120 fps for playing at 30 fps: HTC's slow-motion mark with scale 4
        File source = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/slow.mp4"), 480, 120, 4);
        TestMp4.describe(source, 4000);

        Intent slow = new Intent("com.htc.trimslow.intent.action.SLOW").putExtra("data", Uri.fromFile(source).toString());
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, slow).create().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(VideoSlowMotionActivity.class.getName(), next.getComponent().getClassName());

        VideoSlowMotionService service = Robolectric.buildService(VideoSlowMotionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoSlowMotionService.class),
                service.onBind(new Intent(app, VideoSlowMotionService.class)));
        ActivityController<VideoSlowMotionActivity> editor = Robolectric.buildActivity(VideoSlowMotionActivity.class, next).setup();
        VideoSlowMotionActivity activity = editor.get();
        for (int i = 0; i < 100 && activity.mDurationTime <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(4000, activity.mDurationTime);

        TrimVideoTest.tapDone(activity);
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(source.getParentFile(), "slow_01.mp4").exists());
    }
}
