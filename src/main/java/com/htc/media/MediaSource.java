/*
 * Turns a media file path into a decoder-backed source: a background loop decodes frames into a
 * pool kept in pts order, and callers take frames from it with read. doStart runs startImpl, on
 * the caller's thread or a new one, which builds the MediaDecoder, selects the track, starts the
 * codec with retries, applies any initial seek and launches the decode loop. After each frame the
 * loop calls finishPrepare until preparation is reported, and finishSeek while a seek is pending,
 * and these report through the prepare and seek listeners. seek either posts a target under
 * mSeekLock for the loop to act on or, once the codec has reached end of stream, rebuilds it
 * through reInitCodec. stop interrupts the loop and frees the codec through stopAndReleaseCodec.
 * The pool is guarded by its own monitor, seek fields by mSeekLock, and start and stop are
 * serialised by mStartLock.
 */
package com.htc.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.htc.media.buffer.MediaBuffer;
import com.htc.media.interfaces.IMediaSource;
import com.htc.media.internal.MediaDecoder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Also the base of the audio source built by create; media type 0 is video and 1 is audio
 * throughout.
 */
public class MediaSource implements IMediaSource {
    private static final String TAG = "MediaSource";

    /**
     * Default timeout in milliseconds for seeks and preparation; each instance starts from it in
     * mSeekTimeoutMs.
     */
    protected static long DEFAULT_SEEK_TIMEOUT_MS = 500;
    /**
     * Static and shared by every instance; performStart holds it around startImpl for video
     * sources, so only one video decoder is set up at a time.
     */
    static Object VideoSequentialInitLock = new Object();
    /**
     * Milliseconds; finishSeek and finishPrepare copy it into mSeekTimeoutLimit each time they
     * run, so a change through setSeekTimeout applies from the next frame.
     */
    protected long mSeekTimeoutMs = DEFAULT_SEEK_TIMEOUT_MS;
    protected Surface mSurface = null;
    /**
     * When true, stopAndReleaseCodec also releases the output surface after it notifies the
     * release listener.
     */
    protected boolean mAutoReleaseSurface = true;
    protected MediaDecoder mDecoder = null;
    /**
     * Serialises codec teardown in stopAndReleaseCodec against the decode loop marking the codec
     * invalid at end of stream.
     */
    protected Object mDecoderLock = new Object();
    protected String mPath = null;
    protected int mMediaType = 0;
    protected Thread mDecodeThread = null;
    /**
     * Kept sorted by ascending pts by insertBuffer, so index 0 is always the oldest frame; every
     * read or change must hold this list's monitor.
     */
    protected final ArrayList<MediaBuffer> mDecodedBufferPool = new ArrayList<MediaBuffer>();
    protected com.htc.media.interfaces.SeekListener mSeekListener = null;
    protected com.htc.media.interfaces.PrepareListener mPrepareListener = null;
    protected com.htc.media.interfaces.ReleaseListener mReleaseListener = null;
    /**
     * Guards mPrepareListener, which the decode thread calls while other threads may replace it;
     * the lock is reentrant, so a listener may clear itself from inside its own callback.
     */
    protected Object mLockPrepareListener = new Object();
    /**
     * Set by stopAndReleaseCodec; while this, mStarted or mPrepared is set, doStart refuses to
     * start.
     */
    protected boolean mReleased = false;
    protected boolean mStarted = false;
    protected boolean mPrepared = false;
    /**
     * Set once the codec has emitted end of stream; seek then rebuilds the codec instead of
     * posting a target.
     */
    protected boolean mIsCodecInvalid = false;
    /**
     * Set by stop(false); tells the interrupted decode loop to release the codec itself, and makes
     * startImpl skip creating the thread.
     */
    protected boolean mAsyncStop = false;
    /**
     * Start position in microseconds; while nonzero the decode loop treats it as the pending
     * target, and finishPrepare clears it once preparation completes.
     */
    protected long mInitialSeekPos = 0;

    protected int mFlags = 0;
    protected long mStartTimestamp = 0L;
    protected long mDuration = 0;
    protected boolean mHasAudio = true;

    /**
     * True from doStart until performStart finishes; stop waits on mWaitStarting while it is set.
     */
    protected boolean mStarting = false;
    protected Object mWaitStarting = new Object();
    /**
     * Microseconds per frame: 1000*1000/30 is 33333 in integer arithmetic; read(buffer, pts) uses
     * it as its match tolerance.
     */
    protected long mFrameInterval = 1000*1000/30;//default interval is set for 30 fps

    protected final Object mSeekLock = new Object();
    /**
     * mSeeking marks a pending request, mSeekTo holds its target and mCurrentSeekTo the last
     * target the decode loop acted on.
     */
    protected boolean mSeeking = false;
    protected long mSeekTo = 0;
    protected long mCurrentSeekTo = 0;
    protected int mSeekMode = 0;
    /**
     * Wall-clock milliseconds when the current seek or preparation began; timeouts are measured
     * from it.
     */
    protected long mSeekBeginTime = 0;
    /**
     * Time the first decoded frame entered the pool; only used for the prepare timing log.
     */
    protected long mFirstBufferArriveTime = 0;
    protected long mSeekTimeoutLimit = mSeekTimeoutMs;//default seek timeout limit 500ms
    /**
     * When false, any decoded frame completes a seek or preparation; when true, the target must be
     * reached, or the timeout or end of stream hit.
     */
    protected boolean mFrameAccuraySeek = false;

    /**
     * Set by the decode loop when a frame carries end of stream, letting a seek or preparation
     * finish even though the target was not reached.
     */
    boolean mIsVideoEOS = false;
    /**
     * True only while the decode loop runs; stop(false) reads it to decide whether it must release
     * the codec on a separate thread.
     */
    protected boolean mIsThreadActive = false;

    /**
     * No decoder exists yet, so selectTrack and setOutputSurface only record the media type and
     * surface here; initMediaDecoder applies them once doStart builds the decoder.
     */
    public static IMediaSource create(String tarBase, int mediaType, int flags, Surface surface) {
        MediaSource ret = null;
        if (mediaType == 0) // video
            ret = new MediaSource(tarBase, mediaType);
        else if (mediaType == 1) // audio
            ret = new AudioSource(tarBase, mediaType);
        ret.setFlags(flags);
        ret.selectTrack(mediaType);
        ret.setOutputSurface(surface);
        return ret;
    }

    /**
     * Decode loop run on mDecodeThread: applies pending seeks, decodes one frame per pass into the
     * pool and drives prepare and seek completion until interrupt, timeout, codec error or end of
     * stream.
     */
    private final Runnable mDecodeProc = new Runnable() {
        // Scans from the tail for the last frame with pts no greater than the new one and inserts
        // after it, so equal pts keep arrival order; e.g. pool [0, 33, 66] with node 50 fails at
        // 66, matches 33 and gives [0, 33, 50, 66], while a node below every pts goes to the
        // front.
        private void insertBuffer(
                final ArrayList<MediaBuffer> list,
                final MediaBuffer node) {
            if(list.size() > 0) {
                boolean insert = false;
                for(int i=list.size()-1; i>=0; i--) {
                    if(node.pts >= list.get(i).pts) {
                        list.add(i+1, node);
                        insert = true;
                        break;
                    }
                }
                if(!insert) {
                    list.add(0, node);
                }
            } else {
                list.add(node);
            }
        }

        @Override
        public void run() {
            // Stays true only when the loop exits because decodeOneFrame reports -1001;
            // interruption, codec error and end of stream all clear it, and only it produces the
            // timeout log.
            boolean isTimeout = true;
            mIsThreadActive = true;
            mIsVideoEOS = false;
            while (true) {
                // Interrupt comes from stop; stop(false) does not join, so when it set mAsyncStop
                // this thread releases the codec itself before leaving.
                if (Thread.currentThread().isInterrupted()) {
                    if (mAsyncStop) {
                        stopAndReleaseCodec();
                    }
                    isTimeout = false;
                    break;
                }
                // snapshot before finishPrepare() may clear the seeking flag
                boolean seeking = mSeeking;
                // release decoded buffers and seek when a new target is pending
                synchronized (mSeekLock) {
                    // A target is pending when a posted seek differs from the one already applied,
                    // or when an initial position has not yet been recorded; pooled frames are
                    // dropped first so read cannot return frames from before the jump. startImpl
                    // has already sought the decoder to the initial position, so that branch only
                    // records it, while a posted seek calls mDecoder.seek.
                    if ((mSeeking && mSeekTo != mCurrentSeekTo) || (mInitialSeekPos > 0 && mInitialSeekPos != mCurrentSeekTo)) {
                        mSeekBeginTime = System.currentTimeMillis();
                        releaseAllBuffer();
                        if(mInitialSeekPos > 0) {
                            mCurrentSeekTo = mInitialSeekPos;
                        } else {
                            mCurrentSeekTo = mSeekTo;
                            mDecoder.seek(mSeekTo, mSeekMode);
                        }
                    }
                }

                // A fresh buffer each pass, since a pooled buffer stays in the pool after the
                // pass.
                MediaBuffer outBuf = new MediaBuffer();
                // Other negative results end the loop only when the decoder also reports a codec
                // error; otherwise the loop keeps decoding.
                int ret = mDecoder.decodeOneFrame(outBuf);
                if(ret == -1001) { // decode timeout
                    break;
                } else if (ret < 0 && mDecoder.isCodecError()) {
                    isTimeout = false;
                    break;
                }

                // A negative index means no output frame; only valid frames are pooled, with the
                // decoder attached so they can later be released to it.
                if (outBuf.bufferIndex >=0 ) {//Avoid to insert invalid frame
                    outBuf.setDecoder(mDecoder);
                    synchronized (mDecodedBufferPool) {
                        insertBuffer(mDecodedBufferPool, outBuf);
                        outBuf.bufferState = BufferState.Decoded;
                    }
                    if (mFirstBufferArriveTime <= 0) mFirstBufferArriveTime = System.currentTimeMillis();
                }
                // Marking the codec invalid here makes a later seek rebuild the codec instead of
                // posting a target.
                if (outBuf.EOS) {
                    mIsVideoEOS = true;
                    mIsCodecInvalid = true;
                }
                //update frame interval
                updateFrameInterval();

                // finishPrepare does nothing once prepared; finishSeek runs only if a seek was
                // pending at the snapshot taken before it.
                finishPrepare();
                if(seeking) {
                    finishSeek();
                }

                // The end-of-stream frame is pooled and reported before the loop exits, so readers
                // can still receive it.
                if (outBuf.EOS) {
                    synchronized (mDecoderLock) {
                        mIsCodecInvalid = true;
                        isTimeout = false;
                    }
                    break;
                }
            }
            mIsThreadActive = false;

            if (isTimeout) Log.e(TAG, "decode proce timeout to decode frames");
            if (mDecoder != null && mDecoder.isCodecError()) {
                Log.e(TAG, "decode error detected in decodeProc " + MediaSource.this.hashCode());
            }
        }
    };

    /**
     * Only stores the path; the media type, flags and surface are set afterwards by create.
     */
    protected MediaSource(String tarBase, int mediaType) {
        mPath = tarBase;
    }

    @Override
    public int start(boolean isSync) {
        return doStart(isSync, 0);
    }

    @Override
    public int start(boolean isSync, long initPos){
        return doStart(isSync, initPos);
    }

    /**
     * Returns 0 once startImpl has been run or dispatched and 3 when the state forbids a start or
     * there is no path; a failure inside startImpl is reported only through onPrepareError, since
     * its result is not passed back.
     */
    protected int doStart(boolean isSync, long initPos){
        final boolean bSync = isSync;
        Log.i(TAG, "("+mMediaType+") performance start startPos = " + initPos + " sync = " + isSync + " (" + mPath + ") " +this.hashCode());
        int nRet = 3;
        // Only a fresh source starts; a stopped one has mReleased set and must go through
        // reInitCodec, which clears it.
        if (!mStarted && !mPrepared && !mReleased) {
            mStarting = true;
            mStartTimestamp = System.currentTimeMillis();
            mInitialSeekPos = initPos;
            mStartTimestamp = System.currentTimeMillis();
            if (mPath != null) {
                Runnable performStart = new Runnable() {
                    public void run() {
                        // Holding mStartLock across startImpl makes stop wait for an in-progress
                        // start before tearing down.
                        synchronized (mStartLock) {
                            if(mMediaType == 0) {
                                // video sources are initialised one at a time
                                synchronized (VideoSequentialInitLock) {
                                    startImpl();
                                }
                            } else startImpl();
                            // Clearing mStarting and notifying wakes a stop call blocked waiting
                            // for the start to finish.
                            mStarting = false;
                            synchronized (mWaitStarting) {
                                mWaitStarting.notifyAll();
                            }
                        }
                    }
                };
                Thread startThread = new Thread(performStart);
                if(bSync) {//Run synchronously
                    performStart.run();
                } else {
                    startThread.start();
                }
                nRet = 0;
            }
        } else {
            // Illegal
            Log.e(TAG, "failed to start MediaSource for a started/release source " + hashCode());
            // A start in the wrong state is reported as a prepare error as well as a return of 3.
            synchronized (mLockPrepareListener) {
                if (mPrepareListener != null) {
                    mPrepareListener.onPrepareError(new Exception("State Error"));
                }
            }
        }
        return nRet;
    }

    /**
     * Waits for any in-progress start, then interrupts the decode loop under mStartLock. A
     * synchronous stop joins the loop and releases the codec on the caller's thread. An
     * asynchronous one does not join: if the loop has already ended or the codec hit end of
     * stream, a StopCodecAsync thread releases it; otherwise the interrupted loop does so itself.
     * Returns 0 in every case.
     */
    @Override
    public int stop(boolean isSync) {
        long startTime = System.currentTimeMillis();
        if(mStarting) {
            synchronized (mWaitStarting) {
                try {
                    while (mStarting) {
                        mWaitStarting.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mReleaseListener.onRelease();
                }
            }
        }
        synchronized(mStartLock) {
            mAsyncStop = !isSync;
            if (mDecodeThread != null) {
                mDecodeThread.interrupt();
                if(isSync) {
                    try {
                        mDecodeThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(isSync) {
                stopAndReleaseCodec();
            } else {
                if(!mIsThreadActive||mIsCodecInvalid) {
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            stopAndReleaseCodec();
                        }
                    }, "StopCodecAsync").start();
                }
            }
        }
        long stopSpent = System.currentTimeMillis() - startTime;

        return 0;
    }

    /**
     * Returns true once the seek is posted or handled. An audio source without an audio track
     * reports completion at 0 at once. Targets are clamped to [0, duration]: -5 becomes 0, and
     * 12000000 with a duration of 10000000 becomes 10000000; with an unknown duration of 0, every
     * positive target becomes 0.
     */
    @Override
    public boolean seek(long toTimeUs, int mode) {
        long seekTo = toTimeUs;
        boolean ret = false;
        if (!mHasAudio && mMediaType == 1) {
            Log.w(TAG, "the audio source has no audio track, do special handle for Seek " + hashCode());
            if (mSeekListener != null)
                mSeekListener.onSeekComplete(0);
            ret = true;
        } else {
            if (seekTo < 0) {
                Log.e(TAG, "seek position is invalid, correct the seek time as 0");
                seekTo = 0;
            }
            if (seekTo > getDuration()) {
                Log.e(TAG, "seek position is invalid, correct the seek time as duration");
                seekTo = getDuration();
            }
            // After end of stream the codec cannot seek, so it is rebuilt and the seek is issued
            // once the new codec prepares.
            if (mIsCodecInvalid) {
                ret = reInitCodec(seekTo);
            } else {
                mSeekBeginTime = System.currentTimeMillis();

                // Setting mCurrentSeekTo to -1 guarantees it differs from mSeekTo, so the decode
                // loop re-seeks even to the target it applied last.
                synchronized(mSeekLock){
                    mSeekTo = seekTo;
                    mSeekMode = mode;
                    mSeekMode = 0;
                    mCurrentSeekTo = -1;
                    mSeeking = true;
                }
                // Drops pooled frames at once so read cannot return pre-seek frames before the
                // decode loop reacts.
                releaseAllBuffer();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void enableFrameAccuracySeek(boolean enabled) {
        mFrameAccuraySeek = enabled;
    }

    /**
     * Uses the decoder's format when a decoder exists and supplies one; otherwise reads it from
     * the file through a new extractor on each call.
     */
    @Override
    public MediaFormat getFormat() {
        return getInternalObject() == null || getInternalObject().getFormat() == null ? getMediaFormat()
            : getInternalObject().getFormat();
    }

    @Override
    public void setSeekListener(com.htc.media.interfaces.SeekListener listener) {
        mSeekListener = listener;
    }

    @Override
    public void setPerpareListener(com.htc.media.interfaces.PrepareListener listener) {
        synchronized (mLockPrepareListener) {
            mPrepareListener = listener;
        }
    }

    @Override
    public void setReleaseListener(com.htc.media.interfaces.ReleaseListener listener) {
        mReleaseListener = listener;
    }

    @Override
    public void outputToTarget() {
    }

    /**
     * Microseconds; the first positive duration found is cached, and 0 is returned when the format
     * has none, so a missing duration is looked up again on every call.
     */
    @Override
    public long getDuration() {
        long duration = 0;
        if (mDuration > 0) {
            duration = mDuration;
        } else {
            MediaFormat format = getFormat();
            if (format != null) {
                //durationUs
                if (format.containsKey(MediaFormat.KEY_DURATION)){
                    mDuration = format.getLong(MediaFormat.KEY_DURATION);
                    duration = mDuration;
                }

            }
        }
        return duration;
    }

    private void setFlags(int flags) {
        mFlags = flags;
    }

    /**
     * Creates the decoder only when none exists, so reInitCodec's prebuilt decoder is kept. An
     * audio source whose file has no audio track is reported prepared at 0 and marked started,
     * which makes startImpl skip the codec start. The stored track and surface are then applied to
     * the new decoder.
     */
    private void initMediaDecoder() throws IOException {
        if(getInternalObject() == null) {
            mDecoder = new MediaDecoder(mPath, mFlags, hashCode());
            mHasAudio = mDecoder.hasAudio();
            if (mHasAudio == false && mMediaType == 1) {
                Log.w(TAG, "the audio source has no audio track, do special handle " + hashCode());
                synchronized (mLockPrepareListener) {
                    if (mPrepareListener != null)
                        mPrepareListener.onPrepared(0);
                }
                mStarted = true;
            }
            selectTrack(mMediaType);
            setOutputSurface(mSurface);
        }
    }

    private boolean isVideoTrack() {
        return (mMediaType == 0) ? true : false;
    }

    /**
     * Returns 0 on success or when already started, 3 on failure, with failures also sent to
     * onPrepareError. A video codec that throws IllegalStateException on startStep is torn down
     * and rebuilt after a 100 ms sleep: stepRetry goes 3 to 2, 1, 0 and then -1, so there are at
     * most four attempts, and the fourth failure is reported. Audio sources report the first
     * failure without retrying.
     */
    final int startImpl() {
        int nRet = 0;
        try {
            initMediaDecoder();
        } catch (Throwable e) {
            e.printStackTrace();
            synchronized (mLockPrepareListener) {
                if (mPrepareListener != null) {
                    Log.e(TAG, "Fail to init MediaDecoder: " +
                            e.getLocalizedMessage());
                    mPrepareListener.onPrepareError(new Exception("decoder error"));
                }
                nRet = 3;
                return nRet;
            }
        }

        // Skipped when initMediaDecoder already marked the source started, as for an audio source
        // without an audio track.
        if (true != mStarted) {
            if (getInternalObject() != null) {
                boolean isStartSuccess = false;
                int stepRetry = 3;
                do {
                    try {
                        getInternalObject().startStep();
                        Log.i(TAG, "MediaDecoder startStep success " + stepRetry + " " +hashCode());
                        isStartSuccess = true;
                    } catch (IllegalStateException isex) {
                        Log.e(TAG, "failed to start decoder " +hashCode());
                        if (--stepRetry >= 0 && isVideoTrack()) {
                            try {
                                Thread.sleep(100);//sleep 100ms to wait previous deinit
                                getInternalObject().stopStep();
                                getInternalObject().release();
                                mDecoder = null;
                                initMediaDecoder();
                                Log.e(TAG, "retry to init MediaCodec " + (stepRetry) + " " + hashCode());
                                // In a do-while, continue jumps to the loop condition, which still
                                // holds while stepRetry is at least 0 and start has not succeeded.
                                continue;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                Log.e(TAG, "retry to init MediaCodec (failed, abort retry) " + (stepRetry) + " " + hashCode());
                            } catch (Throwable e) {
                                e.printStackTrace();
                                Log.e(TAG, "Fail to init MediaDecoder: " +
                                        e.getLocalizedMessage());
                            }
                        }
                        // Reached on the last attempt, for audio tracks, or when the rebuild
                        // itself threw; each of these reports a prepare error and returns 3.
                        synchronized (mLockPrepareListener) {
                            if (mPrepareListener != null) {
                                Log.e(TAG, "notify prepare decoder error " + stepRetry + " " +hashCode());
                                mPrepareListener.onPrepareError(new Exception("decoder error"));
                            }
                            nRet = 3;
                            return nRet;
                        }
                    }
                } while (stepRetry >=0 && !isStartSuccess);

                // The initial seek goes straight to the decoder, clamped to the duration, before
                // the loop starts; the loop then only records the position.
                if(mInitialSeekPos>0) {
                    if(mInitialSeekPos > getDuration()) mInitialSeekPos = getDuration();
                    mSeekBeginTime = System.currentTimeMillis();
                    getInternalObject().seek(mInitialSeekPos, 0);
                }
                // A stop(false) that arrived during the start leaves no decode thread behind.
                if(mAsyncStop) {
                    nRet = 3;
                    return nRet;
                }
                Log.i(TAG, "init decoder thread " + stepRetry + " " + hashCode());
                initDecodeThread();
                mStarted = true;
            } else {
                // A missing decoder also means failure.
                nRet = 3;
            }
        }

        return nRet;
    }

    /**
     * Records the type even without a decoder so initMediaDecoder can apply it later; a type other
     * than 0 or 1 throws only when a decoder exists.
     */
    private void selectTrack(int mediaType) {
        mMediaType = mediaType;
        if (mDecoder != null) {
            if (mMediaType == 0) {
                mDecoder.selectVideoTrack();
            } else if (mMediaType == 1) {
                if (mDecoder.hasAudio() == false) {
                    mHasAudio = false;
                } else
                    mDecoder.selectAudioTrack();
            } else {
                throw new IllegalStateException("unrecognized media type to select track");
            }
        }
    }

    protected MediaDecoder getInternalObject() {
        return mDecoder;
    }

    /**
     * A new thread on each call; startImpl calls this only after the codec has started.
     */
    protected void initDecodeThread() {
        mDecodeThread = new Thread(mDecodeProc, "VideoDecode");
        mDecodeThread.start();
    }

    /**
     * Runs after each decoded frame while a seek is pending, with the pool locked.
     * isSeekTargetReached is evaluated first, so frames before the target are trimmed even when
     * frame accuracy is off. The seek completes when any frame is pooled without frame accuracy,
     * the target is reached, the timeout passes, or end of stream was seen. Otherwise the oldest
     * frame is dropped while still inside the timeout, and the loop decodes onward. Completion
     * reports the oldest remaining pts, or a timeout error when the pool is empty, and the
     * listener is called after the pool lock is released.
     */
    protected void finishSeek() {
        long ts = 0;
        boolean bSeekCompleted = false;
        int nBufNum = 0;
        mSeekTimeoutLimit = mSeekTimeoutMs;//reset to default timeout limit
        synchronized (mDecodedBufferPool) {
            if (mDecodedBufferPool.size() > 0) {
                if (mSeekListener != null) {
                    ts = mDecodedBufferPool.get(0).pts;
                }
            }

            long seekTimetSpent = System.currentTimeMillis() - mSeekBeginTime;
            long seekOffset = 0;
            boolean bReached = false;
            synchronized (mSeekLock) {
                seekOffset = Math.abs(mSeekTo - ts);
                bReached = isSeekTargetReached(mSeekTo);
            }

            boolean bAccepted = (!mFrameAccuraySeek && mDecodedBufferPool.size() > 0) ? true : bReached;
            if ( bAccepted
                    || seekTimetSpent >= mSeekTimeoutLimit
                    || mIsVideoEOS
                    ) {
                nBufNum = mDecodedBufferPool.size();
                if(nBufNum > 0) ts = mDecodedBufferPool.get(0).pts;
                // clear the seek state before releasing the seek lock
                synchronized(mSeekLock){
                    mSeeking = false;
                    mSeekTo = 0;
                    mSeekMode = 0;
                    mCurrentSeekTo = 0;
                    bSeekCompleted = true;
                }
            } else {
                if (mDecodedBufferPool.size() > 0 && seekTimetSpent < mSeekTimeoutLimit) {
                    try {
                        mDecodedBufferPool.get(0).release(false);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "IllegalStateException caught");
                        e.printStackTrace();
                    }
                    mDecodedBufferPool.remove(0);
                }
            }
        }

        if (bSeekCompleted) {
            if (mSeekListener != null) {
                if (nBufNum > 0) mSeekListener.onSeekComplete(ts);
                else {
                    mSeekListener.onSeekError(new Exception("timeout"));
                }
            }
        }
    }

    /**
     * Runs only before preparation completes and while the interval is still the 30 fps default;
     * e.g. 24 fps gives (long)(1/24*1000000) = 41666 microseconds.
     */
    protected void updateFrameInterval(){
        if(!mPrepared && mFrameInterval == 1000*1000/30){
            MediaFormat format = getFormat();
            // frame rate in the MediaFormat may be stored as an integer
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)){
                float frameRate = 0;
                try{
                    frameRate = format.getFloat(MediaFormat.KEY_FRAME_RATE);
                }catch (java.lang.ClassCastException e){
                    e.printStackTrace();
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
                mFrameInterval = (long)(1/frameRate*1000000);
            }
        }
    }

    /**
     * Caller must hold the pool lock. Returns true at the first frame where the target lies in
     * [pts, next pts), where an end-of-stream frame precedes the target, or where pts is at or
     * past the target, and releases every frame before it. E.g. target 140 over [100, 133, 166]:
     * index 0 fails, index 1 gives 140 in [133, 166) and leaves [133, 166]. Returns false with the
     * pool untouched when every frame precedes the target and none is end of stream.
     */
    private boolean isSeekTargetReached(long targetPts){
        boolean ret = false;
        int nBufNum = mDecodedBufferPool.size();
        for(int i = 0; i < nBufNum; i++) {
            MediaBuffer curBuf = mDecodedBufferPool.get(i);
            long posA = curBuf.pts;
            // With -1 as the next pts, the last frame can match only through the end-of-stream or
            // at-or-past tests.
            long posB = -1;
            if (i < nBufNum - 1) {
                MediaBuffer nextBuf = mDecodedBufferPool.get(i+1);
                posB = nextBuf.pts;
            }
            if(targetPts>=posA && targetPts<posB) {
                releaseBufferBefore(i);
                ret = true;
                break;
            } else {
                if (curBuf.EOS && targetPts > posA) {
                    releaseBufferBefore(i);
                    ret = true;
                    break;
                } else if(posA>=targetPts) {
                    releaseBufferBefore(i);
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Runs after each decoded frame until the source is prepared. It mirrors finishSeek with
     * mInitialSeekPos as the target, but always needs at least one pooled frame, so a timeout
     * never completes it on an empty pool, and it drops the oldest frame on every miss whatever
     * the elapsed time. Completion also clears the seek fields, calls onPrepared with the first
     * pts, marks the source prepared and clears mInitialSeekPos so the decode loop stops treating
     * it as a target.
     */
    protected void finishPrepare() {
        if(mStarted && !mPrepared) {
            long ts = 0;
            boolean bPreparedCompleted = false;
            int nBufNum = 0;
            mSeekTimeoutLimit = mSeekTimeoutMs;//reset to default timeout limit
            synchronized (mDecodedBufferPool) {
                if (mDecodedBufferPool.size() > 0) {
                    ts = mDecodedBufferPool.get(0).pts;
                }

                long prepareTimetSpent = System.currentTimeMillis() - mSeekBeginTime;
                long seekOffset = 0;
                boolean bReached = false;
                synchronized (mSeekLock) {
                    seekOffset = Math.abs(mInitialSeekPos - ts);
                    seekOffset = mInitialSeekPos - ts;
                    bReached = isSeekTargetReached(mInitialSeekPos);
                }

                //frame accuracy seek may produce long timeout
                if(mDecodedBufferPool.size() > 0 && (bReached
                            || (!mFrameAccuraySeek && mDecodedBufferPool.size() > 0)
                            || prepareTimetSpent >= mSeekTimeoutLimit
                            || mIsVideoEOS)) {
                    nBufNum = mDecodedBufferPool.size();
                    if(nBufNum > 0) ts = mDecodedBufferPool.get(0).pts;
                    synchronized(mSeekLock){
                        mSeeking = false;
                        mSeekTo = 0;
                        mSeekMode = 0;
                        mCurrentSeekTo = 0;
                        bPreparedCompleted = true;
                    }
                } else {

                    if (mDecodedBufferPool.size() > 0) {
                        try {
                            mDecodedBufferPool.get(0).release(false);
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "IllegalStateException caught");
                            e.printStackTrace();
                        }
                        mDecodedBufferPool.remove(0);
                    }
                }
            }

            if(bPreparedCompleted) {
                long tTotalPreapre = System.currentTimeMillis()-mStartTimestamp;
                long tMaskPrepare = mFirstBufferArriveTime - mStartTimestamp;
                Log.w(TAG, "\t(" + mMediaType + ") performance prepared end at "+ts+" prepare spends " + tMaskPrepare
                        + "ms totoal spends " + tTotalPreapre + "ms" + " (" + mPath + ") "+ hashCode());
                long seekOffset = mInitialSeekPos - ts;
                // Flags a first frame more than four 30 fps frames past the target: 1000*1000/30*4
                // = 33333*4 = 133332 microseconds.
                if(seekOffset < -1000*1000/30*4) {
                    Log.e(TAG, "\t(" + mMediaType + ") Err! performance prepared end at " + ts + " prepare spends " + tMaskPrepare
                            + "ms totoal spends " + tTotalPreapre + "ms" +
                            " (" + mPath + ") "+ hashCode() + " seek dist = "+ seekOffset);
                }

                synchronized (mLockPrepareListener) {
                    try {
                        //avoid to use a released prepareListener
                        if (mPrepareListener != null && nBufNum > 0)
                            mPrepareListener.onPrepared(ts);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                mPrepared = true;
                mInitialSeekPos = 0;
            }
        }
    }

    /**
     * Rebuilds the codec after end of stream and seeks once it prepares. The surface is captured
     * before stop(true), since stopAndReleaseCodec may null mSurface. Clearing mStarted,
     * mPrepared, mReleased and mIsCodecInvalid puts the state back to fresh so doStart accepts the
     * start, and start(true) runs startImpl on this thread, where initMediaDecoder keeps the
     * decoder built here. Any prepare listener installed earlier is replaced by a one-shot one and
     * not restored. Returns false only when building the decoder throws IOException.
     */
    protected boolean reInitCodec(final long seekTo) {
        boolean ret = true;
        try {
            Surface tmpSur = mSurface;
            if (mDecoder != null) {
                stop(true);
            }
            mPrepared = false;
            mStarted = false;
            mDecoder = new MediaDecoder(mPath, mFlags, hashCode());
            selectTrack(mMediaType);
            mDecoder.setOuputSurface(tmpSur);

            setPerpareListener(new com.htc.media.interfaces.PrepareListener() {
                @Override
                public void onPrepared(long ts) {
                    setPerpareListener(null);
                    if(seekTo >= 0) {
                        seek(seekTo, 0);
                    }
                }

                @Override
                public void onPrepareError(Exception e) {
                    setPerpareListener(null);
                }
            });
            // Restarts the clock that finishPrepare measures its timeout against.
            mSeekBeginTime = System.currentTimeMillis();
            mIsCodecInvalid = false;
            mReleased = false;
            start(true);
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Hands out the oldest pooled frame and removes it from the pool without releasing it. Returns
     * 0 on success, 7 when the pool is empty, and 3 for a null buffer, a source not started or a
     * decoder in error.
     */
    @Override
    public int read(MediaBuffer bufferOutput) {
        int ret = 3;
        if (bufferOutput == null) {
            Log.e(TAG, "(A)read error null bufferOutput");
        } else if (mStarted) {
            final MediaDecoder decoder = getInternalObject();

            if (decoder != null && decoder.isCodecError()) {
                Log.e(TAG, "decoder is in error state, failed to continue. Please release all codec resources.");
            } else {
                bufferOutput.setDecoder(decoder);
                synchronized (mDecodedBufferPool) {
                    if (mDecodedBufferPool.size() > 0) {
                        bufferOutput.copy(mDecodedBufferPool.get(0));
                        mDecodedBufferPool.remove(0);
                        ret = 0;
                    } else {
                        Log.e(TAG, "(A)read error no buffer, not ready");
                        ret = 7; // buffer not ready
                    }
                }
            }
        } else {
            Log.e(TAG, "(A)read error not mStarted");
        }
        return ret;
    }

    /**
     * Picks the frame to show at tarPtsUs. For each index in order it tries three tests: an
     * end-of-stream frame at or before the target, a frame within mFrameInterval of the target, or
     * a target strictly between the previous frame and this one, which picks the previous. The
     * chosen frame stays pooled, marked Repeated, so later nearby targets can show it again, and
     * frames before it are released. With interval 33333 and pool [0, 33333, 66666], target 40000
     * fails at 0 (diff 40000) and picks 33333 (diff 6667), releasing frame 0. Returns 0, 1 when
     * the copied frame is end of stream, or 7.
     */
    @Override
    public int read(MediaBuffer bufferOutput, long tarPtsUs) {
        int ret = 3;
        long startTime = System.currentTimeMillis();
        if (bufferOutput != null && mStarted) {
            final MediaDecoder decoder = getInternalObject();

            if (decoder != null && decoder.isCodecError()) {
                Log.e(TAG, "decoder is in error state, failed to continue. Please release all codec resources.");
            } else {
                bufferOutput.setDecoder(decoder);
                synchronized (mDecodedBufferPool) {
                    MediaBuffer repeatBuf = null;
                    for (int i = 0; i < mDecodedBufferPool.size(); i++) {
                        MediaBuffer item = mDecodedBufferPool.get(i);
                        long diff = Math.abs(tarPtsUs - item.pts);

                        if (tarPtsUs >= item.pts && item.EOS) {
                            item.setDecoder(decoder);
                            repeatBuf = item;
                            releaseBufferBefore(i);
                            break;
                        } else if (diff <= mFrameInterval) {
                            item.setDecoder(decoder);
                            repeatBuf = item;
                            releaseBufferBefore(i);
                            break;
                        } else if (i > 0 &&
                                mDecodedBufferPool.get(i - 1).pts < tarPtsUs &&
                                tarPtsUs < item.pts) {
                            item.setDecoder(decoder);
                            repeatBuf = mDecodedBufferPool.get(i - 1);
                            releaseBufferBefore(i - 1);
                            break;
                        }
                    }

                    // With no match, a target before the oldest frame or more than one interval
                    // past the newest empties the pool; otherwise only Repeated frames are
                    // dropped, keeping frames still ahead of the target.
                    if (repeatBuf == null) {
                        int bufferListSize = mDecodedBufferPool.size();
                        if (bufferListSize > 0) {
                            if (tarPtsUs < mDecodedBufferPool.get(0).pts) {
                                releaseAllBuffer();
                            } else if (bufferListSize > 0 && tarPtsUs > mDecodedBufferPool.get(bufferListSize - 1).pts + mFrameInterval*1) {
                                releaseAllBuffer();
                            } else {
                                releaseAllRepetedBuffer();
                            }
                        }

                        ret = 7; // buffer not ready
                    } else {
                        bufferOutput.copy(repeatBuf);
                        repeatBuf.bufferState = BufferState.Repeated;
                        ret = 0;
                    }
                }
                if (bufferOutput.EOS) {
                    ret = 1; // end of stream
                }
            }
        }
        return ret;
    }

    /**
     * Releases every pooled frame back to its decoder and empties the pool; one failed release is
     * logged without stopping the others. The monitor is reentrant, so callers that already hold
     * it may call this.
     */
    protected void releaseAllBuffer(){
        synchronized (mDecodedBufferPool) {
            int nBufNum = mDecodedBufferPool.size();
            for (int i = 0; i < nBufNum; i++) {
                MediaBuffer curBuf = mDecodedBufferPool.get(i);
                try {
                    curBuf.release(false);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "IllegalStateException caught");
                    e.printStackTrace();
                }
            }
            mDecodedBufferPool.clear();
        }
    }

    // release repeated buffers only
    private void releaseAllRepetedBuffer(){
        // Removes while iterating by stepping the index back and shrinking the count, so no frame
        // is skipped; read calls it with the pool lock held.
        int nBufNum = mDecodedBufferPool.size();
        for (int i = 0; i < nBufNum; i++) {
            MediaBuffer curBuf = mDecodedBufferPool.get(i);
            if(curBuf.bufferState == BufferState.Repeated) {
                try {
                    curBuf.release(false);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "IllegalStateException caught");
                    e.printStackTrace();
                }
                mDecodedBufferPool.remove(i);
                i--;
                nBufNum--;
            }
        }
    }

    /**
     * Releases and removes the first id frames from the head; caller holds the pool lock. id 0
     * does nothing, and id 2 on [a, b, c] leaves [c].
     */
    private void releaseBufferBefore(int id){
        for (int i = 0; i < id; i++) {
            try {
                mDecodedBufferPool.get(0).release(false);
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException caught");
                e.printStackTrace();
            }
            mDecodedBufferPool.remove(0);
        }
    }

    /**
     * The stored surface is reapplied whenever the decoder is created again.
     */
    private void setOutputSurface(Surface surface) {
        mSurface = surface;// save the surface for re-select track
        if (getInternalObject() != null) {
            getInternalObject().setOuputSurface(mSurface);
        }
    }

    /**
     * Opens its own extractor on the path. An audio source without an audio track gets a fixed
     * 44100 Hz, two-channel, zero-duration format, so getDuration keeps returning 0. An
     * IOException is only printed and leaves the track index at -1. An IllegalArgumentException
     * from getTrackFormat is rethrown as IllegalStateException, and the extractor is released on
     * each path.
     */
    private MediaFormat getMediaFormat() {
        MediaExtractor extractor = new MediaExtractor();
        int trackIndex = -1;
        try {
            extractor.setDataSource(mPath);
            if (mMediaType == 0) {
                trackIndex = getVideoTrackIndex(extractor);
            } else if (mMediaType == 1) {
                if (mHasAudio == false) {
                    Log.w(TAG, "the audio source has no audio track, do special handle for MediaFormat " + hashCode());
                    MediaFormat file = new MediaFormat();
                    file.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
                    file.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
                    file.setLong(MediaFormat.KEY_DURATION, 0);
                    extractor.release();
                    return file;
                }
                trackIndex = getAudioTrack(extractor);
            } else {
                throw new IllegalStateException("unrecognized media type to select track");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            return extractor.getTrackFormat(trackIndex);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(e);
        } finally {
            extractor.release();
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, or -1 when none matches, the
     * extractor is null or an IllegalArgumentException is thrown before a match.
     */
    private int getTrackIndexByMime(MediaExtractor extractor, String mimePrefix) {
        int retTrackIndex = -1;
        try {
            if (extractor != null) {
                int trackCount = extractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith(mimePrefix)) {
                        retTrackIndex = i;
                        break;
                    }
                }
            } else {
                Log.e(TAG, "MediaExtractor is not initialized");
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        return retTrackIndex;
    }

    public int getVideoTrackIndex(MediaExtractor extractor) {
        int trackIndex = -1;
        trackIndex = getTrackIndexByMime(extractor, "video/");
        return trackIndex;
    }

    public int getAudioTrack(MediaExtractor extractor) {
        int trackIndex = -1;
        trackIndex = getTrackIndexByMime(extractor, "audio/");
        return trackIndex;
    }

    /**
     * Under mDecoderLock, pooled frames are returned to a decoder not in error, then the codec is
     * stopped and released. An IllegalStateException is only logged, and the state is reset and
     * the decoder dropped either way. The release listener fires only while mReleased is still
     * false, and the surface is released only in that same branch, when it is valid and
     * auto-release is on. mReleased is set at the end, so later calls skip the notification.
     */
    protected void stopAndReleaseCodec() {
        synchronized (mDecoderLock) {
            //release all buffer
            if (mDecoder != null && !mDecoder.isCodecError())//Avoid to release all buffer into mediacodec, avoid to do in vdec error case
                releaseAllBuffer();

            if (mDecoder != null) {
                try {
                    Log.i(TAG, "stopAndReleaseCodec try to release decoder" + mPath + " " + hashCode());
                    mDecoder.stopStep();
                    mDecoder.release();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "error to stop mediacodec, please make sure the calling sqeuence " + hashCode());
                }
                mStarted = false;
                mPrepared = false;
                mDecoder = null;
            }
        }

        if (!mReleased && mReleaseListener != null) {
            mReleaseListener.onRelease();
            if (mSurface != null && mSurface.isValid()) {
                if (mAutoReleaseSurface) {
                    mSurface.release();
                    mSurface = null;
                }
            }
        }
        mReleased = true;
    }

    /**
     * Converts microseconds to milliseconds by integer division: 750000 gives 750, while 999 gives
     * 0, which makes every seek and preparation complete on the first decoded frame.
     */
    @Override
    public void setSeekTimeout(long us) {
        mSeekTimeoutMs = us / 1000;
    }

    /**
     * Held by performStart around startImpl and by stop around teardown, so a stop cannot overlap
     * a start.
     */
    final Object mStartLock = new Object();

}// MediaSource
