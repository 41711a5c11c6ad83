/*
 * Plays the video whose path comes in the video_path extra, full screen with the action bar hidden
 * and standard media controls. Without the extra, the page stays empty.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.htc.zero.R;

public class VideoPlayer extends Activity {

    private HtcConfigurationHelper mConfigHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        // The overlay feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.video_player_page);
        getActionBar().hide();

        Intent intent = this.getIntent();
        String videoPath = intent.getStringExtra("video_path");

        // Playback starts as soon as the path is set, and focus lets the controller react to
        // input.
        if (videoPath != null) {
            VideoView videoView = (VideoView) findViewById(R.id.video_player_view);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(videoPath);
            videoView.requestFocus();
            videoView.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
