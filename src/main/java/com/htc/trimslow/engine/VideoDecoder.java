/*
 * Reads the first video track of a file with MediaExtractor and decodes it with MediaCodec on a
 * background thread, handing each decoded buffer to a listener. The constructor opens the source
 * and creates the codec. configure sets the color format and reads the row stride, seekTo
 * positions the extractor, and start launches the thread that runs doDecode; configure has to come
 * before start because doDecode starts the codec. pause, resume and cancel talk to that loop
 * through mLock, mPause, mPauseDuration and mCancelFlag, which the loop checks once per iteration.
 * An indefinite pause releases the codec, and resume recreates it.
 */
package com.htc.trimslow.engine;

import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.DLog;
import com.htc.trimslow.utils.FileUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {
    public static final String VIDEO_PREFIX_MIME = "video/";

    private static final String TAG = "[Engine]" + VideoDecoder.class.getSimpleName();

    /**
     * Wait limit in microseconds (10 ms) for each dequeue call, so one iteration blocks at most
     * about 20 ms before the pause and cancel flags are checked again.
     */
    private static final int TIMEOUT_USEC = 10000;

    private MediaExtractor mExtractor = null;
    private MediaCodec     mDecoder   = null;

    private MediaFormat mTrackFormat      = null;
    private Thread      mDecodeThread     = null;
    /**
     * Monitor guarding mPause and mPauseDuration; the decode thread waits on it while paused, and
     * resume notifies it.
     */
    private final Object mLock            = new Object();
    private boolean     mPause            = false;
    /**
     * Pause length in milliseconds: 0 means stay paused until resume, any other value is a timed
     * wait after which decoding simply continues.
     */
    private long        mPauseDuration    = 0;

    private String  mTrackMime   = null;
    private boolean mEnableSW    = false;
    /**
     * Read at the top of each loop iteration; once set, the loop exits and stops the codec.
     */
    private boolean mCancelFlag  = false;
    /**
     * Bytes per row of output buffers as reported after configure; stays 0 until configure
     * succeeds.
     */
    private int     mRowStride   = 0;

    private int     mDecWidth    = 0;
    private int     mDecHeight   = 0;
    /**
     * Set after the first real output buffer even when no Image was available, so the size lookup
     * is tried only once.
     */
    private boolean mDecDimensionRetrieved = false;

    private OnDecodedListener mOnDecodedListener = null;

    /**
     * Every callback is invoked from doDecode, so on the decode thread when decoding was started
     * through start.
     */
    public interface OnDecodedListener {
        public void onEndOfStream();
        public void onTrackStopped();
        public void onDecodePaused();
        public void onDecodeResumed(boolean hwCodec);
        public void onDecodeException(Exception e, boolean enableSW);
        public void onBufferDecoded(ByteBuffer frameData, MediaCodec.BufferInfo bufferInfo);
    }

    /**
     * Opens the source and selects the first track whose MIME starts with "video/"; if no track
     * matches, mTrackFormat and mTrackMime stay null.
     */
    public VideoDecoder(String path, boolean enableSW, Context context) throws IOException {
        mExtractor = new MediaExtractor();
        try {
            // Paths in external storage, or any path on API 26 and lower, go straight to the
            // extractor; otherwise the path is resolved to a document URI and opened read-write
            // through the content resolver.
            if(CommonUtils.isInExtStorage(path) || Build.VERSION.SDK_INT <= 26) {
                mExtractor.setDataSource(path);
            } else {
                Uri uri = FileUtils.getDocumentFileByPath(path).getUri();
                ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "rw");
                mExtractor.setDataSource(fd.getFileDescriptor());
            }
        } catch (IOException e) {
            // A source that cannot be opened has no track to decode; the caller reports it.
            throw e;
        }
        DLog.i(TAG, "MediaExtractor create!");
        int numTracks = mExtractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(VIDEO_PREFIX_MIME)) {
                // The loop breaks here, so any later video track and every non-video track stay
                // unselected and readSampleData never returns their samples.
                mExtractor.selectTrack(i);
                mTrackFormat = format;
                mTrackMime = mime;
                break;
            }
        }
        // Kept so the codec recreated after an indefinite pause is chosen with the same software
        // setting.
        mEnableSW = enableSW;
        mDecoder = MediaCodecUtil.createDecoderByType(mTrackMime, enableSW);
        DLog.i(TAG, "MediaCodec(Decoder) create!");
    }

    public void setOnDecodedListener(OnDecodedListener listener) {
        mOnDecodedListener = listener;
    }

    /**
     * Each object is nulled after release, so a second call does nothing; doDecode uses both
     * without null checks, so this belongs after the decode thread has finished.
     */
    public void release() {
        if (null != mDecoder) {
            mDecoder.release();
            mDecoder = null;
            DLog.i(TAG, "MediaCodec(Decoder) release!");
        }
        if (null != mExtractor) {
            mExtractor.release();
            mExtractor = null;
            DLog.i(TAG, "MediaExtractor release!");
        }
    }

    public String getTrackMIME() {
        return mTrackMime;
    }

    public MediaCodecInfo getCodecInfo() {
        return (null != mDecoder)
            ? mDecoder.getCodecInfo()
            : null;
    }

    /**
     * Configures the codec for ByteBuffer output (no surface, no crypto, flags 0) with the
     * requested color format and reads KEY_STRIDE from the resulting output format. Returns false
     * only on CodecException; any other exception reaches the caller.
     */
    public boolean configure(int colorFormat) {
        boolean result = false;
        try {
            // The color format is written into mTrackFormat itself, so a codec recreated after an
            // indefinite pause is configured with it too.
            mTrackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            DLog.d(TAG, "configure format = " + mTrackFormat);
            mDecoder.configure(mTrackFormat, null, null, 0);

            DLog.d(TAG, "mDecoder.getOutputFormat() = " + mDecoder.getOutputFormat());
            mRowStride = mDecoder.getOutputFormat().getInteger(MediaFormat.KEY_STRIDE);
            DLog.d(TAG, "mRowStride = " + mRowStride);
            result = true;
        } catch (MediaCodec.CodecException ce) {
            DLog.e(TAG, "configure CodecException!");
        }
        return result;
    }

    public int getRowStride() {
        return mRowStride;
    }

    /**
     * Returns the timestamp of the sync sample actually reached, which can differ from usec; with
     * sync frames at 4,000,000 and 6,000,000 µs, a request for 4,800,000 lands on and returns
     * 4,000,000.
     */
    public long seekTo(long usec) {
        mExtractor.seekTo(usec, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        return mExtractor.getSampleTime();
    }

    /**
     * Each call creates a new thread; mDecodeThread holds only the latest, and that is the one
     * isDecodeThreadAlive, pause and resume check.
     */
    public void start() {
        mDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doDecode();
            }
        });
        mDecodeThread.start();
    }

    /**
     * A paused loop is woken first; it then runs the rest of its iteration and exits at the next
     * check of mCancelFlag.
     */
    public void cancel() {
        if (isDecodeThreadAlive()) {
            resume();
        }
        mCancelFlag = true;
    }

    /**
     * Each iteration first serves a pending pause, then feeds at most one input sample and takes
     * at most one output buffer. The loop ends on end of stream or cancel (both followed by
     * onTrackStopped), on a dequeueOutputBuffer exception, or when a resumed codec is rejected;
     * the last two return without onTrackStopped.
     */
    final void doDecode() {
        mDecoder.start();
        DLog.i(TAG, "MediaCodec(Decoder) start!");

        // Uses the buffer arrays indexed by dequeueInputBuffer results; they are fetched again
        // whenever the codec is recreated.
        ByteBuffer[]        inputBuffers = mDecoder.getInputBuffers();
        mDecoder.getOutputBuffers();
        boolean             isInputEnded = false;
        // Holds -1 until the first sample is queued.
        long                lastInputSampleTime = -1;

        while (!mCancelFlag) {
            synchronized(mLock) {
                if (mPause) {
                    try {
                        if (0 != mPauseDuration) {
                            // Timed pause: the codec is kept, and the wait releases mLock, so
                            // resume can end it early with notifyAll.
                            mLock.wait(mPauseDuration);
                        } else {
                            // Indefinite pause: free the codec until resumed
                            if (null != mDecoder) {
                                mDecoder.stop();
                                DLog.i(TAG, "[Pause]MediaCodec(Decoder) stop!");
                                mDecoder.release();
                                mDecoder = null;
                                DLog.i(TAG, "[Pause]MediaCodec(Decoder) release!");
                            }

                            if (null != mOnDecodedListener) {
                                mOnDecodedListener.onDecodePaused();
                            }

                            // Waits with no timeout; only a notify from resume or an interrupt
                            // ends it.
                            mLock.wait();

                            mDecoder = MediaCodecUtil.createDecoderByType(mTrackMime, mEnableSW);
                            DLog.i(TAG, "[Resume]MediaCodec(Decoder) create!");
                            // The recreated codec is kept only when software codecs are allowed or
                            // it is a hardware codec; otherwise the listener gets false and the
                            // thread returns.
                            if (mEnableSW || MediaCodecUtil.isHWCodec(mDecoder.getCodecInfo())) {
                                mDecoder.configure(mTrackFormat, null, null, 0);
                                mDecoder.start();
                                DLog.i(TAG, "[Resume]MediaCodec(Decoder) start!");
                                inputBuffers = mDecoder.getInputBuffers();
                                mDecoder.getOutputBuffers();

                                if (null != mOnDecodedListener) {
                                    mOnDecodedListener.onDecodeResumed(true);
                                }
                            } else {
                                if (null != mOnDecodedListener) {
                                    mOnDecodedListener.onDecodeResumed(false);
                                }
                                return;
                            }
                        }
                    } catch (InterruptedException e) {
                        DLog.d(TAG, "Interrupted in pause state");
                        e.printStackTrace();
                    } finally {
                        // Runs after a timeout, a notify or an interrupt alike, so each pause
                        // request is served once.
                        mPause = false;
                        mPauseDuration = 0;
                    }
                }
            }

            if (!isInputEnded) {
                // A negative index means no free input buffer within the timeout, and this
                // iteration only tries the output side.
                int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inputBufIndex];
                    int sampleSize = mExtractor.readSampleData(buffer, 0);
                    DLog.d(TAG, "readSampleData TrackIndex = " + mExtractor.getSampleTrackIndex()
                     + ", SampleTime = " + mExtractor.getSampleTime()
                     + ", sampleSize = " + sampleSize);
                    // A negative size means the track has no more samples; an empty END_OF_STREAM
                    // buffer is queued once, and no more input is tried after it.
                    if (sampleSize < 0) {
                        mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        DLog.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        isInputEnded = true;
                    } else {
                        // Remembers the latest timestamp queued so far so the matching output
                        // frame can be flagged as end of stream below.
                        lastInputSampleTime = Math.max(lastInputSampleTime, mExtractor.getSampleTime());
                        mDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize,
                            mExtractor.getSampleTime(), 0);
                        // Advancing only after queueing keeps getSampleTime above tied to the
                        // sample just read.
                        mExtractor.advance();
                    }
                }
            }

            // A fresh BufferInfo each iteration keeps flags at 0 for the INFO_* codes, so the
            // end-of-stream check below sees only this iteration's output.
            MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
            int outputBufIndex;
            try {
                outputBufIndex = mDecoder.dequeueOutputBuffer(outputBufferInfo, TIMEOUT_USEC);
            } catch (Exception exception) {
                DLog.e(TAG, "exception = " + exception.toString()
                    + " message = " + exception.getMessage());
                exception.printStackTrace();
                // Reports the failure together with mEnableSW and returns without onEndOfStream or
                // onTrackStopped.
                mDecoder.stop();
                if (null != mOnDecodedListener) {
                    mOnDecodedListener.onDecodeException(exception, mEnableSW);
                }
                return;
            }

            switch (outputBufIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    DLog.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED, New format = "
                        + mDecoder.getOutputFormat());
                    break;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    DLog.w(TAG, "INFO_TRY_AGAIN_LATER, dequeueOutputBuffer time out!");
                    break;

                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    DLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    mDecoder.getOutputBuffers();
                    break;

                default:
                    if (!mDecDimensionRetrieved) {
                        Image img = mDecoder.getOutputImage(outputBufIndex);
                        if (img != null) {
                            mDecWidth = img.getWidth();
                            mDecHeight = img.getHeight();
                            DLog.d(TAG, " decWidth = " + mDecWidth + " decHeight = " + mDecHeight);
                        }
                        mDecDimensionRetrieved = true;
                    }
                    ByteBuffer outputBuffer = mDecoder.getOutputBuffer(outputBufIndex);

                    DLog.d(TAG, "outputBufferInfo flags = " + outputBufferInfo.flags
                        + ", offset = " + outputBufferInfo.offset
                        + ", size = " + outputBufferInfo.size
                        + ", presentationTimeUs = " + outputBufferInfo.presentationTimeUs);

                    // Treat the frame with the latest queued timestamp as end of stream
                    if (isInputEnded && (outputBufferInfo.presentationTimeUs == lastInputSampleTime)) {
                        // Example: if the last queued sample had time 9,966,666 µs, the output
                        // frame with that presentationTimeUs gets the flag here even when the
                        // codec has not set it, and the loop ends after delivering it.
                        outputBufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }

                    if (null != mOnDecodedListener) {
                        mOnDecodedListener.onBufferDecoded(outputBuffer, outputBufferInfo);
                    }
                    // The buffer goes back to the codec right after the callback, so a listener
                    // must copy any data it keeps.
                    mDecoder.releaseOutputBuffer(outputBufIndex, false);
                    break;
            }

            // Covers both the codec's own flag and the one set above; the listener is told before
            // the loop breaks.
            if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                DLog.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                if (null != mOnDecodedListener) {
                    mOnDecodedListener.onEndOfStream();
                }
                break;
            }
        }
        // Reached only after cancel or end of stream.
        mDecoder.stop();
        DLog.i(TAG, "MediaCodec(Decoder) stop!");
        if (null != mOnDecodedListener) {
            mOnDecodedListener.onTrackStopped();
        }
    }

    public void pause() {
        // A duration of 0 means the codec is released until resume.
        pause(0);
    }

    /**
     * Takes effect only while the decode thread is alive, and only at the start of the loop's next
     * iteration, so one more input and output step may still run.
     */
    public void pause(long millisec) {
        if (isDecodeThreadAlive()) {
            synchronized (mLock) {
                mPauseDuration = millisec;
                mPause = true;
            }
        }
    }

    public void resume() {
        if (isDecodeThreadAlive()) {
            synchronized (mLock) {
                // Clearing mPause also drops a pause request the loop has not yet picked up.
                if (mPause) {
                    mPause = false;
                    mLock.notifyAll();
                }
            }
        }
    }

    public boolean isDecodeThreadAlive() {
        return ((null != mDecodeThread) && mDecodeThread.isAlive());
    }

    /**
     * 0 until the first output buffer with an Image has been decoded.
     */
    public int getDecWidth() {
        return mDecWidth;
    }

    public int getDecHeight() {
        return mDecHeight;
    }
}
