/*
 * Wraps one MediaPlayer at a time: setVideoPath or restartCodec builds and prepares it
 * asynchronously, and mPrepared gates every playback call until the prepared callback sets it.
 * Commands run on mHandler, bound to the thread that created the view; the post* methods queue
 * them there, and the progress runnable reschedules itself there every 50 ms while playing.
 * Surface callbacks attach and detach the display as the surface comes and goes, and the speed,
 * trim and renderer setters do nothing here.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.htc.lib1.exo.wrap.IPlayer;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.videoslowmotion.ISpeedRecorder;
import com.htc.trimslow.utils.videoslowmotion.VideoSpeed;

import java.io.IOException;

/**
 * The editors' video surface: plays a file with a MediaPlayer, reports the position to an
 * OnProgressListener while playing, and takes the post* commands from any thread. Subclasses
 * (DelegateView) play through other renderers.
 */
public class VideoView extends SurfaceView implements IPlayer, SurfaceHolder.Callback {
    private static final String TAG = VideoView.class.getSimpleName();
    private static final int MSG_START = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_SEEKTO = 3;
    private static final int MSG_STOP = 4;
    private static final int PROGRESS_INTERVAL_MS = 50;

    /**
     * Progress of the playback, delivered on the looper the listener was created on:
     * onProgressBegin when playing starts, onProgress every tick, onComplete at the end.
     */
    public static abstract class OnProgressListener extends Handler {
        /**
         * Message codes of the listener's own handler; they are separate from VideoView's MSG_*
         * codes, which go to a different handler.
         */
        static final int MSG_BEGIN = 99;
        static final int MSG_PROGRESS = 100;
        static final int MSG_COMPLETE = 101;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BEGIN:
                    onProgressBegin();
                    break;
                case MSG_PROGRESS:
                    onProgress(msg.arg1);
                    break;
                case MSG_COMPLETE:
                    onComplete();
                    break;
            }
        }

        public void onProgressBegin() {
        }

        /**
         * The int position from message arg1 is widened to long and passed on, so subclasses need
         * only override onProgress(long).
         */
        public void onProgress(int msec) {
            onProgress((long) msec);
        }

        public void onProgress(long position) {
        }

        public void onComplete() {
        }
    }

    private MediaPlayer mPlayer;
    private String mPath;
    private boolean mPrepared;
    private IPlayer.OnPreparedListener mOnPreparedListener;
    private IPlayer.OnErrorListener mOnErrorListener;
    private OnProgressListener mOnProgressListener;
    /**
     * Built with the no-arg Handler constructor, so it uses the looper of the thread that
     * constructs the view, and all commands and progress ticks run there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    start();
                    break;
                case MSG_PAUSE:
                    pause();
                    break;
                case MSG_SEEKTO:
                    seekTo(msg.arg1);
                    break;
                case MSG_STOP:
                    stopPlayback();
                    break;
            }
        }
    };
    /**
     * Stops itself once the player is not playing or no listener is set; each run sends one
     * position and schedules the next 50 ms later, so 1 s of playback yields about 20 ticks.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnProgressListener != null && isPlaying()) {
                mOnProgressListener.obtainMessage(OnProgressListener.MSG_PROGRESS, getCurrentPosition(), -1).sendToTarget();
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    /**
     * Any previous player is released first, so at most one MediaPlayer is held; a null path just
     * leaves the view empty.
     */
    private void openVideo() {
        release();
        if (mPath == null) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mPrepared is set before the listener runs, so calls it makes to getDuration,
                // seekTo or start act on the player instead of returning defaults.
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(VideoView.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returns false when no listener is set or it declines the error; for MediaPlayer
                // that means the completion callback also fires.
                return mOnErrorListener != null && mOnErrorListener.onError(VideoView.this, what, extra);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the progress ticks before announcing completion, so no further tick is
                // scheduled after it.
                mHandler.removeCallbacks(mProgressRunnable);
                if (mOnProgressListener != null) {
                    mOnProgressListener.sendEmptyMessage(OnProgressListener.MSG_COMPLETE);
                }
            }
        });
        try {
            mPlayer.setDataSource(mPath);
            // The display is attached only if the surface already exists; otherwise surfaceCreated
            // attaches it later.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                mPlayer.setDisplay(getHolder());
            }
            mPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            Log.w(TAG, "cannot open " + mPath, e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        mHandler.removeCallbacks(mProgressRunnable);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared so every playback call after a release is a no-op until the next prepare.
        mPrepared = false;
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
            if (mOnProgressListener != null) {
                // MSG_BEGIN is sent before the first tick is posted; removing any pending runnable
                // first keeps a repeated start from running two tick loops.
                mOnProgressListener.sendEmptyMessage(OnProgressListener.MSG_BEGIN);
                mHandler.removeCallbacks(mProgressRunnable);
                mHandler.post(mProgressRunnable);
            }
        }
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // Ticks stop even when nothing was playing.
        mHandler.removeCallbacks(mProgressRunnable);
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    public void stopPlayback() {
        release();
    }

    public void resume() {
        start();
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * Always 1: this player plays at normal speed only, and setVideoSpeed ignores its argument.
     */
    public int getSpeed() {
        return 1;
    }

    public void postStart() {
        mHandler.sendEmptyMessage(MSG_START);
    }

    public void postPause() {
        mHandler.sendEmptyMessage(MSG_PAUSE);
    }

    /**
     * Only the newest seek stays queued: a pending one is dropped, so seeking to 1000 then 2000
     * before the handler runs seeks only to 2000.
     */
    public void postSeekTo(int msec) {
        mHandler.removeMessages(MSG_SEEKTO);
        mHandler.obtainMessage(MSG_SEEKTO, msec, -1).sendToTarget();
    }

    public void postStopPlayback() {
        mHandler.sendEmptyMessage(MSG_STOP);
    }

    /** Frees the decoder while the editor is in the background. */
    public void releaseCodec() {
        // After this the view is unprepared; restartCodec reopens the same path and waits for a
        // new prepared callback.
        release();
    }

    public void restartCodec() {
        openVideo();
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /** Errors of a hyperlapse renderer; the MediaPlayer reports through the IPlayer listener. */
    public void setOnErrorListener(com.galvetec.app.hyperlapse.engine.HyperlapsePlaybackRender.OnErrorListener listener) {
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public void setMediaController(MediaController controller) {
    }

    /** The MediaPlayer plays the whole file; the editors stop it at their end point themselves. */
    public void updateStartEndPoint(long start, long end) {
    }

    public void setVideoSpeed(VideoSpeed speed) {
    }

    public void setSpeedRecorder(ISpeedRecorder recorder) {
    }

    public void setRecoverMultiplier(long factor) {
    }

    public void setIsGoogleSlowMotionVideo(boolean isGoogleSlowMotion) {
    }

    public void setStability() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A player opened before the surface existed gets its display here.
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player itself is kept, so a later surfaceCreated reattaches it.
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
