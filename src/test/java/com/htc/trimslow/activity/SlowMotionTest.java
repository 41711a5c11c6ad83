package com.htc.trimslow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.trimslow.utils.Mp4VideoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 25: SLOW -> DispatcherActivity -> VideoSlowMotionActivity; the length of a slowed section. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlowMotionTest {

    @Test
    public void slowIntentOpensTheSlowMotionEditor() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent slow = new Intent("com.htc.trimslow.intent.action.SLOW").putExtra("data", "file:///sdcard/DCIM/slow.mp4");
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, slow).create().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(VideoSlowMotionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///sdcard/DCIM/slow.mp4", next.getStringExtra("data"));
    }

    @Test
    public void slowedSectionCountsWithItsScale() {
        // 4 s played at a quarter speed counts 3 s, an open trim section counts to the end
        assertEquals(3000, Mp4VideoUtil.getSectorDuration(Arrays.asList(new VideoSector(1000, 5000, 0.25)), 10000));
        assertEquals(8000, Mp4VideoUtil.getSectorDuration(Arrays.asList(new VideoSector(2000, Long.MAX_VALUE, -1)), 10000));
    }
}
