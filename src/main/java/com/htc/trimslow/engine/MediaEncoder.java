/*
 * Encodes raw frames per track with one MediaCodec encoder each, and writes the compressed output
 * into a single MP4 through a shared MediaMuxer. Callers add every track, then call configure and
 * start. They then repeatedly take an input buffer index, fill it and pass it to encodeSampleData,
 * which queues the buffer and drains output into the muxer. The muxer can only start once every
 * encoder has reported its output format, so encoder threads block on a shared lock until the last
 * expected track reports. Each track is stopped on its own, and once every added track is stopped
 * the muxer is stopped and the listener is told.
 */
package com.htc.trimslow.engine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;

import com.htc.trimslow.utils.DLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaEncoder {
    private static final String TAG = "[Engine]" + MediaEncoder.class.getSimpleName();

    /**
     * Dequeue timeout in microseconds (10 ms), used for both input and output buffers.
     */
    private static final int TIMEOUT_USEC = 10000;
    /**
     * How long, in milliseconds, an encoder thread waits for the other tracks to report their
     * formats before it carries on.
     */
    private static final int WAIT_TRACK_TIMEOUT_MS = 15000;

    public interface OnEncodedListener {
        void onBufferEncoded(int trackID, long presentationTimeUs);
        void onEndOfStream(int trackID);
        void onAllTrackStopped();
    }
    private int mMaxTrackCount = 1;
    private int mCurrentTrackCount = 0;
    private MediaMuxer mMuxer;
    private MediaCodec[] mEncoders = null;
    private MediaFormat[] mTrackFormats = null;
    /**
     * Set per track by Stop and read under mLockOnReleasedFlag to decide when the muxer can be
     * stopped.
     */
    private boolean[] mOnReleasedFlags = null;
    /**
     * Maps the local track index to the index the muxer returned for that track's output format.
     */
    private int[] mMuxerTrackIndex = null;

    private boolean mMuxerStarted = false;

    private Object mWaitForAllTrackConfigure = new Object();
    private Object mLockOnReleasedFlag = new Object();

    private OnEncodedListener mOnEncodedListener;

    public void setOnEncodedListener( OnEncodedListener listener){
        mOnEncodedListener = listener;
    }

    /**
     * Sizes every per-track array to maxTrackCount and opens the MP4 muxer at filePath. Any
     * failure, including the muxer's IOException, is rethrown unchanged through sneakyThrow.
     */
    public MediaEncoder( String filePath, int orientationHint, int maxTrackCount ) throws IOException {
        // Create MediaMuxer
        try {
            mMaxTrackCount = maxTrackCount;
            mEncoders = new MediaCodec[ mMaxTrackCount ];
            mTrackFormats = new MediaFormat[ mMaxTrackCount ];
            mOnReleasedFlags = new boolean[mMaxTrackCount];
            mMuxerTrackIndex = new int[mMaxTrackCount];
            mMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            DLog.i( TAG, "MediaMuxer create!" );
            if( null != mMuxer ){
                mMuxer.setOrientationHint( orientationHint );
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Creates an encoder for the format's MIME type and returns the new track's local index: 0 for
     * the first call, 1 for the next. More calls than maxTrackCount throw
     * ArrayIndexOutOfBoundsException. The format is only stored here and is not applied until
     * configure.
     */
    public int addTrack( MediaFormat fmt ){
        try {
            // Create a MediaCodec of Encoder for transcoding decoded data into destination format.
            String mime = fmt.getString(MediaFormat.KEY_MIME);
            MediaCodec CurEncoder = MediaCodec.createEncoderByType( mime );
            DLog.i( TAG, "MediaCodec(Encoder) " + mime + " create!" );

            // keep MediaCodec and MediaFormat
            mEncoders[ mCurrentTrackCount ] = CurEncoder;
            mTrackFormats[ mCurrentTrackCount ] = fmt;
            mOnReleasedFlags[ mCurrentTrackCount ] = false;

            return mCurrentTrackCount++;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only edits the stored format, so it must be called before configure to reach the encoder.
     */
    public void changeWidth( int trackIdx, int width ) {
        if( mTrackFormats[trackIdx] != null ) {
            DLog.i(TAG,  "changeWidth trackIndex = " + trackIdx + " ,oldWidth = " + mTrackFormats[trackIdx].getInteger(MediaFormat.KEY_WIDTH) + " ,newWidth = " + width );
            mTrackFormats[trackIdx].setInteger( MediaFormat.KEY_WIDTH, width );
        }
    }

    public String getTrackMIME( int trackIdx ){
        return ( mTrackFormats[ trackIdx ] != null ? mTrackFormats[ trackIdx ].getString( MediaFormat.KEY_MIME ) : null );
    }

    public MediaCodecInfo getCodecInfo( int trackIdx ){
        return ( mEncoders[ trackIdx ] != null ? mEncoders[ trackIdx ].getCodecInfo() : null );
    }

    /**
     * Applies the same color format to every added track and configures each one as an encoder.
     * The first CodecException stops the loop and returns false, leaving earlier tracks
     * configured, while other exceptions propagate.
     */
    public boolean configure( int setColorFormat ){
        boolean isOk = true;
        try {
            for (int i=0; i<mCurrentTrackCount; i++) {
                mTrackFormats[i].setInteger(MediaFormat.KEY_COLOR_FORMAT, setColorFormat);
                DLog.d(TAG,  "configure format = " + mTrackFormats[i] );
                mEncoders[i].configure( mTrackFormats[i], null, null, MediaCodec.CONFIGURE_FLAG_ENCODE );
            }
        }catch(MediaCodec.CodecException ce){
            DLog.e( TAG, "configure CodecException!" );
            isOk = false;
        }
        return isOk;
    } // end of configure

    /**
     * Starts only the tracks added so far, in index order, and must follow a successful configure.
     */
    public void start(){
        for (int i=0; i<mCurrentTrackCount; i++) {
            mEncoders[i].start();
            DLog.i( TAG, "MediaCodec(Encoder) start!" );
        }
    } // end of start

    public void release(){
        // Walks all maxTrackCount slots, not just added ones, and clears each reference, so a
        // second call finds nothing left to release.
        for (int i=0; i<mMaxTrackCount; i++) {
            if( null != mEncoders[i] ) {
                mEncoders[i].release();
                mEncoders[i] = null;
                DLog.i( TAG, "Track " + i + " MediaCodec(Encoder) release!" );
            }
        }

        if( null != mMuxer ) {
            // Muxer release errors are only logged, so the reference is still cleared below.
            try {
                mMuxer.release();
            }catch( java.lang.IllegalStateException ise ){
                DLog.e( TAG, "MediaMuxer release IllegalStateException!" );
            }catch( Exception e ){
                DLog.e( TAG, "MediaMuxer release Exception!" );
            }
            mMuxer = null;
            DLog.i( TAG, "MediaMuxer release!" );
        }
    } // end of release

    /**
     * Stops this track's encoder, then marks the track stopped under the lock. Only a call that
     * finds every added track marked stops the muxer, and only if the muxer was started. With two
     * tracks, stopping track 0 does nothing more; stopping track 1 then stops the muxer and fires
     * onAllTrackStopped.
     */
    public void Stop( int trackIdx ){
        // Stop MediaCodec(Encoder)
        if( null != mEncoders[trackIdx] ) {
            mEncoders[trackIdx].stop();
            DLog.i( TAG, "Track "+trackIdx+" MediaCodec(Encoder) stop!" );
        }

        // Stop MediaMuxer
        synchronized( mLockOnReleasedFlag ) {
            mOnReleasedFlags[trackIdx] = true;

            // On all tracks incoded, so Stop MediaMuxer.
            boolean onAllTrackStop = true;
            for (int i=0; i<mCurrentTrackCount; i++) {
                if( false == mOnReleasedFlags[i] ){
                    onAllTrackStop = false;
                }
            }

            if( true == onAllTrackStop ) {
                if( null != mMuxer && mMuxerStarted ) {
                    try {
                        mMuxer.stop();
                    } catch (IllegalStateException ise) {
                        DLog.e(TAG, "MediaMuxer stop IllegalStateException!");
                    } catch (Exception e) {
                        DLog.e( TAG, "MediaMuxer stop Exception!" );
                    }
                    mMuxerStarted = false;
                    DLog.i(TAG, "MediaMuxer stop!");
                }
                if( mOnEncodedListener != null ) mOnEncodedListener.onAllTrackStopped();
            }
        }
    } // end of Stop

    public ByteBuffer[] getInputBuffers( int trackIdx ){
        return (mEncoders[trackIdx] == null) ? null : mEncoders[trackIdx].getInputBuffers();
    }
    // get an available index
    public int getAvailableBufferIndex( int trackIdx ){
        // Returns -1 when the track has no encoder. Otherwise it returns the codec's index, or a
        // negative value if no buffer frees up within TIMEOUT_USEC.
        return (mEncoders[trackIdx] == null) ? -1 : mEncoders[trackIdx].dequeueInputBuffer( TIMEOUT_USEC );
    }

    /**
     * bufferIndex must name an input buffer the caller filled. Only one output dequeue is tried
     * per call, so output can lag input by several buffers; the end-of-stream input drains them all.
     */
    public void encodeSampleData( int trackIdx, int bufferIndex, MediaCodec.BufferInfo bufferInfo, boolean sync ) throws InterruptedException {
        // A track whose encoder was released is skipped without queuing anything.
        MediaCodec encoder = mEncoders[trackIdx];
        if( null == encoder )
            return;

        // check End Of Stream
        boolean isEndOfStream = ( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0 ? true : false );

        // change index to "available buffer index of Encoder" if end of stream arrives without an input buffer
        while( true == isEndOfStream && bufferIndex < 0 ) {
            // An end-of-stream buffer with no input index waits here for one. Draining output in
            // between frees the encoder so that an input buffer can come back.
            bufferIndex = encoder.dequeueInputBuffer( TIMEOUT_USEC );
            if( bufferIndex < 0 )
                handleOutputBuffer( trackIdx, encoder );
        }

        if( sync ){
            // Asks the encoder to make the next frame a sync frame before this input is queued.
            Bundle params = new Bundle();
            params.putInt( MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0 );
            encoder.setParameters( params );
        }
        // encoding
        encoder.queueInputBuffer( bufferIndex, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags );
        // receiving the encoded data and writting to MediaMuxer, and call onBufferEncoded() if successfully written.
        boolean isOutputEnded = handleOutputBuffer( trackIdx, encoder );
        // After the end-of-stream input, drains until the encoder emits its own end-of-stream output.
        while( true == isEndOfStream && !isOutputEnded )
            isOutputEnded = handleOutputBuffer( trackIdx, encoder );
        if( true == isEndOfStream ){
            DLog.d( TAG, "onEndOfStream for track "+ trackIdx );
            if( null != mOnEncodedListener )
                mOnEncodedListener.onEndOfStream( trackIdx );
        }
    }

    /**
     * Drains at most one output buffer; a timeout only logs. Returns true for the end-of-stream
     * output.
     */
    private boolean handleOutputBuffer( int trackIdx, MediaCodec encoder ){
        // Output buffers are fetched before dequeuing so the returned index can be looked up in
        // this array.
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
        int encoderStatus = encoder.dequeueOutputBuffer( outputBufferInfo, TIMEOUT_USEC );
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            DLog.w(TAG, "INFO_TRY_AGAIN_LATER, dequeueOutputBuffer time out!");
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            DLog.d( TAG, "INFO_OUTPUT_BUFFERS_CHANGED" );
            encoderOutputBuffers = encoder.getOutputBuffers();
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            DLog.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED, New format = " + encoder.getOutputFormat());
            // Now that we have the Magic Goodies, start the muxer
            MediaFormat newFormat = encoder.getOutputFormat();
            // Muxer indices start at 0 in add order, so the track given index mMaxTrackCount-1 is
            // the last expected one and starts the muxer. With two tracks, the first to report
            // gets 0 and waits; the second gets 1, starts the muxer and wakes the first.
            int muxerTrackIndex = mMuxer.addTrack( newFormat );
            mMuxerTrackIndex[ trackIdx ] = muxerTrackIndex;
            if( muxerTrackIndex == mMaxTrackCount-1 ) {
                mMuxer.start();
                mMuxerStarted = true;
                DLog.i(TAG, "MediaMuxer start!");
            }
            // A thread whose track was not last waits up to WAIT_TRACK_TIMEOUT_MS. If that expires
            // before the muxer starts, its next data buffer throws below.
            synchronized( mWaitForAllTrackConfigure ){
                try {
                    if( !mMuxerStarted )
                        mWaitForAllTrackConfigure.wait( WAIT_TRACK_TIMEOUT_MS );
                    else
                        mWaitForAllTrackConfigure.notifyAll();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        } else {
            ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
            DLog.d( TAG, "outputBufferInfo flags = " + outputBufferInfo.flags + ", offset = " + outputBufferInfo.offset + ", size = "
                            + outputBufferInfo.size + ", presentationTimeUs = " + outputBufferInfo.presentationTimeUs);
            if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                DLog.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                // Codec config data is dropped by zeroing its size, because the muxer already got
                // it through the output format added above.
                outputBufferInfo.size = 0;
            }

            if (outputBufferInfo.size != 0) {
                if( !mMuxerStarted ) {
                    throw new RuntimeException("muxer hasn't started");
                }else {
                    // Limits the buffer to the valid byte range the muxer should copy.
                    encoderOutputBuffer.position(outputBufferInfo.offset);
                    encoderOutputBuffer.limit(outputBufferInfo.offset + outputBufferInfo.size);

                    int trackIndex = mMuxerTrackIndex[trackIdx];
                    mMuxer.writeSampleData(trackIndex, encoderOutputBuffer, outputBufferInfo);
                    if (mOnEncodedListener != null)
                        mOnEncodedListener.onBufferEncoded(trackIdx, outputBufferInfo.presentationTimeUs);
                }
            }
            // The buffer goes back to the encoder whether or not it was written, including codec
            // config and empty end-of-stream buffers.
            encoder.releaseOutputBuffer(encoderStatus, false );
            return (outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        return false;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
        // Erasure makes the cast a no-op at runtime, so a checked exception leaves without a
        // throws clause. Callers write throw sneakyThrow(t) only so the compiler sees the path
        // end.
        throw (T) t;
    }
}
