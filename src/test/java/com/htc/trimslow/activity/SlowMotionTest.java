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

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.htc.trimslow.service.VideoSlowMotionService;
import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.trimslow.utils.Mp4VideoUtil;
import com.htc.trimslow.utils.TestMp4;
import com.htc.zero.TriedDevice;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/** Job 25: SLOW -> DispatcherActivity -> VideoSlowMotionActivity; Done has VideoSlowMotionService write the slowed mp4. */
@RunWith(RobolectricTestRunner.class)
public class SlowMotionTest {

    @Test
    public void slowIntentOpensTheSlowMotionEditorAndDoneSavesTheVideo() throws Exception {
        Application app = TriedDevice.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one second recorded at 120 fps, stored to play at 30 fps (4 s) with HTC's slow-motion mark, scale 4
        File source = TestMp4.make(new File(Environment.getExternalStorageDirectory(), "DCIM/slow.mp4"), 120, 30, 4);

        Intent slow = new Intent("com.htc.trimslow.intent.action.SLOW").putExtra("data", Uri.fromFile(source).toString());
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, slow).create().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(VideoSlowMotionActivity.class.getName(), next.getComponent().getClassName());

        VideoSlowMotionService service = Robolectric.buildService(VideoSlowMotionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoSlowMotionService.class),
                service.onBind(new Intent(app, VideoSlowMotionService.class)));
        ActivityController<VideoSlowMotionActivity> editor = Robolectric.buildActivity(VideoSlowMotionActivity.class, next).setup();
        VideoSlowMotionActivity activity = editor.get();
        for (int i = 0; i < 400 && activity.mDurationTime <= 0; i++) {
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
        File saved = new File(source.getParentFile(), "slow_01.mp4");
        assertTrue(saved.exists());
        FileChannel fc = new FileInputStream(saved).getChannel();
        Movie movie = MovieCreator.build(fc);
        fc.close();
        // the editor starts with the whole clip slowed: the captured second plays for 4 s
        assertTrue("duration " + movie.getDuration(), movie.getDuration() > 3900 && movie.getDuration() <= 4000);
    }

    @Test
    public void slowedSectionCountsWithItsScale() {
        // 4 s played at a quarter speed counts 3 s, an open trim section counts to the end
        assertEquals(3000, Mp4VideoUtil.getSectorDuration(Arrays.asList(new VideoSector(1000, 5000, 0.25)), 10000));
        assertEquals(8000, Mp4VideoUtil.getSectorDuration(Arrays.asList(new VideoSector(2000, Long.MAX_VALUE, -1)), 10000));
    }
}
