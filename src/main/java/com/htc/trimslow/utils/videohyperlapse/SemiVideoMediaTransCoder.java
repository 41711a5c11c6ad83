/*
 * Re-encodes a source video to H.264 while keeping only one of every few decoded frames, giving a
 * clip with a lower frame rate. convertInTask checks disk space, format and resolution, sets up a
 * MediaEncoder and a VideoDecoder, picks a color format for both and starts them, then sleeps in a
 * loop until mVEncodeComplete is set. Meanwhile the decoder listener preprocesses each decoded
 * frame with MorphoUtil, drops frames by mSemiVideoDropRatio and feeds the kept ones to the
 * encoder. The encoder listener reports progress and marks completion once all tracks stop.
 * Failures are recorded in mError and returned; setPause, setDelay and cancel steer the running
 * decode.
 */
package com.htc.trimslow.utils.videohyperlapse;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.SystemClock;

import com.coremedia.iso.PropertyBoxParserImpl;
import com.htc.trimslow.engine.MediaCodecUtil;
import com.htc.trimslow.engine.MediaEncoder;
import com.htc.trimslow.engine.MorphoUtil;
import com.htc.trimslow.engine.VideoDecoder;
import com.htc.trimslow.engine.VideoInfoRetriever;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.BaseVideoConverter;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.CustomizationUtils;
import com.htc.trimslow.utils.DLog;
import com.htc.trimslow.utils.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SemiVideoMediaTransCoder extends BaseVideoConverter {
    private static final String TAG = SemiVideoMediaTransCoder.class.getSimpleName();

    private VideoDecoder mVideoDecoder = null;    // Decoder Instance
    private MediaEncoder mMediaEncoder = null;
    private VideoInfoRetriever mVideInfo;
    private int mVideoTrackIndex = -1;

    /**
     * Shared between convertInTask and the codec callbacks: a callback sets it before stopping the
     * codecs, and convertInTask checks it after the wait loop.
     */
    public ErrorCode mError;

    /**
     * Set to true only by onAllTrackStopped; it is the only exit condition of the wait loop in
     * convertInTask.
     */
    private boolean mVEncodeComplete = false;

    private int mFrameCount = 0;
    /**
     * Counts frames handed to the encoder; used to decide which of them are marked as key frames.
     */
    private int mKeepFrameCount = 0;

    private Context mContext;

    private boolean mPauseEncode = false;
    private long mDelayTime = 0;
    /**
     * Keep one decoded frame in this many; 2 stays in effect when the source frame rate is 0 or
     * less.
     */
    private int mSemiVideoDropRatio = 2;

    private int mVideoAlignedWidth = 0;
    private int mVideoAlignedHeight = 0;
    /**
     * Pixel difference between the aligned and source sizes, passed to MorphoUtil when padding is
     * enabled.
     */
    private int mVideoPadding = 0;
    private boolean mEnablePadding = false;
    private int mColorFormat = 0;

    public SemiVideoMediaTransCoder(Context context, Bundle internalParams) {
        super(context, internalParams);
        PropertyBoxParserImpl.setAppContext(context);
        mContext = context;
    }

    @Override
    public ErrorCode convertInTask() {
        Log.d(TAG, " MediaTransCoder::convertInTask - start");
        boolean extStorage = CommonUtils.isInExtStorage(mFilePath);
        try {
            // Counters and error are reset so a repeated run on this instance does not inherit a
            // previous frame count or error.
            mError = ErrorCode.NO_ERROR;

            mFrameCount = 0;
            mKeepFrameCount = 0;

            mVideInfo = new VideoInfoRetriever(mFilePath, mContext);
            // Width rounds up to a multiple of 128 and height to a multiple of 32. For 1920x1080,
            // 1920 is already aligned and 1080 becomes 34 * 32 = 1088, so mVideoPadding is 1920 *
            // 1088 - 1920 * 1080 = 15360.
            if ((mVideInfo.mWidth % 128) != 0) {
                mVideoAlignedWidth = ((mVideInfo.mWidth / 128) + 1) * 128;
            } else {
                mVideoAlignedWidth = mVideInfo.mWidth;
            }

            if ((mVideInfo.mHeight % 32) != 0) {
                mVideoAlignedHeight = ((mVideInfo.mHeight / 32) + 1) * 32;
            } else {
                mVideoAlignedHeight = mVideInfo.mHeight;
            }
            mVideoPadding = (mVideoAlignedWidth * mVideoAlignedHeight) - (mVideInfo.mWidth * mVideInfo.mHeight);

            if (mVideInfo.mFPS > 0) {
                mSemiVideoDropRatio = MediaCodecUtil.computeSemiVideoDropRatio(mVideInfo.mFPS);
                Log.i(TAG, "computeSemiVideoDropRatio = " + mSemiVideoDropRatio);
            }

            // Check the free size before Trim/Compression
            ErrorCode error = checkDiskSize();
            // Each check below sets mError and then throws a bare RuntimeException; the generic
            // catch keeps that code rather than replacing it with UNKNOWN_ERROR.
            if (error != ErrorCode.NO_ERROR) {
                mError = error;
                throw new RuntimeException();
            }

            if (!mVideInfo.mHasVideo ||
                    (mVideInfo.mWidth == 0) ||
                    (mVideInfo.mHeight == 0) ||
                    (mVideInfo.mDuration == 0)) {
                mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
                throw new RuntimeException();
            }
            // A side above 1920 is rejected, so portrait 1080x1920 still passes.
            if ((mVideInfo.mWidth > 1920) || (mVideInfo.mHeight > 1920)) {
                mError = ErrorCode.INVALID_VIDEO_RESOLUTION;
                throw new RuntimeException();
            }

            // Setup video encoder
            mMediaEncoder = new MediaEncoder(mDstPath, mVideInfo.mRotation, 1);
            MediaFormat outputFormat = MediaFormat.createVideoFormat("video/avc", mVideInfo.mWidth, mVideInfo.mHeight);
            // The output frame rate matches the kept frames: 60 fps with a drop ratio of 2 gives
            // 30.
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mVideInfo.mFPS / mSemiVideoDropRatio);
            outputFormat.setInteger(MediaFormat.KEY_WIDTH, mVideInfo.mWidth);
            outputFormat.setInteger(MediaFormat.KEY_HEIGHT, mVideInfo.mHeight);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, MediaCodecUtil.getSemiBitrateByResolution(mVideInfo.mWidth, mVideInfo.mHeight));
            outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, MediaCodecUtil.SEMIVIDEO_I_FRAME_INTERVAL);
            mVideoTrackIndex = mMediaEncoder.addTrack(outputFormat);

            mVEncodeComplete = false;

            checkIsCanceled();

            MediaEncoderEncodeCompleteListener muxerEncodeCompleteListener = new MediaEncoderEncodeCompleteListener();
            mMediaEncoder.setOnEncodedListener(muxerEncodeCompleteListener);



            boolean isAllowSoftwareDecoder = CustomizationUtils.isAllowSoftwareDecoder();
            boolean isBaseLineProfile = MediaCodecUtil.isBaselineProfileVideo(mFilePath, mContext);
            // The software decoder is chosen only when all three hold: customization allows it,
            // the source is baseline profile, and the longest side exceeds 1280.
            boolean isOver720pResolution = (Math.max(mVideInfo.mWidth, mVideInfo.mHeight) > 1280);
            DLog.i(TAG, "isAllowSW = " + isAllowSoftwareDecoder + " isBaseline = " + isBaseLineProfile
                    + " isOver720P = " + isOver720pResolution);

            if (isAllowSoftwareDecoder && isBaseLineProfile && isOver720pResolution) {
                mVideoDecoder = new VideoDecoder(mFilePath, true, mContext);
            } else {
                mVideoDecoder = new VideoDecoder(mFilePath, false, mContext);
            }

            VideoDecoderBufferDecodedListener listener = new VideoDecoderBufferDecodedListener();
            mVideoDecoder.setOnDecodedListener(listener);

            // Fails unless the encoder is hardware and, when the software decoder was not chosen,
            // the decoder is hardware too.
            if (!MediaCodecUtil.isHWCodec(mMediaEncoder.getCodecInfo(mVideoTrackIndex))
                    || (!(isAllowSoftwareDecoder && isBaseLineProfile && isOver720pResolution)
                    && !MediaCodecUtil.isHWCodec(mVideoDecoder.getCodecInfo()))) {
                mMediaEncoder.release();
                mVideoDecoder.release();
                mError = ErrorCode.HW_CODEC_NOT_AVAILABLE;
                throw new RuntimeException();
            }

            checkIsCanceled();


            // One color format serves both codecs because decoded bytes are copied straight into
            // encoder input buffers; -1 means no usable format was found.
            mColorFormat =
                MediaCodecUtil.getColorFormatForHyperlapse(mMediaEncoder.getCodecInfo(mVideoTrackIndex),
                                                           mVideoDecoder.getCodecInfo(),
                                                           mMediaEncoder.getTrackMIME(mVideoTrackIndex),
                                                           mVideoDecoder.getTrackMIME(),
                                                           mVideInfo.mWidth, mVideInfo.mHeight);
            if (mColorFormat == -1) {
                mMediaEncoder.release();
                mVideoDecoder.release();
                mError = ErrorCode.UNKNOWN_ERROR;
                throw new RuntimeException();
            }

            mEnablePadding = MorphoUtil.enablePaddingYUV(mColorFormat);
            Log.d(TAG, "Enable YUV padding:" + mEnablePadding);


            if (!mVideoDecoder.configure(mColorFormat)) {
                mMediaEncoder.release();
                mVideoDecoder.release();
                mError = ErrorCode.HW_CODEC_NOT_AVAILABLE;
                throw new RuntimeException();
            }

            // For 1080x1920 video, encode with the decoder's row stride if it is wider
            if ((mVideInfo.mWidth == 1080)&&(mVideInfo.mHeight == 1920)){
                int decodeWidth = mVideoDecoder.getRowStride();
                if (decodeWidth>mVideInfo.mWidth){
                    mMediaEncoder.changeWidth(mVideoTrackIndex,decodeWidth);
                }
            }

            //Configure Format
            if (!mMediaEncoder.configure(mColorFormat)) {
                mMediaEncoder.release();
                mVideoDecoder.release();
                mError = ErrorCode.HW_CODEC_NOT_AVAILABLE;
                throw new RuntimeException();
            }

            onProgress(1);

            checkIsCanceled();

            // The encoder is started first so it is running when the decoder listener asks it for
            // input buffers.
            mMediaEncoder.start();
            mVideoDecoder.start();

            Log.d(TAG, " MediaTransCoder::convertInTask - video decoder is started");
            Log.d(TAG, " MediaTransCoder::convertInTask - waitting for video encoding complete");
            // check for termination
            // Loop until EOF notification is received from all of the encoder
            while (true) {
                if (mVEncodeComplete) {
                    break;
                } else {
                    SystemClock.sleep(200);
                }
            }

            // An error set by a callback, or a cancel during decoding, is acted on only here,
            // after the codecs have finished.
            if (mError != ErrorCode.NO_ERROR) {
                throw new RuntimeException();
            }
            if (isCancelled()) {
                throw new RuntimeException();
            }
            Log.d(TAG, " MediaTransCoder::convertInTask - loop end");

            onProgress(100);
            // The source bitrate and the drop ratio used are passed back through mBundle.
            mBundle.putInt("KEY_SOURCE_BITRATE", mVideInfo.mBitrate);
            mBundle.putInt("KEY_FRAME_DROP_RATIO", mSemiVideoDropRatio);
            mError = ErrorCode.NO_ERROR;
        } catch (FileNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.SOURCE_VIDEO_BROKEN;
            mError.setErrorMsg(e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.IO_EXCEPTION;
            mError.setErrorMsg(e.getMessage());
            Log.i(TAG, "check storage status in IOException:" + checkStorage(extStorage, mFilePath));
        } catch (Exception e) {
            Log.w(TAG, "End in Exception: " + e.getMessage(), e);
            if (mError == ErrorCode.NO_ERROR && !isCancelled()) {
                mError = ErrorCode.UNKNOWN_ERROR;
            }
        }
        return mError;
    }

    class VideoDecoderBufferDecodedListener implements VideoDecoder.OnDecodedListener {
        @Override
        public void onEndOfStream() {
            Log.i(TAG, " Video Decoder onEndOfStream");
        }

        @Override
        public void onBufferDecoded(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {

            if (!isCancelled()) {

                // The Morpho engine is started on the first decoded frame, once the decoder's
                // output size is available.
                if (mFrameCount == 0) {
                    MorphoUtil.startEngine(mContext, mVideInfo.mWidth, mVideInfo.mHeight,
                            mVideoDecoder.getDecWidth(), mVideoDecoder.getDecHeight(), mColorFormat,
                            mVideInfo.mRotation);
                }

                // setPause(true) takes effect here, at the next decoded frame; a pause takes
                // precedence over a delay.
                if (mPauseEncode) {
                    mVideoDecoder.pause();
                } else if (mDelayTime > 0) {
                    mVideoDecoder.pause(mDelayTime);
                }

                // Limits the buffer to this frame's valid bytes before preprocessing.
                byteBuffer.position(bufferInfo.offset);
                byteBuffer.limit(bufferInfo.offset + bufferInfo.size);

                if (mEnablePadding) {
                    MorphoUtil.preprocessBuffer(byteBuffer, mVideoPadding);
                } else {
                    MorphoUtil.preprocessBuffer(byteBuffer, 0);
                }

                // Keep one frame out of every mSemiVideoDropRatio decoded frames (all frames if the ratio is below 2)
                mFrameCount++;
                // Keeps frames whose 1-based count leaves remainder 1, so a ratio of 3 keeps
                // frames 1, 4, 7. A ratio of 1 needs the explicit check, because the remainder
                // would always be 0 and no frame would pass.
                if (mSemiVideoDropRatio < 2 || (((mFrameCount % mSemiVideoDropRatio) == 1))) {

                    int encodeInputBufferIndex = mMediaEncoder.getAvailableBufferIndex(mVideoTrackIndex);
                    int timeout = 0;
                    // Retries every 50 ms for up to 5000 ms (100 tries); if no input buffer frees
                    // up, this frame is logged and dropped, not queued later.
                    while (encodeInputBufferIndex < 0 && (timeout < 5000)) {
                        DLog.w(TAG, "encoder dequeueInputBuffer retry ...");
                        try {
                            Thread.sleep(50);
                            timeout += 50;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        encodeInputBufferIndex = mMediaEncoder.getAvailableBufferIndex(mVideoTrackIndex);
                    }

                    if (encodeInputBufferIndex < 0) {
                        DLog.e(TAG, "encoder dequeueInputBuffer fail !!!");
                    } else {
                        ByteBuffer encodeBuffer = mMediaEncoder.getInputBuffers(mVideoTrackIndex)[encodeInputBufferIndex];

                        // When the decoded buffer is larger than the encoder input, the size is
                        // set to the encoder capacity minus the offset. Position and limit are
                        // then set again for that size.
                        if (byteBuffer.capacity() > encodeBuffer.capacity()) {
                            bufferInfo.size = encodeBuffer.capacity() - bufferInfo.offset;
                        }
                        byteBuffer.position(bufferInfo.offset);
                        byteBuffer.limit(bufferInfo.offset + bufferInfo.size);

                        encodeBuffer.clear();
                        encodeBuffer.position(0);
                        encodeBuffer.put(byteBuffer);
                        mKeepFrameCount++;
                        // Every fourth kept frame, starting with the first (1, 5, 9, ...), is
                        // requested as a key frame.
                        boolean isKeyFrame = (mKeepFrameCount % 4) == 1;
                        try {
                            mMediaEncoder.encodeSampleData(mVideoTrackIndex, encodeInputBufferIndex, bufferInfo, isKeyFrame);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        }

        @Override
        public void onTrackStopped() {
            // The end of decoding releases the decoder and stops the single encoder track;
            // convertInTask keeps waiting until onAllTrackStopped sets the flag.
            mVideoDecoder.release();
            mMediaEncoder.Stop(mVideoTrackIndex);
        }

        @Override
        public void onDecodeResumed(boolean success) {
            // A failed resume releases the decoder and stops the encoder track, as at end of
            // stream, leaving HW_DECODER_RESUME_FAIL for convertInTask to return.
            if (!success) {
                mError = ErrorCode.HW_DECODER_RESUME_FAIL;
                mVideoDecoder.release();
                mMediaEncoder.Stop(mVideoTrackIndex);
            }
        }

        @Override
        public void onDecodePaused() {
            onPaused();
        }

        @Override
        public void onDecodeException(Exception e, boolean critical) {
            // Only a critical IllegalStateException maps to FILE_FORMAT_NOT_SUPPORT, and anything
            // else becomes UNKNOWN_ERROR. Both cases stop the codecs so the wait loop can end.
            if (critical && e instanceof IllegalStateException) {
                mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
            } else {
                mError = ErrorCode.UNKNOWN_ERROR;
            }
            mVideoDecoder.release();
            mMediaEncoder.Stop(mVideoTrackIndex);
        }
    }

    /**
     * Estimates the output size from the duration and the target bitrate, plus a fixed reserve.
     * With a 60000 ms clip at 8,000,000 bits/s, 60 * 1,000,000 = 60,000,000 bytes are needed, plus
     * 26,214,400 reserved. The duration is truncated to whole seconds, so a clip under one second
     * needs only the reserve.
     */
    ErrorCode checkDiskSize() {
        long durationInSecond = mVideInfo.mDuration / 1000;
        long videobitrate = MediaCodecUtil.getSemiBitrateByResolution(mVideInfo.mWidth, mVideInfo.mHeight);
        // Reserve 25MB in addition to the estimated video size
        long reservedSpace = 25 * 1024 * 1024;
        long videobyte = durationInSecond * (videobitrate / 8);
        long needSpace = videobyte + reservedSpace;

        boolean checkOK = CommonUtils.checkFreeSpace(mFilePath, needSpace);
        if (!checkOK) {
            return ErrorCode.INSUFFICIENT_DISK_FREESPACE;
        } else {
            return ErrorCode.NO_ERROR;
        }
    }

    /**
     * Invoke cancel to stop encode
     */
    @Override
    public void cancel() {
        if (mVideoDecoder != null) {
            mVideoDecoder.cancel();
        }
        // Clearing pause and delay stops the decoder listener from pausing the decoder again while
        // it winds down.
        mPauseEncode = false;
        mDelayTime = 0;
        super.cancel();
    }

    /**
     * A pause is only recorded here and takes effect at the next decoded frame; unpausing resumes
     * the decoder at once.
     */
    public void setPause(boolean pause) {
        Log.i(TAG, "set pause value: " + pause);
        mPauseEncode = pause;
        if (!mPauseEncode) {
            if (mVideoDecoder != null) {
                mVideoDecoder.resume();
            }
        }
    }

    /**
     * A positive value is passed to the decoder's pause call on every decoded frame; 0 turns this
     * off.
     */
    public void setDelay(long delayTime) {
        Log.i(TAG, "set delay value: " + delayTime);
        mDelayTime = delayTime;
    }

    /**
     * Releases whichever codecs exist and sets them to null, then throws so that convertInTask
     * ends in its generic catch.
     */
    private void checkIsCanceled() {
        if (isCancelled()) {
            if (null != mMediaEncoder) {
                mMediaEncoder.release();
                mMediaEncoder = null;
            }
            if (null != mVideoDecoder) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
            Log.i(TAG, "isCancelled!");
            throw new RuntimeException();
        }
    }

    class MediaEncoderEncodeCompleteListener implements MediaEncoder.OnEncodedListener {
        @Override
        public void onEndOfStream(int index) {
            Log.d(TAG, " Media Encoder onEndOfStream:" + index);
        }

        @Override
        public void onAllTrackStopped() {
            Log.d(TAG, " Media Encoder onAllTrackStopped");
            // The encoder is released before the flag is set, so convertInTask leaves its loop
            // only after the encoder is freed.
            mMediaEncoder.release();
            mVEncodeComplete = true;
        }

        @Override
        public void onBufferEncoded(int track, long presentationTimeUs) {
            Log.d(TAG, " Media Encoder onBufferEncoded:" + track);
            // presentationTimeUs / 10 / duration in ms gives a percent, which is mapped from
            // 0..100 onto 1..100. Halfway through a 10000 ms clip, 5,000,000 / 10 / 10000 = 50,
            // and 50 * 99 / 100 + 1 = 50.
            int percent = (int) ((presentationTimeUs / 10) / mVideInfo.mDuration);
            onProgress((percent * 99 / 100) + 1);
        }

    }
}
