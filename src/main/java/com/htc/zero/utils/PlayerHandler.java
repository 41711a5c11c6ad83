package com.htc.zero.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.htc.lib1.cc.widget.HtcProgressBar;
import com.htc.zero.app.AppValues;

import java.util.ArrayList;

public class PlayerHandler  {
    final static String TAG = String.format("[%s][%s]", AppValues.TAG, PlayerHandler.class.getSimpleName());

    static public class LockedSurface extends Surface{

    }

    MediaPlayer mMediaPlayer = null;
    private HandlerThread mPlayerThread = null;
    private Handler mPlayerHandler = null;
    private ArrayList<Integer> mIFrameList = null;
    int mPlayerState = 0;
    private boolean mbCreateThreadAlready = false;
    HtcProgressBar mProgressBar = null;
    private int mMaxProgress = -1;
    private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private PlayerErrorListener mOnErrorListener = null;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private PlayerStartedListener mOnStartedListener = null;
    private PlayerPausedListener mOnPausedListener = null;
    private PlayerStoppedListener mOnStoppedListener = null;

    // Updates the progress bar every 200 ms while playing (state 4) or paused (state 5)
    Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if(mMediaPlayer == null){
                Log.d(TAG, "[Runnable] Get null media player");
                return;
            }

            if(mProgressBar == null){
                Log.d(TAG, "[Runnable] Get null progress bar");
                return;
            }

            // The runnable reposts itself only in states 4 and 5. Any other state ends the loop,
            // so it has to be posted again to resume.
            if(mPlayerState != 4 && mPlayerState != 5){
                Log.d(TAG, "[Runnable] media state: " + mPlayerState + ", stop monitor progress.");
                return;
            }

            // The position is in milliseconds, so the bar's max needs the same unit: a 30 s clip
            // means a max of 30000.
            int currentDuration = mMediaPlayer.getCurrentPosition();
            mProgressBar.setProgress(currentDuration);
            // Reposted through the progress bar's view, so each update runs on that view's UI
            // thread.
            mProgressBar.postDelayed(updateProgress, 200L);
        }
    };
}
