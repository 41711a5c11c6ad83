/*
 * Decodes the first audio track of a media file on a background thread and hands each decoded
 * output buffer to a listener. The constructor opens the file, selects the first track whose MIME
 * type starts with "audio/" and creates a decoder for that type. start() configures the decoder
 * and launches a thread running doDecode(), which feeds extractor samples in and drains decoded
 * buffers out until end of stream or cancel(). The extractor, decoder and cancel flag are shared
 * between the caller's thread and the decode thread, and release() frees both native objects.
 */
package com.htc.trimslow.engine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.htc.trimslow.utils.DLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecoder {

    private static final String TAG = "[Engine]" + AudioDecoder.class.getSimpleName();

    private static final String AUDIO_PREFIX_MIME = "audio/";

    /**
     * Each dequeue call waits at most 10 000 microseconds (10 ms), so one pass of the decode loop
     * blocks at most about 20 ms in the codec before the cancel flag is read again.
     */
    private static final int TIMEOUT_USEC = 10000;

    private MediaExtractor mExtractor = null;

    private MediaCodec mDecoder = null;

    private MediaFormat mTrackFormat = null;

    private Thread mDecodeThread;

    /**
     * Set by cancel() and read once per pass of the decode loop; the loop exits at the next check,
     * after which the decoder is still stopped and onTrackStopped still fires.
     */
    private boolean mCancelFlag = false;

    private OnAudioDecodedListener mOnDecodedListener = null;

    public AudioDecoder(String path) {
        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(path);
        } catch (IOException e) {
            // rethrown unchecked, the constructor declares no exceptions
            throw sneakyThrow(e);
        }
        DLog.i(TAG, "MediaExtractor create!");

        int trackCount = mExtractor.getTrackCount();
        String mime = null;
        // Only the first matching track is selected, so the extractor returns samples from that
        // track alone; if no track matches, mime and mTrackFormat stay null.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String trackMime = format.getString(MediaFormat.KEY_MIME);
            if (trackMime.startsWith(AUDIO_PREFIX_MIME)) {
                mExtractor.selectTrack(i);
                mTrackFormat = format;
                mime = trackMime;
                break;
            }
        }

        try {
            mDecoder = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            // rethrown unchecked, the constructor declares no exceptions
            throw sneakyThrow(e);
        }
        DLog.i(TAG, "MediaCodec(Decoder) create!");
    }

    public void setOnDecodedListener(OnAudioDecodedListener listener) {
        mOnDecodedListener = listener;
    }

    /**
     * Frees the decoder before the extractor and nulls each field, so a second call does nothing.
     */
    public void release() {
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
            DLog.i(TAG, "MediaCodec(Decoder) release!");
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
            DLog.i(TAG, "MediaExtractor release!");
        }
    }

    public MediaCodecInfo getCodecInfo() {
        return mDecoder != null ? mDecoder.getCodecInfo() : null;
    }

    /**
     * Configures the decoder with the selected track format, with no surface, no crypto and flags
     * 0, which means decode rather than encode; the codec itself is started inside doDecode() on
     * the new thread.
     */
    public void start() {
        mDecoder.configure(mTrackFormat, null, null, 0);
        mDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doDecode();
            }
        });
        mDecodeThread.start();
    }

    public void cancel() {
        mCancelFlag = true;
    }

    final void doDecode() {
        mDecoder.start();
        DLog.i(TAG, "MediaCodec(Decoder) start!");
        ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
        ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
        // Timestamp of the last sample queued; once input has ended, an output buffer carrying
        // this timestamp is treated as the final one, e.g. a last sample at 5 000 000 µs makes the
        // output stamped 5 000 000 end the stream even if the codec does not flag it.
        long lastInputSampleTime = -1;
        boolean isInputEOS = false;
        while (!mCancelFlag) {
            if (!isInputEOS) {
                int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                    int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                    DLog.d(TAG, "readSampleData TrackIndex = " + mExtractor.getSampleTrackIndex()
                            + ", SampleTime = " + mExtractor.getSampleTime()
                            + ", sampleSize = " + sampleSize);

                    // A negative size means the extractor has no more samples, so an empty buffer
                    // flagged END_OF_STREAM is queued and input is never fed again.
                    if (sampleSize >= 0) {
                        lastInputSampleTime = mExtractor.getSampleTime();
                        mDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize,
                                mExtractor.getSampleTime(), 0);
                        // Advancing only after queuing keeps getSampleTime() on the sample just
                        // sent, and moves the next pass to the following sample.
                        mExtractor.advance();
                    } else {
                        mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        DLog.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        isInputEOS = true;
                    }
                }
            }

            // A fresh BufferInfo has flags 0 and is only filled when a buffer index is returned,
            // so the end-of-stream check below can only fire for a real output buffer.
            MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
            int res = mDecoder.dequeueOutputBuffer(outputBufferInfo, TIMEOUT_USEC);
            switch (res) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    DLog.w(TAG, "INFO_TRY_AGAIN_LATER, dequeueOutputBuffer time out!");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                    MediaFormat mediaFormat = mDecoder.getOutputFormat();
                    DLog.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED, New format = " + mediaFormat);
                    break;
                }
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    DLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    // The buffer array is fetched again here, because later indexes refer to the
                    // codec's new array.
                    outputBuffers = mDecoder.getOutputBuffers();
                    break;
                default:
                    ByteBuffer outputBuffer = outputBuffers[res];
                    DLog.d(TAG, "outputBufferInfo flags = " + outputBufferInfo.flags
                            + ", offset = " + outputBufferInfo.offset
                            + ", size = " + outputBufferInfo.size
                            + ", presentationTimeUs = " + outputBufferInfo.presentationTimeUs);
                    if (isInputEOS &&
                            outputBufferInfo.presentationTimeUs == lastInputSampleTime) {
                        outputBufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    // The listener gets the codec's own buffer and must consume it before
                    // returning, since the buffer goes back to the codec right after; any
                    // END_OF_STREAM flag added above is already visible to it.
                    if (mOnDecodedListener != null) {
                        mOnDecodedListener.onBufferDecoded(outputBuffer, outputBufferInfo);
                    }
                    mDecoder.releaseOutputBuffer(res, false);
                    break;
            }
            if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                DLog.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                if (mOnDecodedListener != null) {
                    mOnDecodedListener.onEndOfStream();
                }
                break;
            }
        }

        // Reached both after end of stream and after cancel(), so onTrackStopped follows stop() in
        // either case.
        mDecoder.stop();
        DLog.i(TAG, "MediaCodec(Decoder) stop!");

        if (null != mOnDecodedListener) {
            mOnDecodedListener.onTrackStopped();
        }
    }

    public boolean isDecodeThreadAlive() {
        return mDecodeThread != null && mDecodeThread.isAlive();
    }

    /**
     * The cast to T is unchecked and erased, so the checked exception is thrown unchanged without
     * a throws clause; the RuntimeException return type only lets callers write "throw
     * sneakyThrow(e)", and the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * All three callbacks run on the decode thread: onBufferDecoded for each output buffer,
     * onEndOfStream once when the final buffer is seen, and onTrackStopped after the decoder
     * stops.
     */
    public interface OnAudioDecodedListener {
        void onBufferDecoded(ByteBuffer output, MediaCodec.BufferInfo outputBufferInfo);

        void onTrackStopped();

        void onEndOfStream();
    }
}
