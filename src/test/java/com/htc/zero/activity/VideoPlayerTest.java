/*
 * A single Robolectric test starts VideoPlayer with a video_path extra and reads its VideoView's
 * shadow. The shadow records the path it was given and the last state it was asked for, and the
 * test expects the same path and START; nothing is decoded or played.
 */
package com.htc.zero.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.htc.zero.R;
import com.htc.zero.TriedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** VideoPlayer, started with video_path (the full-screen viewer's play button), plays that file. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsTheGivenFile() {
        TriedDevice.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VideoPlayer.class).putExtra("video_path", "/sdcard/Movies/trip.mp4");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();

        VideoView video = player.findViewById(R.id.video_player_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("/sdcard/Movies/trip.mp4", shadow.getVideoPath());
        // START is the state the shadow records when start() is called on the view.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
