/*
 * Plays one audio file inside a begin/end window, with both bounds compared against MediaPlayer
 * positions in milliseconds. The constructor starts asynchronous preparation, and m_bIsInitialized
 * gates every control call until onPrepared sets it. While playing, a handler loop polls the
 * position every 100 ms, reports progress and pauses at the end bound. Status codes and progress
 * go to a single StatusListener as Bundles. releaseMedia must come last, because it nulls the
 * player.
 */
package com.htc.videohighlights.settings2;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AudioEntry  {
    static final String LOG_TAG  = AudioEntry.class.getSimpleName();

    private StatusListener mListener;

    private int mBeginsec;
    private int mEndsec;

    // mediaplayer status
    MediaPlayer mediaplayer;
    /**
     * Volatile because onPrepared sets it from a player callback. It is false before the first
     * prepare and again while stopMedia re-prepares.
     */
    volatile boolean m_bIsInitialized      = false;          // mediaplayer not init


    private String path_to_audio_file ;

    /**
     * Only the message from sendMessage arrives here, and it starts the polling loop; the message
     * contents are ignored.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            updatePlayerPostion();
        }
    };

    /**
     * Reposts itself through updatePlayerPostion every 100 ms until the end bound is reached or
     * playback is paused, stopped or released.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {

            updatePlayerPostion();
        }
    };


    /**
     * begin and end are in milliseconds, the same units as getCurrentPosition.
     */
    public AudioEntry(String path, int begin, int end ) {
        path_to_audio_file = path;
        mediaplayer        = new MediaPlayer();
        mBeginsec          = begin;
        mEndsec            = end;

        Log.d(LOG_TAG," begin = " + mBeginsec + " end = " + mEndsec);

        try {
            mediaplayer.setDataSource(path_to_audio_file);
            mediaplayer.setOnPreparedListener(mOnPreparedListener);
            // No listener can be set yet, so this status is dropped; setCustomEventListener
            // reports it again later.
            callbackStatus(104); // preparing
            mediaplayer.prepareAsync();

        } catch (Exception e) {

            // On failure the flag stays false, so every control method silently does nothing.
            Log.e(LOG_TAG, "init MediaPlayer fail: " ,e);

        }
    }

    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            m_bIsInitialized = true;
            Log.d(LOG_TAG,"MediaPlayer prepared");
            callbackStatus(105); // prepared
        }
    };

    public void playMedia() {
        if(m_bIsInitialized) {
            Log.d(LOG_TAG, "mediaplayer.getCurrentPosition() = " + mediaplayer.getCurrentPosition());
            // Rewinds to begin when the position is at or before begin, at or past end, or within
            // 1 s of the track end. Example with begin 2000 and end 8000: a position of 8000 seeks
            // to 2000, while 5000 resumes in place.
            if ((mediaplayer.getCurrentPosition() <= mBeginsec || mediaplayer.getCurrentPosition() >= mEndsec)
                    || (Math.abs(mediaplayer.getCurrentPosition() - mediaplayer.getDuration()) < 1000)) {
                Log.d(LOG_TAG, "mediaplayer stop and seek");
                mediaplayer.seekTo(mBeginsec);

            }

            mediaplayer.start();
            // Starts progress polling; without it the end bound would never pause playback.
            sendMessage();

            callbackStatus(101); // play
        }
    }


    public void pauseMedia() {
        if(m_bIsInitialized && mediaplayer.isPlaying()) {
            mediaplayer.pause();
            // Removing the pending runnable stops the polling loop.
            mhandler.removeCallbacks(updateRunnable);
            callbackStatus(102); // pause
        }
    }

    public void stopMedia() {
        if(m_bIsInitialized && mediaplayer.isPlaying()) {
            mediaplayer.stop();
            mhandler.removeCallbacks(updateRunnable);
            callbackStatus(103); // stop
            // A stopped MediaPlayer must be prepared again before start, so controls stay disabled
            // until onPrepared fires and reports 105 again.
            m_bIsInitialized = false;
            mediaplayer.prepareAsync();
        }
    }

    public boolean isplayingMedia() {
        return m_bIsInitialized ? mediaplayer.isPlaying() : false;
    }

    public void seekTo(int progress) {
        if(m_bIsInitialized) {

            // Clamps into the window. With begin 2000 and end 8000, 9500 becomes 8000 and 500
            // becomes 2000.
            progress = Math.min(mEndsec, progress);
            progress = Math.max(mBeginsec, progress);
            mediaplayer.seekTo(progress);
        }
    }

    public void setMediaBoundary(int begin,int end) {
        // Ignored before preparation. Bounds are not checked against each other or against the
        // duration.
        if(m_bIsInitialized) {

            Log.d(LOG_TAG, "setMediaBoundary begin = " + begin + " end " + end);
            mBeginsec = begin;
            mEndsec   = end;
            mediaplayer.seekTo(mBeginsec);
        }
    }

    /**
     * Codes used here: 101 play, 102 pause, 103 stop, 104 preparing, 105 prepared.
     */
    final void callbackStatus(int status) {
        Bundle event = new Bundle();
        event.putInt("EVENT_STATUS", status);
        if (mListener != null) {
            mListener.onEvent(event);
        }
    }

    private void callbackProgress(int progressmsec) {

        Bundle event = new Bundle();
        event.putInt("EVENT_PROGRESS", progressmsec);
        if (mListener != null) {
            mListener.onEvent(event);
        }
    }



    void sendMessage() {
        Message msg = mhandler.obtainMessage(1,"OK");
        mhandler.sendMessage(msg);
    }

    void updatePlayerPostion() {

        // Clearing first keeps a single loop running even when both the message and a posted
        // runnable trigger this method.
        mhandler.removeCallbacks(updateRunnable);

        int progress = mediaplayer.getCurrentPosition();
        // Example with end 8000: a position of 8050 reports 8000, pauses, reports 102 and stops
        // polling.
        if(progress>= mEndsec) {
            progress = mEndsec;

            callbackProgress(progress);
            mediaplayer.pause();
            callbackStatus(102); // pause
            return;
        } else {
            callbackProgress(progress);
            mhandler.postDelayed(updateRunnable,100);
            return;
        }
    }
    /**
     * Replays the current state at once, so a listener set after preparation still learns it is
     * ready.
     */
    public void setCustomEventListener(StatusListener listener) {
        mListener = listener;
        if(!m_bIsInitialized) {
            Log.d(LOG_TAG,"MediaPlayer preparing");
            callbackStatus(104); // preparing
        } else {
            callbackStatus(105); // prepared
        }
    }

    public void releaseMedia() {
        if(mediaplayer != null) {
            // Clearing the flag first makes stopMedia's guard false, so it skips stopping and
            // re-preparing; the worker thread's reset halts playback instead.
            m_bIsInitialized = false;
            mhandler.removeCallbacks(updateRunnable);
            stopMedia();
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if(mediaplayer!=null) {
            // Reset and release run on a worker thread; mediaplayer is null as soon as they are started.
            final MediaPlayer player = mediaplayer;
            mediaplayer = null;
            new Thread() {
                @Override
                public void run(){
                    Log.d(LOG_TAG," ++ relase player ");
                    player.reset();
                    player.release();
                    Log.d(LOG_TAG," -- relase player ");
                }
            }.start();
        }

    }

    /**
     * Each event Bundle holds either an EVENT_STATUS code or an EVENT_PROGRESS position, never
     * both.
     */
    public interface StatusListener {

        void onEvent(Bundle args);
    }
}
