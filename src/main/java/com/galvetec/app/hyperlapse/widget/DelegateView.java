/*
 * Plays a video by building a HyperlapsePlayer on a background looper thread, adding it to the
 * parent RelativeLayout on the main thread, and answering MediaController control calls from it.
 * setVideoPath leads to openVideo, which starts a LooperThread that runs openVideoInner. That
 * releases any old player, opens a file descriptor where needed, prepares a new player and then
 * posts initPlayer to the main thread. initPlayer sizes the player, creates the VideoHandler
 * thread, marks the view as inited and fires the prepared listener. The post* methods queue
 * messages that call the direct control methods on that handler thread, and a MSG_RESUME loop
 * reports progress every 500 ms while playing. release tears down both threads and removes the
 * player asynchronously on the main thread.
 */
package com.galvetec.app.hyperlapse.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.htc.lib1.exo.wrap.IPlayer;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.videoslowmotion.ISpeedRecorder;
import com.htc.trimslow.utils.videoslowmotion.VideoSpeed;
import com.htc.trimslow.widget.VideoView;
import com.galvetec.app.hyperlapse.engine.HyperlapsePlaybackRender;
import com.galvetec.app.hyperlapse.engine.HyperlapsePlayer;
import com.galvetec.app.hyperlapse.utils.HtcWrapSystemProperties;

import java.io.IOException;

/**
 * DelegateView plays a video through a HyperlapsePlayer added to its parent layout and provides player controls.
 */
public class DelegateView extends VideoView implements MediaController.MediaPlayerControl {
    /**
     * Log tag, taken from the simple class name.
     */
    final static String TAG = DelegateView.class.getSimpleName();

    private int mVideoWidth;
    private int mVideoHeight;
    private MediaController mMediaController;
    /**
     * Volatile because pause() can run on the VideoHandler thread while initPlayer() writes these
     * states on the main thread.
     */
    private volatile int mCurrentState = STATE_IDLE;
    private volatile int mTargetState = STATE_IDLE;

    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    private HyperlapsePlayer mHyperlapsePlayer;

    /**
     * Set only by getStabilityFromProp(); while false, setStability() with no argument does
     * nothing.
     */
    private boolean mStabFlag = false; // From prop.
    /**
     * Becomes true at the end of a successful initPlayer() and false in release(); openVideo,
     * openVideoInner, adjustPlayerLayout and onMeasure all check it.
     */
    private boolean mPlayerInited = false;
    /**
     * Null until initPlayer() creates it and again after release(), and every post* method and
     * progress update is skipped while it is null.
     */
    VideoHandler mHandler;
    private Context mContext;
    private HyperlapsePlaybackRender.OnErrorListener mOnRenderErrorListener;

    private Handler mUIHandler;
    /**
     * Reset to 0 by openVideoInner on any open that is not a retry.
     */
    int mRetryCount = 0;

    /**
     * Reopens with isretry true, so mRetryCount keeps its value; release() removes any pending
     * post of it from mUIHandler.
     */
    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Do retry. retry count: " + mRetryCount);
            openVideo(true);
        }
    };
    private LooperThread mLooperThread = null;

    /**
     * Container the player view is added to; the casts require the parent to be a RelativeLayout.
     */
    RelativeLayout mParent;

    /**
     * Set only for paths off external storage on SDK above 26, handed to the HyperlapsePlayer and
     * closed in release().
     */
    private ParcelFileDescriptor pfd = null;
    private String mPath = null;

    public DelegateView(Context context) {
        super(context);
        // Binds to the constructing thread's looper and falls back to the main looper when that
        // thread has none.
        mUIHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        initView();
    }

    public DelegateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mUIHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        initView();
    }

    /**
     * Only this constructor stores mContext.
     */
    public DelegateView(Context context, AttributeSet attr) {
        this(context, attr, 0);
        mContext = context;
    }

    /**
     * A view has no parent while it is being constructed, so mParent is normally null here and
     * initPlayer() reads the parent again.
     */
    private void initView() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        mParent = (RelativeLayout) this.getParent();
    }

    /**
     * Resizes the player view and centers it in the parent, but returns at once until the player
     * exists and mPlayerInited is true.
     */
    public void adjustPlayerLayout(int aWidth, int aHeight) {
        Log.d(TAG, "+++ adjustPlayerLayout");
        if (!(mHyperlapsePlayer != null && mPlayerInited)) {
            // Player is not ready yet.
            return;
        }
        RelativeLayout.LayoutParams aLayoutParams = (RelativeLayout.LayoutParams) mHyperlapsePlayer.getLayoutParams();
        if (aLayoutParams == null) {
            Log.d(TAG, "adjustPlayerLayout: aLayoutParams is null");
        } else {
            aLayoutParams.width = aWidth;
            aLayoutParams.height = aHeight;

            // Centering rules only apply because the player sits in a RelativeLayout, which is why
            // these are RelativeLayout.LayoutParams.
            aLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            aLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            mHyperlapsePlayer.setLayoutParams(aLayoutParams);
        }
        Log.d(TAG, "--- adjustPlayerLayout");
    }

    /**
     * Starts rendering, then restarts the progress loop; any pending MSG_RESUME is removed first
     * so only one loop runs at a time.
     */
    @Override
    public void start() {
        Log.d(TAG, "start()");
        if (mHyperlapsePlayer != null) {
            mHyperlapsePlayer.startRendering();
        }
        Log.d(TAG, "mOnProgressListener: " + mOnProgressListener + ", mHandler: " + mHandler);
        if (mOnProgressListener != null && mHandler != null) {
            Log.d(TAG, "+++ mOnProgressListener");
            // Shares mProgressLock with the MSG_RESUME handler so a removal here cannot interleave
            // with that handler's reschedule.
            synchronized (mProgressLock) {
                mHandler.removeMessages(MSG_RESUME);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESUME));
            }
        }
    }

    @Override
    public void stopPlayback() {
        release(true);
    }

    /**
     * Acts only when the player is playing; removing MSG_RESUME ends the progress loop, and the
     * handler's reschedule also stops because isPlaying() turns false.
     */
    @Override
    public void pause() {
        Log.d(TAG, "pause()");
        if (mHyperlapsePlayer != null && mHyperlapsePlayer.isPlaying()) {
            mHyperlapsePlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mOnProgressListener != null && mHandler != null) {
                synchronized (mProgressLock) {
                    mHandler.removeMessages(MSG_RESUME);
                }
            }
        }
    }

    private int mDuration;

    @Override
    public int getDuration() {
        if (mHyperlapsePlayer != null) {
            // The player reports microseconds and the controller expects milliseconds, e.g.
            // 12,345,678 becomes 12345; with no player -1 is returned.
            mDuration = (int) (mHyperlapsePlayer.getDuration() / 1000);
            Log.d(TAG, "mDuration:" + mDuration);

            return mDuration;
        } else {
            return -1;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mHyperlapsePlayer != null) {
            return (int) (mHyperlapsePlayer.getCurrentPostion() / 1000);
        } else {
            return -1;
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mHyperlapsePlayer != null) {
            // Milliseconds back to the player's microseconds, e.g. 2500 becomes 2,500,000.
            mHyperlapsePlayer.seekTo(msec * 1000);
        }
    }

    @Override
    public boolean isPlaying() {
        return mHyperlapsePlayer != null ? mHyperlapsePlayer.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not tracked, so the controller is always told 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Fits the video inside the measured box keeping its aspect ratio: for 1080x1920 measured and
     * a 1920x1080 video, 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607 and the
     * width stays 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!(mHyperlapsePlayer != null && mPlayerInited)) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (mVideoWidth * height > mVideoHeight * width) {
            height = width * mVideoHeight / mVideoWidth;
        } else if (mVideoWidth * height < mVideoHeight * width) {
            // Box wider than the video's ratio: width is derived from the height instead; equal
            // ratios keep both values.
            width = height * mVideoWidth / mVideoHeight;
        }

        adjustPlayerLayout(width, height);
    }

    /**
     * Passes the value straight to the player, which must already exist.
     */
    public void setStability(boolean aEnable) {
        mHyperlapsePlayer.setStability(aEnable);
    }

    @Override
    public int getSpeed(){
        if (mHyperlapsePlayer != null){
            return mHyperlapsePlayer.getSpeed();
        }
        return -1;
    }

    /**
     * Unlike getCurrentPosition(), returns the player's raw microsecond value without dividing.
     */
    public long getCurrentPostion(){
        if (mHyperlapsePlayer != null){
            return mHyperlapsePlayer.getCurrentPostion();
        }
        return -1;
    }

    @Override
    public void resume(){
        if (mHyperlapsePlayer != null){
            mHyperlapsePlayer.resume();
        }
    }

    public int getFPS(){
        if (mHyperlapsePlayer != null){
            return mHyperlapsePlayer.getFPS();
        }
        return -1;
    }

    /**
     * cleartargetstate decides whether the LooperThread is stopped: openVideoInner runs on that
     * thread and passes false so it does not quit its own looper, while stopPlayback passes true.
     */
    private void release(boolean cleartargetstate) {
        Log.d(TAG, "++++  release " + cleartargetstate);
        mPlayerInited = false;
        // Cleared before the handler thread quits, so post* calls that arrive meanwhile become
        // no-ops.
        mHandler = null;
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        if (mLooperThread != null && cleartargetstate) {
            mLooperThread.stopLooper();
            mLooperThread = null;
        }
        mUIHandler.removeCallbacks(mRetryRunnable);
        if (mHyperlapsePlayer != null) {
            // Copied to a local because the field is nulled before the posted runnable runs;
            // stopping it and removing the view happen on the main thread, which owns the view
            // hierarchy.
            final HyperlapsePlayer player = mHyperlapsePlayer;
            mHyperlapsePlayer = null;
            runOnUiThreadASync(new Runnable() {
                @Override
                public void run() {
                    player.stop();
                    if (mParent != null) {
                        try {
                            mParent.removeView(player);
                        } catch (Exception e) {
                            Log.e(TAG, "Remove old player fail. " + e.getMessage());
                        }
                    }
                }
            });
        }
        try {
            if (pfd != null) {
                pfd.close();
                pfd = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "---- release " + cleartargetstate);
    }

    /**
     * mStabFlag ends up true only when the property equals "1"; null or any other value gives
     * false.
     */
    private void getStabilityFromProp() {
        String value = HtcWrapSystemProperties.get("com.htc.hyperlapse.stab");
        Log.d(TAG, "getStabilityFromProp(): " + value);
        if (value == null) {
            mStabFlag = false;
        }
        if ("1".equals(value)) {
            mStabFlag = true;
        } else {
            mStabFlag = false;
        }
        Log.d(TAG, "getStabilityFromProp->mStabFlag: " + mStabFlag);
    }

    /**
     * Toggles stabilization on each call when the property enabled it; it needs a non-null player.
     */
    @Override
    public void setStability() {
        if (mStabFlag) {
            if (mHyperlapsePlayer.isStabilized()) {
                mHyperlapsePlayer.setStability(false);
            } else {
                mHyperlapsePlayer.setStability(true);
            }
        }
    }

    /**
     * Rotations of 90 or 270 swap the render size, e.g. a 1920x1080 render at 90 degrees gives
     * mVideoWidth 1080 and mVideoHeight 1920. Any exception sets both states to STATE_ERROR and
     * leaves mPlayerInited false, so openVideo can try again.
     */
    final void initPlayer() {//call by UI thread
        Log.d(TAG, "+++ initPlayer");
        if (mParent == null) {
            mParent = (RelativeLayout) this.getParent();
        }
        try {
            if (mParent != null) {
                // Index 0 puts the player behind every other child of the parent, this view
                // included.
                mParent.addView(mHyperlapsePlayer, 0);
            }
            if (mHyperlapsePlayer.getVideoRotationInfo() % 180 == 0) {
                mVideoWidth = mHyperlapsePlayer.getRenderWidth();
                mVideoHeight = mHyperlapsePlayer.getRenderHeight();
            } else {
                mVideoWidth = mHyperlapsePlayer.getRenderHeight();
                mVideoHeight = mHyperlapsePlayer.getRenderWidth();
            }
            adjustPlayerLayout(mVideoWidth, mVideoHeight);
            mDuration = -1;
            mCurrentState = STATE_PREPARING;
            // Runs while the state is STATE_PREPARING, so isInPlaybackState() is false and the
            // controller is disabled at this point.
            attachMediaController();
            mHandlerThread = new VideoHandlerThread();
            mHandlerThread.start();
            mHandler = new VideoHandler(mHandlerThread.getLooper());
            mPlayerInited = true;
            mCurrentState = STATE_PREPARED;
            mCanSeekForward = true;
            mCanSeekBack = true;
            mCanPause = true;

            // Fired on the main thread after mHandler exists, so the listener can already use the
            // post* methods.
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            } else {
                Log.d(TAG, "mOnPreparedListener is null");
            }
        } catch (IllegalStateException ea) {
            Log.d(TAG, ea.getMessage());
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        } catch (Exception eb) {
            Log.d(TAG, eb.getMessage());
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
        Log.d(TAG, "--- initPlayer");
    }

    @Override
    public void updateStartEndPoint(long aStartUs, long aEndUs) {
        if (mHyperlapsePlayer != null) {
            mHyperlapsePlayer.updateStartEndPoint(aStartUs, aEndUs);
        }
    }

    /**
     * Posts to the main looper and returns without waiting; a failed post is only logged.
     */
    private void runOnUiThreadASync(Runnable listener) {
        Log.d(TAG, "runOnUiThreadASync");
        Looper UIThreadLooper = getContext().getMainLooper();
        Handler UIThreadHandler = new Handler(UIThreadLooper);
        boolean ret = UIThreadHandler.post(listener);
        if (!ret) {
            Log.e(TAG, "runOnUiThreadASync - post fail!");
        }
    }

    @Override
    public void setMediaController(MediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    /**
     * Anchors to the parent when it is a View, else to this view, and enables the controller only
     * in a playback state.
     */
    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
            mMediaController.setAnchorView(anchorView);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    @Override
    public void releaseCodec() {
        if (mHyperlapsePlayer != null) {
            mHyperlapsePlayer.releaseCodec();
        }
    }

    @Override
    public void restartCodec() {
        if (mHyperlapsePlayer != null) {
            mHyperlapsePlayer.restartCodec();
        }
    }

    /**
     * An empty or null path is ignored and leaves any earlier mPath in place.
     */
    @Override
    public void setVideoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Log.d(TAG, "setVideoPath path is null");
            return;
        }
        mPath = path;
        openVideo();
    }

    public void openVideo() {
        openVideo(false);
    }

    /**
     * Does nothing when no path is set or a player is already inited; otherwise stops any earlier
     * LooperThread before starting a new one.
     */
    final void openVideo(boolean isretry) {
        Log.d(TAG, "mPath: " + mPath + " inited: " + mPlayerInited);
        if (mPath != null && !mPlayerInited) {
            if (mLooperThread != null) {
                mLooperThread.stopLooper();
                mLooperThread = null;
            }
            mLooperThread = new LooperThread(isretry);
            mLooperThread.start();
        }
    }

    /**
     * Runs openVideoInner on its own looper and keeps that looper running afterwards until
     * stopLooper() quits it.
     */
    private class LooperThread extends Thread {
        private boolean mIsRetry = false;
        private Looper mLooper = null;
        private boolean mQuit = false;

        public LooperThread(boolean isretry) {
            super(LooperThread.class.getSimpleName());
            mIsRetry = isretry;
        }

        @Override
        public void run() {
            Looper.prepare();
            // If stopLooper() ran before the looper was recorded, mQuit makes the thread exit
            // here; if it runs later, it finds mLooper and quits it.
            synchronized (this) {
                if (mQuit) {
                    return;
                }
                mLooper = Looper.myLooper();
            }
            openVideoInner(mIsRetry);
            Looper.loop();
        }

        public void stopLooper() {
            synchronized (this) {
                mQuit = true;
                if (mLooper != null) {
                    // quitSafely lets messages already due finish before the loop ends.
                    mLooper.quitSafely();
                }
            }
        }
    }

    /**
     * Runs on the LooperThread; release(false) drops the previous player and descriptor while
     * keeping this thread alive.
     */
    private void openVideoInner(boolean isretry) {
        if (TextUtils.isEmpty(mPath)) {
            Log.d(TAG, "openVideoInner mPath is " + mPath + ", isInited: " + mPlayerInited);
            return;
        } else if (mPlayerInited) {
            Log.d(TAG, "openVideoInner mPath is " + mPath + ", isInited: " + mPlayerInited);
            return;
        }
        release(false);

        if (!isretry) {
            mRetryCount = 0;
        }

        Log.e(TAG, "openVideoInner mPath is " + mPath);
        boolean isInExternal = CommonUtils.isInExtStorage(mPath);
        Uri parse = null;
        try {
            // Off external storage on SDK above 26 the file opens read-write through its document
            // Uri into pfd; otherwise pfd stays null. Failures are only printed, and the player is
            // still built with whatever pfd holds.
            if (!isInExternal && Build.VERSION.SDK_INT > 26) {
                // Open through the document file's Uri.
                parse = FileUtils.getDocumentFileByPath(mPath).getUri();
                pfd = getContext().getContentResolver().openFileDescriptor(parse, "rw");
            } else {
                parse = Uri.parse(mPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "openVideoInner parse is " + parse);

        // The player is created and prepared on this thread, and only then is initPlayer posted,
        // so the main thread attaches an already prepared player.
        initHyperlapseRenderer(mPath, isInExternal);
        runOnUiThreadASync(new Runnable() {
            @Override
            public void run() {
                initPlayer();
            }
        });
    }

    /**
     * Uses mOnRenderErrorListener as it is at this moment, so a render error listener set after
     * opening does not reach this player. Stability is enabled first, then the property is read.
     */
    private void initHyperlapseRenderer(String aPath, boolean isInExternal) {
        mHyperlapsePlayer = new HyperlapsePlayer(getContext(), aPath, pfd, isInExternal);
        mHyperlapsePlayer.setOnPreparedListener(mOnPlayerPreparedListener);
        mHyperlapsePlayer.setOnCompleteListener(mOnCompleteListener);
        mHyperlapsePlayer.setOnErrorListener(mOnRenderErrorListener);
        mHyperlapsePlayer.prepare();
        mHyperlapsePlayer.setStability(true);
        getStabilityFromProp();
    }

    /**
     * Drops any pending start so only the latest request runs on the handler thread; the -1
     * arguments are unused.
     */
    @Override
    public void postStart() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_START);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START, -1, -1));
        }
    }

    @Override
    public void postPause() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_PAUSE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PAUSE, -1, -1));
        }
    }

    @Override
    public void postStopPlayback() {

        if (mHandler != null) {
            mHandler.removeMessages(MSG_STOPPLAYBACK);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOPPLAYBACK, -1, -1));
        }
    }

    /**
     * Repeated seeks before the handler runs collapse into the last one; the position travels in
     * arg1.
     */
    @Override
    public void postSeekTo(int msec) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SEEKTO);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SEEKTO, msec, -1));
        }
    }

    @Override
    public void setVideoSpeed(VideoSpeed aSpeed) {
    }

    @Override
    public void setSpeedRecorder(ISpeedRecorder holder) {
        Log.d(TAG, "setVideoSpeed");
        if (mHyperlapsePlayer != null) {
            mHyperlapsePlayer.setSpeedRecorder(holder);
        }
    }

    /**
     * True for STATE_PREPARED and STATE_PAUSED, false for error, idle and preparing.
     */
    private boolean isInPlaybackState() {
        return (mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PAUSED = 4;

    private static final int MSG_START = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_STOPPLAYBACK = 3;
    private static final int MSG_RESUME = 4;
    private static final int MSG_SEEKTO = 5;
    private static final int MSG_ENDPLAYBACK = 6;
    private volatile VideoHandlerThread mHandlerThread;

    /**
     * Runs on VideoHandlerThread, so the posted start, pause, stop and seek calls execute off the
     * main thread.
     */
    class VideoHandler extends Handler {
        public VideoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage->msg: " + msg.what);
            switch (msg.what) {
                case MSG_START:
                    DelegateView.this.start();
                    break;
                case MSG_PAUSE:
                    DelegateView.this.pause();
                    break;
                case MSG_STOPPLAYBACK:
                    DelegateView.this.stopPlayback();
                    break;
                case MSG_SEEKTO:
                    DelegateView.this.seekTo(msg.arg1);
                    break;
                case MSG_RESUME:
                    if (mOnProgressListener != null) {
                        // Sends code 100 with the position capped at the duration, then
                        // reschedules itself every 500 ms while playing; pause and completion
                        // break the loop.
                        mOnProgressListener.sendMessage(mOnProgressListener.obtainMessage(100, Math.min(getCurrentPosition(), getDuration()), -1));
                        synchronized (mProgressLock) {
                            if (DelegateView.this.isPlaying()) {
                                removeMessages(MSG_RESUME);
                                sendMessageDelayed(obtainMessage(MSG_RESUME), 500);
                            }
                        }
                    }
                    break;
                // Sends code 101 with the full duration when playback completes.
                case MSG_ENDPLAYBACK:
                    if (mOnProgressListener != null) {
                        mOnProgressListener.sendMessage(mOnProgressListener.obtainMessage(101, getDuration(), -1));
                    }
                    break;
            }
        }
    }

    /**
     * Background thread whose looper backs mHandler; it is created in initPlayer() and quit in
     * release().
     */
    private class VideoHandlerThread extends HandlerThread {
        public VideoHandlerThread() {
            super(VideoHandlerThread.class.getSimpleName());
        }
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Kept both in the superclass and locally, because start, pause and the handler read the local
     * field.
     */
    @Override
    public void setOnProgressListener(VideoView.OnProgressListener listener) {
        super.setOnProgressListener(listener);
        mOnProgressListener = listener;
    }

    /**
     * Must be set before opening, since initHyperlapseRenderer copies it into the new player.
     */
    @Override
    public void setOnErrorListener(HyperlapsePlaybackRender.OnErrorListener listener) {
        mOnRenderErrorListener = listener;
    }

    IPlayer.OnPreparedListener mOnPreparedListener;
    IPlayer.OnErrorListener mOnErrorListener;
    VideoView.OnProgressListener mOnProgressListener;

    /**
     * Only logs; the prepared path to callers goes through initPlayer().
     */
    HyperlapsePlayer.OnPreparedListener mOnPlayerPreparedListener = new HyperlapsePlayer.OnPreparedListener() {
        @Override
        public void onComplete() {
            Log.d(TAG, "mOnPlayerPreparedListener onComplete");
        }
    };

    /**
     * Stops the progress loop and posts MSG_ENDPLAYBACK; nothing is sent when there is no progress
     * listener or handler.
     */
    HyperlapsePlayer.OnCompleteListener mOnCompleteListener = new HyperlapsePlayer.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (mOnProgressListener != null && mHandler != null) {
                synchronized (mProgressLock) {
                    mHandler.removeMessages(MSG_RESUME);
                }
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ENDPLAYBACK));
            }
        }
    };

    /**
     * Guards removing and rescheduling MSG_RESUME across the caller and handler threads.
     */
    Object mProgressLock = new Object();

}
