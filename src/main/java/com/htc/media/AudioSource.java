/*
 * Decodes audio on a background thread into mDecodedBufferPool, copying each decoded frame into an
 * array-backed ByteBuffer taken from a static pool that all instances share. The thread keeps
 * decoding until the queued pts span reaches 500 ms, then waits on mLockDecodeThread; read takes
 * the head buffer and wakes the thread again. The decode loop applies a pending seek or initial
 * position by repositioning. After each frame, finishSeek and finishPrepare drop head buffers that
 * are still before the target until the target, a timeout or end of stream is reached, then notify
 * the listeners. Consumers give byte buffers back through mReturnBufferListener, and the static
 * pool is emptied once the instance count kept by the constructor and finalize falls to zero.
 */
package com.htc.media;

import android.util.Log;

import com.htc.media.buffer.MediaBuffer;
import com.htc.media.interfaces.IMediaSource.BufferState;
import com.htc.media.internal.MediaDecoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * MediaSource class for audio only
 */
public class AudioSource extends MediaSource {

    /**
     * Each construction increments the shared count under mLockRef; finalize decrements it under
     * the same lock.
     */
    protected AudioSource(String path, int mediaType) {
        super(path, mediaType);

        synchronized (mLockRef) {
            mRefCnt++;
        }
    }

    /**
     * In microseconds, 1000000 / 30 = 33333; finishSeek and finishPrepare treat a head within this
     * distance of the target as close enough.
     */
    protected long mFrameInterval = 1000000 / 30;
    private static int mRefCnt = 0;
    private static Object mLockRef = new Object();
    /**
     * A static pool shared by all instances and guarded by its own monitor, not by mLockRef.
     */
    final static ArrayList<ByteBuffer> mAvailableBufferPool = new ArrayList<ByteBuffer>();

    /**
     * Scans from the tail and takes the first buffer whose capacity is at least size, removing it
     * from the pool. For example, with capacities [4096, 16384] and size 8192, it takes the 16384
     * buffer. If none fits, it allocates a new one.
     */
    final ByteBuffer getAvailableBuffer(final int size) {

        synchronized (mAvailableBufferPool) {
            ByteBuffer buffer;
            final int bufferPoolSize = mAvailableBufferPool.size() - 1;
            for (int i = bufferPoolSize; i >= 0; --i) {
                if(mAvailableBufferPool.get(i).capacity() >= size) {
                    buffer = mAvailableBufferPool.get(i);
                    mAvailableBufferPool.remove(i);
                    return buffer;
                }
            }
            // wrap gives an array-backed buffer, so buffer.array() in the decode loop works on
            // both fresh and pooled buffers.
            buffer = ByteBuffer.wrap(new byte[size]);
            return buffer;
        }
    }

    /**
     * Removes from the front once per original entry, which leaves the pool empty.
     */
    private void releaseBufferPool()
    {
        synchronized (mAvailableBufferPool) {
            final int size = mAvailableBufferPool.size();
            for (int i = 0; i < size; ++i) {
                mAvailableBufferPool.remove(0);
            }
        }
    }

    protected void finalize() throws Throwable {
        synchronized (mLockRef) {
            mRefCnt --;
            // When the last counted instance is finalized, the pool that all instances share is
            // cleared.
            if(mRefCnt <= 0)
            {
                releaseBufferPool();
            }
        }
        super.finalize();
    }

    private final Runnable mDecodeProc = new Runnable() {
        @Override
        public void run() {

            mIsAudioEOS = false;
            mIsThreadActive = true;
            MediaBuffer outputBuffer = null;
            // Each pass stops on interrupt, waits while the queue is full enough, applies a
            // pending seek, decodes one frame, queues it, updates prepare and seek state, and
            // exits at end of stream.
            while(true) {
                if(Thread.currentThread().isInterrupted())
                {
                    // The codec is released here only when an asynchronous stop was requested.
                    if(mAsyncStop)
                    {
                        stopAndReleaseCodec();
                    }
                    break;
                }
                boolean sufficient = false;
                synchronized (mDecodedBufferPool) {
                   sufficient = isQueueReady();
                }
                if(sufficient)
                {
                    synchronized (mLockDecodeThread)
                    {
                        try {
                            // The 100 ms limit makes the thread recheck interrupts and queue level
                            // even when no notifyAll arrives from read or stop.
                            mLockDecodeThread.wait(100);
                        } catch (final InterruptedException e) {
                            // An interrupted wait ends in this catch block instead of at the check
                            // at the top of the loop, so the codec release repeats here.
                            if(mAsyncStop)
                            {
                                stopAndReleaseCodec();
                            }
                            break;
                        }
                    }
                    continue;
                }
                //request new buffer
                long target = 0;
                // Decides whether finishSeek runs after this pass, based on the state before the
                // seek block below.
                boolean isSeeking = mSeeking;
                // A seek is applied only when its target differs from mCurrentSeekTo, so later
                // passes in the same seek do not flush again. A pending initial position takes
                // precedence, records only its target and does not call mDecoder.seek.
                synchronized (mSeekLock) {
                    // read mSeeking directly here, not the local copy
                    if((mSeeking && mSeekTo != mCurrentSeekTo) ||
                            (mInitialSeekPos > 0 && mInitialSeekPos != mCurrentSeekTo))
                    {
                        // The start time for the timeouts checked in finishSeek and finishPrepare.
                        mSeekBeginTime = System.currentTimeMillis();
                        releaseAllBuffer();
                        if(mInitialSeekPos > 0) {
                            target = mInitialSeekPos;
                        }
                        else {
                            target = mSeekTo;
                            mDecoder.seek(mSeekTo, mSeekMode);
                        }
                        // Recording the target makes the condition above false on later passes
                        // until a new target arrives.
                        mCurrentSeekTo = target;
                    }
                }

                outputBuffer = new MediaBuffer();
                mDecoder.decodeOneFrame(outputBuffer);

                if(outputBuffer.EOS && outputBuffer.pts == 0)
                {
                    // Giving an end-of-stream buffer with pts 0 the full duration keeps the queue
                    // span and seek comparisons treating it as the last frame.
                    outputBuffer.pts = getDuration();
                }

                // Only buffers with a non-negative index are queued; an end-of-stream result with
                // a negative index is not queued but still ends the loop below.
                if(outputBuffer.bufferIndex >= 0) {
                    outputBuffer.setDecoder(mDecoder);
                    synchronized (mDecodedBufferPool) {
                        if(outputBuffer.bufferIndex >= 0 || outputBuffer.EOS)
                        {
                            // A minimum of 8192 bytes makes small frames take buffers that later,
                            // larger frames can reuse; for example, size 2048 gets at least 8192.
                            ByteBuffer buffer = getAvailableBuffer(Math.max(outputBuffer.size, 8192));
                            // Position and limit select exactly the frame bytes, which are copied
                            // to the start of the pooled array.
                            outputBuffer.byteBuffer.position(outputBuffer.offset);
                            outputBuffer.byteBuffer.limit(outputBuffer.offset + outputBuffer.size);
                            outputBuffer.byteBuffer.get(buffer.array(), 0, outputBuffer.size);
                            // From here on the queued MediaBuffer carries the pooled copy.
                            outputBuffer.byteBuffer = buffer;
                            mDecodedBufferPool.add(outputBuffer);
                            outputBuffer.bufferState = BufferState.Decoded;
                            outputBuffer.release(false);
                            // When the consumer returns the buffer, this callback puts the pooled
                            // ByteBuffer back into mAvailableBufferPool.
                            outputBuffer.mReturnBufferCallback = mReturnBufferListener;
                        }
                    }
                    // Recorded once; finishPrepare logs the time from start to this first frame.
                    if(mFirstBufferArriveTime <= 0)
                    {
                        mFirstBufferArriveTime = System.currentTimeMillis();
                    }
                }

                if(outputBuffer.EOS)
                {
                    // Lets finishSeek and finishPrepare end even if the target is never reached.
                    mIsAudioEOS = true;
                    mIsCodecInvalid = true;
                }

                updateFrameInterval();

                // Runs on every pass but returns at once unless the source is started and not yet
                // prepared.
                finishPrepare();

                if(isSeeking)
                {
                    finishSeek();
                }

                if(outputBuffer.EOS) {

                    mIsCodecInvalid = true;

                    if(mAsyncStop)
                    {
                        stopAndReleaseCodec();
                    }

                    // A seek still pending at end of stream reinitializes the codec at the seek
                    // target before the thread exits.
                    if(mSeeking)
                    {
                        reInitCodec(mSeekTo);
                    }
                    break;
                }
            }
            mIsThreadActive = false;
        }
    };

    Object mLockDecodeThread = new Object();
    @Override
    public int stop(boolean blocking) {
        if(!mHasAudio)
        {
            if(mReleaseListener != null)
            {
                mReleaseListener.onRelease();
            }
            return 0;
        }
        int result = super.stop(blocking);
        synchronized (mLockDecodeThread) {
            mLockDecodeThread.notifyAll();
        }
        return result;
    }

    /**
     * Callers hold the mDecodedBufferPool lock. The check compares the head and tail pts, so it
     * relies on the queue being in pts order; for example, head 1000000 and tail 1500000 make it
     * ready. A single buffer gives a span of 0 and is never ready.
     */
    final boolean isQueueReady() {
        boolean result = false;
        if(mDecodedBufferPool.size() > 0)
        {
            long first = mDecodedBufferPool.get(0).pts;
            long last = mDecodedBufferPool.get(mDecodedBufferPool.size() - 1).pts;
            long bufferDurationUs = 500 * 1000;
            result = last - first >= bufferDurationUs;
        }
        return result;
    }

    boolean mIsAudioEOS = false;

    @Override
    public int read(MediaBuffer bufferOutput) {

        int result = 0;

        if(!mHasAudio)
        {
            Log.w("AudioSource", "the audio source has no audio track, do special handle for read " + hashCode());
            bufferOutput.bufferIndex = -1;
            bufferOutput.bufferState = BufferState.Repeated;
            bufferOutput.EOS = true;
            bufferOutput.pts = 0;
            bufferOutput.offset = 0;
            bufferOutput.size = 0;
            return result;
        }
        if(bufferOutput == null) {
            Log.e("AudioSource", "(A)read error null bufferOutput");
            result = 3;
        } else if(!mStarted) {
            Log.e("AudioSource", "(A)read error not mStarted");
            result = 3;
        } else {
            MediaDecoder decoder = getInternalObject();
            if(decoder != null && decoder.isCodecError())
            {
                Log.e("AudioSource", "decoder is in error state, failed to continue. Please release all codec resources.");
                result = 3;
            }
            else
            {
                bufferOutput.setDecoder(decoder);
                synchronized (mDecodedBufferPool) {
                    if(mDecodedBufferPool.size() <= 0) {
                        result = 7;
                        Log.e("AudioSource", "(A)read error no buffer pool empty, not ready " + mPath + " " + mIsCodecInvalid);
                    } else {
                        MediaBuffer buffer = mDecodedBufferPool.get(0);
                        // Copying the head before removing it keeps reads in first-in, first-out
                        // order.
                        bufferOutput.copy(buffer);
                        mDecodedBufferPool.remove(0);
                        if(buffer.EOS)
                        {
                            result = 1;
                            Log.e("AudioSource", "(A)read return EOS buffer " + mPath);
                        }
                    }
                }
                // Only a normal read wakes the decode thread to refill; errors, an empty queue and
                // end of stream do not.
                if(result == 0)
                {
                    synchronized (mLockDecodeThread) {
                        mLockDecodeThread.notifyAll();
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void initDecodeThread() {
        // Each call creates and starts a new thread running mDecodeProc.
        mDecodeThread = new Thread(mDecodeProc, "AudioDecode");
        mDecodeThread.start();
    }

    @Override
    protected void finishSeek() {
        int sz;
        boolean isEnd = false;
        long pts = 0;
        mSeekTimeoutLimit = mSeekTimeoutMs;
        synchronized (mDecodedBufferPool) {
            if(mDecodedBufferPool.size() > 0)
            {
                pts = mDecodedBufferPool.get(0).pts;
            }
            // Elapsed time since the decode loop applied the seek.
            long time = System.currentTimeMillis() - mSeekBeginTime;
            long diff;
            boolean largeOrEqualThanSeekTo;
            synchronized (mSeekLock) {
                diff = pts - mSeekTo;
                largeOrEqualThanSeekTo = (pts - mSeekTo) >= 0;
            }
            // On timeout the head becomes the target; the condition below then also holds, so the
            // seek ends at the head.
            if(time > mSeekTimeoutLimit)
            {
                mSeekTo = pts;
            }
            if((isQueueReady() && (Math.abs(diff) < mFrameInterval)) ||
                    time >= mSeekTimeoutLimit || largeOrEqualThanSeekTo || mIsAudioEOS) {
                sz = mDecodedBufferPool.size();
                if(sz > 0)
                {
                    pts = mDecodedBufferPool.get(0).pts;
                }
                isEnd = true;
                synchronized (mSeekLock) {
                    mSeeking = false;
                    mSeekTo = 0;
                    mSeekMode = 0;
                    mCurrentSeekTo = 0;
                }
            } else {
                // drop the head buffer while it is still before the seek target
                if(mDecodedBufferPool.size() > 0 && pts < mSeekTo)
                {
                    try {
                        mDecodedBufferPool.get(0).release(false);
                    } catch (IllegalStateException e) {
                        Log.e("AudioSource", e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                    mDecodedBufferPool.remove(0);
                }
                sz = 0;
            }
        }
        // A completed seek with a non-empty queue reports the head pts; an empty queue reports a
        // timeout error, even when end of stream ended the seek.
        if(isEnd)
        {
            if(mSeekListener != null && sz > 0)
            {
                mSeekListener.onSeekComplete(pts);
            }
            else if(mSeekListener != null)
            {
                mSeekListener.onSeekError(new Exception("timeout"));
            }
        }
    }

    @Override
    protected void finishPrepare() {
        if(!mStarted || mPrepared)
            return;
        int sz;
        boolean end = false;
        long pts = 0;
        mSeekTimeoutLimit = mSeekTimeoutMs;
        synchronized (mDecodedBufferPool) {
            if(mDecodedBufferPool.size() > 0)
            {
                pts = mDecodedBufferPool.get(0).pts;
            }
            long time = System.currentTimeMillis() - mSeekBeginTime;
            long diff;
            boolean largeOrEqualThanSeekTo;
            synchronized (mSeekLock) {
                diff = pts - mInitialSeekPos;
                largeOrEqualThanSeekTo = (pts - mInitialSeekPos) >= 0;
            }
            // On timeout the head pts becomes the initial position.
            if(time > mSeekTimeoutLimit) // force stop wait
            {
                mInitialSeekPos = pts;
            }
            if((isQueueReady() && (!mFrameAccuraySeek && mDecodedBufferPool.size() > 0 ||
                    Math.abs(diff) < mFrameInterval || largeOrEqualThanSeekTo || time >= mSeekTimeoutLimit))
                    || mIsAudioEOS) {
                sz = mDecodedBufferPool.size();
                if(sz > 0)
                    pts = mDecodedBufferPool.get(0).pts;
                end = true;
                synchronized (mSeekLock) {
                    mSeeking = false;
                    mSeekTo = 0;
                    mSeekMode = 0;
                    mCurrentSeekTo = 0;
                }
            } else {
                // drop the head buffer while it is still before the initial position
                if(mDecodedBufferPool.size() > 0 && pts < mInitialSeekPos)
                {
                    try {
                        mDecodedBufferPool.get(0).release(false);
                    } catch (IllegalStateException e) {
                        Log.e("AudioSource", e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                    mDecodedBufferPool.remove(0);
                }
                sz = 0;
            }
        }
        if(end)
        {
            // The time from start to the first decoded buffer, as opposed to the total time logged
            // after it.
            long duration = mFirstBufferArriveTime - mStartTimestamp;
            Log.w("AudioSource", "\t(" + mMediaType + ") performance prepared end at " + pts + " prepare spends " + duration + "ms totoal spends " + (System.currentTimeMillis() - mStartTimestamp) + "ms (" + mPath + ") " + hashCode());
            // onPrepared fires only when data is queued, but mPrepared is set either way, so this
            // block runs only once.
            if(mPrepareListener != null && sz > 0)
                mPrepareListener.onPrepared(pts);
            mPrepared = true;
            // Clearing this stops the decode loop's initial-position branch from firing again.
            mInitialSeekPos = 0;
        }
    }

    /**
     * Puts non-null returned buffers back into the shared static pool for reuse by any instance;
     * their position and limit are left as they are.
     */
    com.htc.media.buffer.ReturnBufferCallback mReturnBufferListener = new com.htc.media.buffer.ReturnBufferCallback() {

        @Override
        public void returnBuffer(ByteBuffer buffer) {
            synchronized (mAvailableBufferPool) {
                if(buffer != null)
                    mAvailableBufferPool.add(buffer);
            }
        }
    };
}
