/*
 * Wraps a MediaPlayer with an int state code, a progress bar updater and a background scan of the
 * video's I-frame times. create must run before setDataSource and prepareAsync, because those two
 * call the player without a null check. The other controls do nothing once the player is released.
 * A HandlerThread, made once and kept across create calls until deInit, runs the I-frame scan that
 * getClosestIFrame later reads. Each wrapped MediaPlayer callback updates the state code before
 * passing the event to the listener set through the matching setter.
 */
package com.htc.zero.utils;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.htc.lib1.cc.widget.HtcProgressBar;
import com.htc.zero.app.AppValues;

import java.io.IOException;
import java.util.ArrayList;

public class PlayerHandler  {
    final static String TAG = String.format("[%s][%s]", AppValues.TAG, PlayerHandler.class.getSimpleName());

    /**
     * Adds no behaviour to Surface; it only gives a distinct type to a surface built from a
     * SurfaceTexture.
     */
    static public class LockedSurface extends Surface{
        public LockedSurface(SurfaceTexture texture) {
            super(texture);
        }
    }

    MediaPlayer mMediaPlayer = null;
    private HandlerThread mPlayerThread = null;
    private Handler mPlayerHandler = null;
    /**
     * Stays null until the scan on the player thread finishes. It is only ever replaced as a
     * whole, so readers copy the reference once before using it.
     */
    private ArrayList<Integer> mIFrameList = null;
    int mPlayerState = 0;
    private boolean mbCreateThreadAlready = false;
    HtcProgressBar mProgressBar = null;
    private int mMaxProgress = -1;
    private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    private OnPlayerErrorListener mOnErrorListener = null;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
    private OnPlayerStartedListener mOnStartedListener = null;
    private OnPlayerPausedListener mOnPausedListener = null;
    private OnPlayerStoppedListener mOnStoppedListener = null;

    // Updates the progress bar every 200 ms while playing (state 4) or paused (state 5)
    Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself: once the player or bar is gone, or the state leaves started
            // and paused, it stops reposting. Stop, completion, error and release therefore all
            // end it without removing callbacks. Posting through the bar runs each update on the
            // bar's UI thread.
            if(mMediaPlayer == null){
                Log.d(TAG, "[Runnable] Get null media player");
                return;
            }

            if(mProgressBar == null){
                Log.d(TAG, "[Runnable] Get null progress bar");
                return;
            }

            if(mPlayerState != 4 && mPlayerState != 5){
                Log.d(TAG, "[Runnable] media state: " + mPlayerState + ", stop monitor progress.");
                return;
            }

            int currentDuration = mMediaPlayer.getCurrentPosition();
            mProgressBar.setProgress(currentDuration);
            mProgressBar.postDelayed(updateProgress, 200L);
        }
    };

    // States: 0 none, 1 idle, 2 initialized, 3 prepared, 4 started, 5 paused, 6 stopped,
    // 7 playback completed, 8 error. Callbacks come on the looper of the thread that calls create().

    /** Makes a new player (releasing any earlier one) and the thread that scans its I-frames. */
    public void create() {
        // The thread survives repeated create calls, so loading a new clip on the same handler
        // does not start another thread.
        if (!mbCreateThreadAlready) {
            mPlayerThread = new HandlerThread("PlayerHandler");
            mPlayerThread.start();
            mPlayerHandler = new Handler(mPlayerThread.getLooper());
            mbCreateThreadAlready = true;
        }
        // Any earlier player is released before a new one replaces it. This also resets the state
        // to 0 until the listeners are set and the state becomes 1.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayerState = 3;
                if (mProgressBar != null) {
                    // The bar's maximum is the duration in ms, the same unit that
                    // getCurrentPosition feeds it.
                    mMaxProgress = mp.getDuration();
                    mProgressBar.setMax(mMaxProgress);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayerState = 7;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                int preState = mPlayerState;
                mPlayerState = 8;
                // Returning false when no error listener is set lets MediaPlayer go on to call its
                // completion listener, which then moves the state from 8 to 7. The error listener
                // receives the state the player was in before the error.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra, preState);
            }
        });
        mPlayerState = 1;
    }

    /** Releases the player and ends its thread. */
    public void deInit() {
        // Releasing first means no player outlives its thread; quit drops any I-frame scan still
        // queued.
        release();
        if (mPlayerThread != null) {
            mPlayerThread.quit();
            mPlayerThread = null;
            mPlayerHandler = null;
        }
        mbCreateThreadAlready = false;
    }

    public void setDataSource(final String path) throws IOException {
        mMediaPlayer.setDataSource(path);
        mPlayerState = 2;
        // Clearing the old list keeps getClosestIFrame from using the previous clip's frames while
        // the new scan runs. Without a player thread, no scan is made and the list stays null.
        mIFrameList = null;
        if (mPlayerHandler != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIFrameList = readIFrames(path);
                }
            });
        }
    }

    public void prepareAsync() {
        // The state becomes 3 only when onPrepared fires, not here.
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.start();
        mPlayerState = 4;
        if (mProgressBar != null) {
            // Removing the callback before posting keeps a single update loop running, however
            // often start is called.
            mProgressBar.removeCallbacks(updateProgress);
            mProgressBar.post(updateProgress);
        }
        if (mOnStartedListener != null) {
            mOnStartedListener.onStart(mMediaPlayer);
        }
    }

    public void pause() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.pause();
        // State 5 keeps the progress loop alive, so seeks made while paused still move the bar.
        mPlayerState = 5;
        if (mOnPausedListener != null) {
            mOnPausedListener.onPause(mMediaPlayer);
        }
    }

    public void stop() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.stop();
        mPlayerState = 6;
        if (mOnStoppedListener != null) {
            mOnStoppedListener.onStop(mMediaPlayer);
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayerState = 0;
    }

    public int getState() {
        return mPlayerState;
    }

    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public void setVolume(float left, float right) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(left, right);
        }
    }

    public void setSurface(Surface surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    /** The I-frame nearest to msec, where a seek shows a whole picture; msec until the scan is done. */
    public int getClosestIFrame(int msec) {
        ArrayList<Integer> frames = mIFrameList;
        if (frames == null || frames.isEmpty()) {
            return msec;
        }
        // Linear scan. With frames [0, 2000, 4000] and msec 2900, the result is 2000. A tie such
        // as msec 3000 keeps the earlier 2000, because only a strictly smaller distance wins.
        int closest = frames.get(0);
        for (int frame : frames) {
            if (Math.abs(frame - msec) < Math.abs(closest - msec)) {
                closest = frame;
            }
        }
        return closest;
    }

    public void setProgressBar(HtcProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnPlayerErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnStartedListener(OnPlayerStartedListener listener) {
        mOnStartedListener = listener;
    }

    public void setOnPausedListener(OnPlayerPausedListener listener) {
        mOnPausedListener = listener;
    }

    public void setOnStoppedListener(OnPlayerStoppedListener listener) {
        mOnStoppedListener = listener;
    }

    /** Times in ms of the video track's sync samples. */
    private static ArrayList<Integer> readIFrames(String path) {
        ArrayList<Integer> frames = new ArrayList<Integer>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // Only the first video track is selected. Without one, no track is selected,
            // getSampleTime is negative at once and the list comes back empty.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    break;
                }
            }
            while (extractor.getSampleTime() >= 0) {
                if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    // Sample times are in microseconds, so 2,002,000 becomes 2002 ms.
                    frames.add((int) (extractor.getSampleTime() / 1000));
                }
                extractor.advance();
            }
        } catch (Exception ex) {
            Log.w(TAG, "[readIFrames] " + path + ": " + ex);
        } finally {
            extractor.release();
        }
        return frames;
    }
}
