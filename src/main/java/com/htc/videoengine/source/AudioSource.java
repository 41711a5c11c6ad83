/*
 * Feeds audio from a media file into the video engine as a pull-driven source node, converting it
 * to the configured output format on the way. init opens the media source and installs prepare and
 * seek listeners. prepare and seekTo start asynchronous work whose completion sets the state to
 * Prepared and notifies the registered listeners. pull then reads buffers from the media source,
 * copies each into a pooled byte buffer and sends it either through the resampler or straight to
 * the inner Adapter, which queues the bytes in mBufferList; prepareResult slices exactly the
 * requested byte count off that queue, padding with silence when data runs out. State is guarded
 * by mLock, and byte buffers move between a per-instance pool and a static pool shared by all
 * instances, which release refills and the last finalized instance empties.
 */
package com.htc.videoengine.source;

import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import com.htc.media.MediaSource;
import com.htc.media.audio.AuResampler;
import com.htc.media.buffer.MediaBuffer;
import com.htc.media.interfaces.IMediaSource;
import com.htc.media.interfaces.IAudioFilter;
import com.htc.media.interfaces.SeekListener;
import com.htc.videoengine.common.AudioFormat;
import com.htc.videoengine.common.Common.CommonException;
import com.htc.videoengine.common.Common.MediaType;
import com.htc.videoengine.common.Common.NodeType;
import com.htc.videoengine.common.Node;
import com.htc.videoengine.interfaces.IAudioSourceNode;
import com.htc.videoengine.interfaces.IAudioSourceNode$PullState;
import com.htc.videoengine.interfaces.ISourceNode;
import com.htc.videoengine.interfaces.ISourceNode$State;
import com.htc.videoengine.interfaces.IAudioAttachFormatCallback;
import com.htc.videoengine.interfaces.IAudioPullCallback;
import com.htc.videoengine.interfaces.OnSourcePreparedListener;
import com.htc.videoengine.interfaces.OnSourceSeekCompleteListener;
import com.htc.videoengine.interfaces.ISuspendableNode;
import com.htc.videoengine.interfaces.OnNodeResumedListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Lifecycle as driven by the shown code: init moves Idle to Initialized, prepare to Preparing, the
 * prepare callback to Prepared, seekTo to Seeking and back to Prepared on completion. suspend
 * drops to Idle, which makes pull throw until resume sets Prepared again.
 */
public class AudioSource extends Node implements IAudioSourceNode, ISuspendableNode {
    /**
     * Buffers shared by every AudioSource instance, reached only under its own monitor; release
     * returns an instance's buffers here so later instances can reuse them.
     */
    private static final LinkedList<ByteBuffer> mBufferGlobePool = new LinkedList<ByteBuffer>();
    /**
     * Number of live instances, incremented in the constructor and decremented in finalize; the
     * shared pool is cleared when it reaches zero.
     */
    private static int mInstantCount = 0;

    /**
     * Last stage of the filter chain: turns each processed block into an entry of mBufferList and
     * adds its length to mBufferSize, which pull compares against the requested size.
     */
    private final class Adapter implements IAudioFilter {

        @Override
        public boolean process(int pinIndex, long pts, byte[] sampleBuffer, int bufferOffset, int bufferSize) {
            synchronized (mLock) {
                // Without resampling the adapter is called directly from pull with the data
                // already held in mCurrentBuffer, so that buffer itself is queued and the array
                // arguments are not copied.
                if (mFirstFilter == mAdapter) {
                    mBufferList.add(mCurrentBuffer);
                    mCurrentBuffer = null;
                    AudioSource.this.mBufferSize += bufferSize;
                } else {
                    // With a resampler in front, the arguments hold resampled output, so the
                    // decoded input buffer goes back to the instance pool and the output is copied
                    // into a fresh pooled buffer, rewound to position 0 for reading.
                    enqueueBuffer(mCurrentBuffer);
                    mCurrentBuffer = null;

                    ByteBuffer bufferData = dequeueBuffer(bufferSize);
                    bufferData.put(sampleBuffer, bufferOffset, bufferSize);
                    bufferData.position(0);
                    mBufferList.add(bufferData);

                    AudioSource.this.mBufferSize += bufferSize;
                }
                return true;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // When the last instance is collected no one can take from the shared pool any more, so
        // its buffers are dropped to free the memory.
        synchronized (mBufferGlobePool) {
            mInstantCount--;
            if (mInstantCount == 0) {
                mBufferGlobePool.clear();
            }
        }
        super.finalize();
    }

    private static void enqueueGlobeBuffer(ByteBuffer byteBuffer) {
        synchronized (mBufferGlobePool) {
            final LinkedList<ByteBuffer> bufferPool = mBufferGlobePool;
            bufferPool.add(byteBuffer);
        }
    }

    /**
     * First-fit search: the first pooled buffer with enough capacity is removed, rewound and
     * limited to requestSize; e.g. asking for 2048 bytes with pool capacities 1024 and 4096
     * returns the 4096 buffer with limit 2048.
     */
    private static ByteBuffer dequeueGlobeBuffer(int requestSize) {
        synchronized (mBufferGlobePool) {
            final LinkedList<ByteBuffer> bufferPool = mBufferGlobePool;
            final Iterator<ByteBuffer> iterator = bufferPool.iterator();

            while (iterator.hasNext()) {
                ByteBuffer byteBuffer = iterator.next();
                if (byteBuffer.capacity() >= requestSize) {
                    iterator.remove();
                    byteBuffer.position(0);
                    byteBuffer.limit(requestSize);
                    return byteBuffer;
                }
            }
        }
        // No pooled buffer was large enough, so a new one of exactly requestSize is allocated
        // outside the pool lock; the catch retries the same allocation once.
        try {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(requestSize);
            byteBuffer.limit(requestSize);
            return byteBuffer;
        } catch (Exception e) {
            e.printStackTrace();
            return ByteBuffer.allocate(requestSize);
        }
    }

    /**
     * Returns a buffer to this instance's pool; its position and limit are reset only when it is
     * taken again.
     */
    final void enqueueBuffer(ByteBuffer byteBuffer) {
        synchronized (mBufferPool) {
            mBufferPool.add(byteBuffer);
        }
    }

    /**
     * Same first-fit search as the shared pool, but over this instance's buffers; on a miss it
     * falls back to the shared pool and then to a new allocation.
     */
    final ByteBuffer dequeueBuffer(int requestSize) {
        synchronized (mBufferPool) {
            final Iterator<ByteBuffer> iterator = mBufferPool.iterator();

            while (iterator.hasNext()) {
                ByteBuffer byteBuffer = iterator.next();
                if (byteBuffer.capacity() >= requestSize) {
                    iterator.remove();
                    byteBuffer.position(0);
                    byteBuffer.limit(requestSize);
                    return byteBuffer;
                }
            }
        }
        try {
            // Asks for at least one frame, so a buffer created for a small request can later serve
            // any request up to a frame; the limit is then cut back to requestSize.
            final ByteBuffer byteBuffer = dequeueGlobeBuffer(Math.max(mFormat.getFrameSize(), requestSize));
            byteBuffer.limit(requestSize);
            return byteBuffer;
        } catch (Exception e) {
            e.printStackTrace();
            return ByteBuffer.allocate(requestSize);
        }
    }

    /**
     * Counts this instance so that finalize knows when the shared pool can be cleared.
     */
    public AudioSource() {
        synchronized (mBufferGlobePool) {
            mInstantCount++;
        }
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.Audio;
    }

    @Override
    public NodeType getNodeType() {
        return NodeType.Source;
    }

    @Override
    public boolean isSuspendable() {
        return true;
    }

    @Override
    public boolean isCriticalResource() {
        return false;
    }

    public void setPath(String path) {
        synchronized (mLock) {
            mPath = path;
        }
    }

    public void setBegin(long begin) {
        synchronized (mLock) {
            this.mBegin = begin;
        }
    }

    public void setDuration(long duration) {
        synchronized (mLock) {
            this.mDuration = duration;
        }
    }

    @Override
    public void init() {
        synchronized (mLock) {
            mMediaSource = MediaSource.create(mPath, 1, 0, null);

            assert (mMediaSource != null);

            mMediaSource.setPerpareListener(new com.htc.media.interfaces.PrepareListener() {
                @Override
                public void onPrepared(long begin) {
                    synchronized (mLock) {
                        if (mMediaSource != null) {
                            try {
                                MediaFormat audioFormat = mMediaSource.getFormat();
                                int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                                int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                mRealDuration = mMediaSource.getDuration();

                                // A resampler is inserted only when the source's sample rate or
                                // channel count differs from the output format; otherwise
                                // mFirstFilter stays as the adapter and data is queued unchanged.
                                if (sampleRate != mFormat.getSampleRate()
                                        || channelCount != mFormat.getChannelCount()) {
                                    // Conversion is supported only toward a stereo output; any
                                    // other channel count reports a prepare error through the
                                    // catch below.
                                    if (mFormat.getChannelCount() != 2) {
                                        throw new CommonException("Output format not support", -1);
                                    }

                                    mFirstFilter = mResampler = new AuResampler(sampleRate,
                                            mFormat.getSampleRate(), channelCount);
                                    mResampler.addInputPin();
                                    mResampler.connectOuputFilter(mAdapter, 0);
                                }

                                mState = ISourceNode$State.Prepared;
                                // Records how far the position the source actually started at lies
                                // from the one requested; e.g. mBegin 1000 and mCurrent 500 with
                                // begin reported as 1480 give -20.
                                if (mRealDuration > begin) {
                                    mSeekAdjustTime = begin - (mBegin + mCurrent);
                                }
                                AudioSource.this.onPrepard();

                                if (null != mOnPreparedListener) {
                                    mOnPreparedListener.onPrepared(AudioSource.this);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (null != mOnPreparedListener) {
                                    mOnPreparedListener.onPrepareError(AudioSource.this, e);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPrepareError(Exception exception) {
                    synchronized (mLock) {
                        if (mMediaSource != null) {
                            mState = ISourceNode$State.Error;

                            if (null != mOnPreparedListener) {
                                mOnPreparedListener.onPrepareError(AudioSource.this, exception);
                            }
                        }
                    }
                }
            });

            mMediaSource.setSeekListener(new SeekListener() {
                @Override
                public void onSeekComplete(long begin) {
                    synchronized (mLock) {
                        if (mMediaSource != null) {
                            mState = ISourceNode$State.Prepared;
                            if (mRealDuration > begin) {
                                mSeekAdjustTime = begin - (mBegin + mCurrent);
                            }

                            AudioSource.this.onSeekComplete();
                            if (null != mOnSeekCompleteListener) {
                                mOnSeekCompleteListener.onSeekComplete(AudioSource.this, mCurrent);
                            }
                        }
                    }
                }

                @Override
                public void onSeekError(Exception exception) {
                    synchronized (mLock) {
                        if (mMediaSource != null) {
                            mState = ISourceNode$State.Error;

                            if (null != mOnSeekCompleteListener) {
                                mOnSeekCompleteListener.onSeekError(AudioSource.this, exception);
                            }
                        }
                    }
                }
            });

            mState = ISourceNode$State.Initialized;
        }
    }

    @Override
    public void suspend() {
        synchronized (mLock) {
            mState = ISourceNode$State.Idle;
        }
    }

    @Override
    public void resume() {
        synchronized (mLock) {
            mState = ISourceNode$State.Prepared;
            if (null != mOnResumedListener) {
                mOnResumedListener.onResumed(this);
            }
        }
    }

    @Override
    public void releaseAsync() {
        release(false);
    }

    @Override
    public void release() {
        release(true);
    }

    /**
     * Hands every buffer this node holds to the shared pool, releases the resampler and detaches
     * the media source under mLock; stopping the media source happens after the lock is released,
     * so a blocking stop does not hold mLock.
     */
    public void release(boolean wait) {
        IMediaSource mediaSource = null;

        synchronized (mLock) {
            for (ByteBuffer byteBuffer : mBufferPool) {
                enqueueGlobeBuffer(byteBuffer);
            }

            for (ByteBuffer byteBuffer : mBufferList) {
                enqueueGlobeBuffer(byteBuffer);
            }
            mBufferPool.clear();
            mBufferList.clear();
            mBufferSize = 0;

            if (mResampler != null) {
                mResampler.release();
            }

            mFirstFilter = null;
            mResampler = null;

            if (this.mMediaSource != null) {
                mediaSource = this.mMediaSource;

                this.mMediaSource.setPerpareListener(null);
                this.mMediaSource.setSeekListener(null);

                // Clearing the field makes any listener callback still in flight skip its work, as
                // each one tests mMediaSource first.
                this.mMediaSource = null;
            }

            super.release();
        }

        if (mediaSource != null) {
            mediaSource.stop(wait);
        }
    }

    /**
     * Reports the output format to the attach-format callback once preparation has succeeded.
     */
    protected void onPrepard() {

        synchronized (mLock) {
            if (null != mAttachFormatCallback) {
                mAttachFormatCallback.callback(this, mFormat);
            }
        }
    }

    protected void onSeekComplete() {

        synchronized (mLock) {
            if (mResampler != null) {
                mResampler.flush();
            }

            mBufferSize = 0;
            mBufferList.clear();
        }
    }

    @Override
    public ISourceNode$State getState() {
        return mState;
    }

    @Override
    public void prepare(long begin) {
        synchronized (mLock) {
            mPrepareBegin = SystemClock.elapsedRealtime();
            mState = ISourceNode$State.Preparing;
            mCurrent = begin;

            if (mBegin + mCurrent == 0) {
                mMediaSource.start(false);
            } else {
                mMediaSource.start(false, mBegin + mCurrent);
            }
        }
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public void seekTo(long time) {
        synchronized (mLock) {
            if (mState == ISourceNode$State.Prepared || mState == ISourceNode$State.Seeking) {
                // Times are relative to mBegin; a time past mDuration fails at once, while a time
                // past the file's real end still succeeds but seeks to the end.
                if (time > mDuration) {
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekError(this, new CommonException("Seek out of range", -1));
                    }
                } else if (mBegin + time > mRealDuration) // Past the end of the stream: seek to its end and mark EOS
                {
                    mSeekBegin = SystemClock.elapsedRealtime();
                    mSeekAdjustTime = 0;
                    mCurrent = time;
                    // With mEOS set, pull stops reading and returns whatever is buffered padded
                    // with silence, so the part past the real end plays as silence.
                    mEOS = true;
                    mState = ISourceNode$State.Seeking;

                    mMediaSource.seek(mRealDuration, 2);
                } else {
                    mSeekBegin = SystemClock.elapsedRealtime();
                    mSeekAdjustTime = 0;
                    mCurrent = time;
                    mEOS = false;
                    mState = ISourceNode$State.Seeking;

                    mMediaSource.seek(mBegin + mCurrent, 2);
                }
            }
        }
    }

    @Override
    public void setOnPreparedListener(OnSourcePreparedListener l) {
        synchronized (mLock) {
            mOnPreparedListener = l;
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSourceSeekCompleteListener l) {
        synchronized (mLock) {
            mOnSeekCompleteListener = l;
        }
    }

    @Override
    public void setOnResumedListener(OnNodeResumedListener l) {
        synchronized (mLock) {
            mOnResumedListener = l;
        }
    }

    @Override
    public void setOutputFormat(AudioFormat au) {
        synchronized (mLock) {
            mFormat = au;
        }
    }

    private final long mSeekRange = 33333L;

    @Override
    public boolean needSeek(long time) {
        if (time != mCurrent) {
            return true;
        } else {
            return false;
        }
    }

    ByteBuffer mCurrentBuffer;
    private boolean mEOS = false;

    /**
     * Reused scratch lists so prepareResult does not allocate per pull: mResult holds the buffers
     * returned, mRecycle those emptied completely.
     */
    ArrayList<ByteBuffer> mResult = new ArrayList<ByteBuffer>(5);
    ArrayList<ByteBuffer> mRecycle = new ArrayList<ByteBuffer>(5);

    /**
     * Removes exactly requestSize bytes from the front of mBufferList. E.g. queued buffers of 4096
     * and 4096 bytes with a request of 6000: the first is taken whole leaving 1904, then a
     * 1904-byte view of the second is added and its position advanced by 1904, leaving 2192 bytes
     * queued and mBufferSize reduced by 6000.
     */
    private ByteBuffer[] prepareResult(int requestSize) throws CommonException {
        synchronized (mLock) {
            int remain = requestSize;
            mResult.clear();

            final Iterator<ByteBuffer> iterator = mBufferList.iterator();

            while (remain != 0 && iterator.hasNext()) {
                ByteBuffer byteBuffer = iterator.next();
                int sizeInBuffer = byteBuffer.remaining();

                // A buffer that fits completely leaves the queue and is also marked for recycling.
                if (sizeInBuffer <= remain) {
                    iterator.remove();
                    mResult.add(byteBuffer);
                    mRecycle.add(byteBuffer);

                    mBufferSize -= sizeInBuffer;
                    remain -= sizeInBuffer;
                } else {
                    final int offset = byteBuffer.arrayOffset() + byteBuffer.position();

                    mResult.add(ByteBuffer.wrap(byteBuffer.array(), offset, remain));
                    byteBuffer.position(byteBuffer.position() + remain);
                    mBufferSize -= remain;
                    remain = 0;
                    break;
                }
            }

            // Pad the missing part with silence
            if (remain > 0) {
                ByteBuffer bufferData = dequeueBuffer(remain);

                final int offset = bufferData.arrayOffset() + bufferData.position();
                byte array[] = bufferData.array();
                java.util.Arrays.fill(array, offset, remain, (byte) 0);
                mResult.add(bufferData);
                mRecycle.add(bufferData);
            }

            // Emptied buffers go back to the pool before the caller sees them, so the returned
            // arrays are valid only until the next dequeue from this pool.
            for (ByteBuffer byteBuffer : mRecycle) {
                enqueueBuffer(byteBuffer);
            }
            mRecycle.clear();

            // The position advances by the full request even when part of it was silence padding.
            mCurrent += mFormat.convertSizeToTime(requestSize);
            return mResult.toArray(new ByteBuffer[mResult.size()]);
        }
    }

    @Override
    public void pull(int size, IAudioPullCallback audioCallback) throws CommonException {
        synchronized (mLock) {
            if (mState == ISourceNode$State.Prepared)
            {
                // Keeps reading until enough converted bytes are queued; a resampler can change
                // the byte count, so the check is against mBufferSize after filtering.
                while (size > mBufferSize) {
                    if (mEOS) {
                        audioCallback.callback(this, mCurrent, IAudioSourceNode$PullState.Ready, prepareResult(size), size);
                        return;
                    }

                    int ret = mMediaSource.read(mMediaBuffer);
                    // Return codes 0 and 1 carry data; codes not handled below repeat the loop and
                    // read again.
                    if (0 == ret || 1 == ret) {
                        mEOS = mMediaBuffer.EOS;

                        // Empty reads, such as an end-of-stream marker, are released and skipped;
                        // the EOS flag set above stops the loop on the next pass.
                        if (mMediaBuffer.size <= 0) {
                            mMediaBuffer.release(false);
                            continue;
                        }

                        // The media buffer is copied into a pooled array so it can be released to
                        // the source at once; the filter chain then queues this copy or its
                        // resampled output.
                        mCurrentBuffer = dequeueBuffer(mMediaBuffer.size);
                        mMediaBuffer.byteBuffer.position(mMediaBuffer.offset);
                        mMediaBuffer.byteBuffer.limit(mMediaBuffer.offset + mMediaBuffer.size);
                        mMediaBuffer.byteBuffer.get(mCurrentBuffer.array(), 0, mMediaBuffer.size);
                        mMediaBuffer.release(false);
                        mFirstFilter.process(0, mMediaBuffer.pts, mCurrentBuffer.array(), 0, mMediaBuffer.size);
                    } else if (7 == ret) {
                        audioCallback.callback(this, mCurrent, IAudioSourceNode$PullState.NotReady, null, size);
                        return;
                    } else if (3 == ret) {
                        Log.e("VideoEngine", "AudioSource pull (" + getName() + ", " + getID()
                                + ") frame error timecode: " + mCurrent / 1000.0f + "ms");
                        audioCallback.callback(this, mCurrent, IAudioSourceNode$PullState.Error, null, size);
                        return;
                    }
                }
                audioCallback.callback(this, mCurrent, IAudioSourceNode$PullState.Ready, prepareResult(size), size);
            } else if (mState == ISourceNode$State.Preparing || mState == ISourceNode$State.Seeking) {
                audioCallback.callback(this, -1, IAudioSourceNode$PullState.NotReady, null, size);
            } else {
                throw new CommonException("Operation state error", -1);
            }
        }
    }

    /**
     * Target format for delivered audio; it must be set before preparation completes, as it
     * decides whether a resampler is built and how sizes map to time.
     */
    AudioFormat mFormat = new AudioFormat();
    IMediaSource mMediaSource;
    private final MediaBuffer mMediaBuffer = new MediaBuffer();

    AuResampler mResampler;

    private String mPath;

    OnSourcePreparedListener mOnPreparedListener;
    OnSourceSeekCompleteListener mOnSeekCompleteListener;
    private OnNodeResumedListener mOnResumedListener;
    private IAudioAttachFormatCallback mAttachFormatCallback;

    /**
     * Guards every mutable instance field and every listener callback; the buffer pools use their
     * own monitors, so pool access from inside mLock nests in that order.
     */
    final Object mLock = new Object();

    ISourceNode$State mState = ISourceNode$State.Idle;

    /**
     * Queue of converted audio in playback order; a partly consumed buffer keeps its read
     * position.
     */
    final ArrayList<ByteBuffer> mBufferList = new ArrayList<ByteBuffer>(5);
    final private ArrayList<ByteBuffer> mBufferPool = new ArrayList<ByteBuffer>(3);

    /**
     * Total unread bytes in mBufferList, kept in step by the adapter and prepareResult.
     */
    int mBufferSize = 0;

    final Adapter mAdapter = new Adapter();
    /**
     * Entry of the filter chain used by pull: the adapter itself when no conversion is needed,
     * otherwise the resampler feeding the adapter.
     */
    IAudioFilter mFirstFilter = mAdapter;

    private long mPrepareBegin = 0;
    private long mSeekBegin = 0;

    long mCurrent = 0;
    long mBegin = 0;
    /**
     * Very large default so seekTo's range check passes until setDuration supplies a real limit.
     */
    private long mDuration = 4611686018427387903L;
    long mRealDuration = 0;
    long mSeekAdjustTime = 0; // Offset between the reported start position and the requested one
}
