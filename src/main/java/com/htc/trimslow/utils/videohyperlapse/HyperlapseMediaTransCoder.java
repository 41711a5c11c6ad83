/*
 * Converts one video into a sped-up clip. Frames are decoded, the kept ones are passed with the
 * file's motion data through Engine2Adapter, their timestamps are rescaled, and MediaEncoder
 * encodes the result. convertInTask checks the input, sizes and configures the codecs, starts
 * them, and then polls until the encoder reports that all tracks have stopped. Meanwhile
 * VideoDecoderBufferDecodedListener does the per-frame work on decoder callbacks, sharing the
 * frame counter, section speeds, edit times, engine and error state with it. beforeConvert must
 * supply the sectors before conversion runs, and cancel, setPause and setDelay act on a conversion
 * already in progress.
 */
package com.htc.trimslow.utils.videohyperlapse;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.SystemClock;

import com.coremedia.iso.PropertyBoxParserImpl;
import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.trimslow.engine.Engine2Adapter;
import com.htc.trimslow.engine.MediaCodecUtil;
import com.htc.trimslow.engine.MediaEncoder;
import com.htc.trimslow.engine.MorphoUtil;
import com.htc.trimslow.engine.VideoDecoder;
import com.htc.trimslow.engine.VideoInfoRetriever;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.BaseVideoConverter;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Constants;
import com.htc.trimslow.utils.DLog;
import com.htc.trimslow.utils.HtcZoeUtil;
import com.htc.trimslow.utils.HyperlapseFileUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoSectors;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class HyperlapseMediaTransCoder extends BaseVideoConverter {

    private static final String TAG = HyperlapseMediaTransCoder.class.getSimpleName();
    /**
     * Written by beforeConvert and dereferenced by extractEditingInfo, so it must be set before
     * convertInTask runs; volatile makes the write visible to the converting thread.
     */
    private volatile VideoSectors mSectors = null;
    private VideoDecoder mVideoDecoder = null;
    private MediaEncoder mMediaEncoder = null;
    /**
     * Created lazily on the first decoded frame inside the decoder listener, and finished and
     * cleared in convertInTask's finally block.
     */
    private Engine2Adapter mEngine = null;
    private Context mContext = null;
    private VideoInfoRetriever mVideInfo;
    /**
     * The value convertInTask returns; the decoder exception callback also writes it, and
     * convertInTask checks it after the wait loop.
     */
    public ErrorCode mError;

    private int mVideoTrackIndex = -1;
    /**
     * Set true only by onAllTrackStopped; convertInTask polls it every 200 ms to know when
     * encoding has finished.
     */
    private boolean mVEncodeComplete = false;

    /**
     * Counts every decoded buffer, including dropped frames and the end-of-stream buffer; a value
     * of zero triggers engine creation.
     */
    private int mFrameCount = 0;

    /**
     * Speed factors for the left, middle and right sections, used as divisors for timestamps and
     * durations, so they must not be zero; the default 2 halves every section.
     */
    private long mSpeedLeft = 2;
    private long mSpeedMiddle = 2;
    private long mSpeedRight = 2;

    /**
     * Bounds of the middle section in milliseconds; the decoder listener multiplies them by 1000
     * to compare with presentation times in microseconds.
     */
    private long mVideoEditingStartTime = 0;
    private long mVideoEditingEndTime = 0;

    private boolean mPauseEncode = false;
    /**
     * When positive, the decoder is paused for this long before each decoded frame is handled.
     */
    private long mDelayTime = 0;

    /* Video Output Parameters */
    private int mVideoOutWidth = 0;
    private int mVideoOutHeight = 0;
    /**
     * Source dimensions rounded up to multiples of 128 (width) and 32 (height).
     */
    private int mVideoAlignedWidth = 0;
    private int mVideoAlignedHeight = 0;
    /**
     * Number of extra samples in the aligned frame over the real one; passed to processEx only
     * when padding is enabled.
     */
    private int mVideoPadding = 0;
    private boolean mEnablePadding = false;   //For processEx with padding & stride

    // Scale Ratio
    private int mRatio = Constants.HYPERLAPSE_PARAM_RATIO;
    /**
     * How many original frames each frame of the semi file stands for; it scales the output frame
     * rate, the drop interval and the original frame index.
     */
    private int mSemiVideoDropRatio = 1;

    private int mColorFormat = 0;

    /**
     * Chosen in convertInTask: IMPORT_SOURCE decodes the matching original file, and the other two
     * types decode mFilePath itself.
     */
    public enum InputFileType {
        IMPORT_SOURCE,
        IMPORT_SEMI,
        RECORD_SEMI
    }
    InputFileType mInputFileType = InputFileType.IMPORT_SEMI;
    String mOriginalFilePath = null;

    public HyperlapseMediaTransCoder(Context context, Bundle data) {
        super(context, data);
        PropertyBoxParserImpl.setAppContext(context);
        mContext = context;
    }

    @Override
    public ErrorCode convertInTask() {
        Log.d(TAG, " MediaTransCoder::convertInTask - start");
        try {
            mError = ErrorCode.NO_ERROR;

            mFrameCount = 0;

            // Retrieve video info
            mVideInfo = new VideoInfoRetriever(mFilePath, mContext);

            // A marked name starts as IMPORT_SEMI and becomes IMPORT_SOURCE only if the unmarked
            // original exists and has video with the same width, height and rotation, and a
            // duration within 1000 of the semi file's. Its info then replaces mVideInfo. An
            // unmarked name is RECORD_SEMI.
            if (HyperlapseFileUtils.hasHiddenSemiVideoFileNameMark(mFilePath)) {
                mInputFileType = InputFileType.IMPORT_SEMI;
                mOriginalFilePath = HyperlapseFileUtils.removeSemiVideoFileNameMark(mFilePath);
                File originalFileFile = new File(mOriginalFilePath);
                if (originalFileFile != null && originalFileFile.exists()) {
                    VideoInfoRetriever originalVideInfo = new VideoInfoRetriever(mOriginalFilePath, mContext);
                    if (originalVideInfo.mHasVideo &&
                            originalVideInfo.mWidth == mVideInfo.mWidth &&
                            originalVideInfo.mHeight == mVideInfo.mHeight &&
                            originalVideInfo.mRotation == mVideInfo.mRotation &&
                            Math.abs(originalVideInfo.mDuration -  mVideInfo.mDuration) < 1000) {
                        mInputFileType = InputFileType.IMPORT_SOURCE;
                        mVideInfo = originalVideInfo;
                    }
                }
            } else {
                mInputFileType = InputFileType.RECORD_SEMI;
            }
            Log.i(TAG, "input file type = " + mInputFileType);

            if (mInputFileType == InputFileType.IMPORT_SOURCE) {
                // Must be set before getDstFPS runs below, because the output frame rate for
                // IMPORT_SOURCE divides by it.
                mSemiVideoDropRatio = MediaCodecUtil.computeSemiVideoDropRatio(mVideInfo.mFPS);
                Log.i(TAG, "computeSemiVideoDropRatio = " + mSemiVideoDropRatio);
            } else {
                mSemiVideoDropRatio = HtcZoeUtil.extractSemiVideoDropRatio(mFilePath);
                Log.i(TAG, "extractSemiVideoDropRatio = " + mSemiVideoDropRatio);
                // A non-positive ratio falls back to 1, which keeps the frame index mapping and
                // the drop arithmetic well defined.
                if (mSemiVideoDropRatio <= 0)
                    mSemiVideoDropRatio = 1;
            }

            // The scaled size is forced even by clearing bit 0; for example, a ratio of 75 on a
            // width of 1082 gives 811, which becomes 810.
            mVideoOutWidth = (mRatio * mVideInfo.mWidth / 100) & ~1;
            mVideoOutHeight = (mRatio * mVideInfo.mHeight / 100) & ~1;
            // Rounds up to the next multiple; for example, a width of 1080 gives 1080 % 128 = 56,
            // so (8 + 1) * 128 = 1152, while a height of 1920 is already a multiple of 32 and
            // stays 1920.
            if (mVideInfo.mWidth % 128 != 0) {
                mVideoAlignedWidth = (mVideInfo.mWidth / 128 + 1) * 128;
            } else {
                mVideoAlignedWidth = mVideInfo.mWidth;
            }
            if (mVideInfo.mHeight % 32 != 0) {
                mVideoAlignedHeight = (mVideInfo.mHeight / 32 + 1) * 32;
            } else {
                mVideoAlignedHeight = mVideInfo.mHeight;
            }
            // With the sizes above, 1152 * 1920 - 1080 * 1920 = 72 * 1920 = 138240.
            mVideoPadding = mVideoAlignedWidth * mVideoAlignedHeight - mVideInfo.mWidth * mVideInfo.mHeight;

            // Extract editing information
            ErrorCode error = extractEditingInfo();
            // extractEditingInfo as shown always returns NO_ERROR; the check only matters if it
            // ever reports a failure.
            if (error != ErrorCode.NO_ERROR) {
                mError = error;
                throw new RuntimeException();
            }

            // Check Disk freespace
            error = checkDiskSize();
            if (error != ErrorCode.NO_ERROR) {
                mError = error;
                throw new RuntimeException();
            }

            // Check video format
            if (mVideInfo.mHasVideo == false || mVideInfo.mWidth == 0 || mVideInfo.mHeight == 0
                    || mVideInfo.mWidth > 1920 || mVideInfo.mHeight > 1920 || mVideInfo.mDuration == 0) {
                mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
                throw new RuntimeException();
            }

            mMediaEncoder = new MediaEncoder(mDstPath, mVideInfo.mRotation, 1);

            // Both values depend on mInputFileType and, for the frame rate, on
            // mSemiVideoDropRatio, which is why they are computed only after those are settled.
            int fps = getDstFPS(mInputFileType);
            int bitRate = getDstBitrate(mInputFileType);
            Log.i(TAG, "dstFPS = " + fps);
            Log.i(TAG, "dstBitrate = " + bitRate);

            // The encoder track uses the full source size, not mVideoOutWidth and mVideoOutHeight.
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", mVideInfo.mWidth, mVideInfo.mHeight);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, MediaCodecUtil.DEFAULT_I_FRAME_INTERVAL);
            // Every later encoder call uses this track index.
            mVideoTrackIndex = mMediaEncoder.addTrack(mediaFormat);

            mVEncodeComplete = false;

            checkIsCanceled();
            MediaEncoderEncodeCompleteListener mediaEncoderlistener = new MediaEncoderEncodeCompleteListener();
            mMediaEncoder.setOnEncodedListener(mediaEncoderlistener);

            // For IMPORT_SOURCE, frames come from the full-frame-rate original, while motion data
            // is still read from mFilePath.
            if (mInputFileType == InputFileType.IMPORT_SOURCE) {
                mVideoDecoder = new VideoDecoder(mOriginalFilePath, false, mContext);
            } else {
                mVideoDecoder = new VideoDecoder(mFilePath, false, mContext);
            }
            VideoDecoderBufferDecodedListener videoDecoderlistener = new VideoDecoderBufferDecodedListener();
            mVideoDecoder.setOnDecodedListener(videoDecoderlistener);

            // Both codecs must be hardware; otherwise both are released and the run ends with
            // HW_CODEC_NOT_AVAILABLE.
            if (!MediaCodecUtil.isHWCodec(mMediaEncoder.getCodecInfo(mVideoTrackIndex))
              || !MediaCodecUtil.isHWCodec(mVideoDecoder.getCodecInfo())) {
                mMediaEncoder.release();
                mVideoDecoder.release();
                mError = ErrorCode.HW_CODEC_NOT_AVAILABLE;
                throw new RuntimeException();
            }

            checkIsCanceled();

            // Get color format
            mColorFormat = MediaCodecUtil.getColorFormatForHyperlapse(mMediaEncoder.getCodecInfo(mVideoTrackIndex),
                    mVideoDecoder.getCodecInfo(), mMediaEncoder.getTrackMIME(mVideoTrackIndex),
                    mVideoDecoder.getTrackMIME(), mVideInfo.mWidth, mVideInfo.mHeight);
            // -1 means no color format works for both codecs at this size.
            if (mColorFormat == -1) {
                mMediaEncoder.release();
                mVideoDecoder.release();
                mError = ErrorCode.UNKNOWN_ERROR;
                throw new RuntimeException();
            }

            Log.d(TAG, "colorFormat:" + mColorFormat);

            // Decides whether processEx is given mVideoPadding or 0 for each frame.
            mEnablePadding = MorphoUtil.enablePaddingYUV(mColorFormat);
            Log.d(TAG, "Enable YUV padding:" + mEnablePadding);

            if (!mMediaEncoder.configure(mColorFormat) || !mVideoDecoder.configure(mColorFormat)) {
                mMediaEncoder.release();
                mVideoDecoder.release();
                mError = ErrorCode.HW_CODEC_NOT_AVAILABLE;
                throw new RuntimeException();
            }
            checkIsCanceled();

            Log.d(TAG, "++++++++ initial morpho engine.");

            // Exceptions in this block are logged, and setup continues after them unless mError was set.
            try {
                // When this is null, the codecs are released and FILE_FORMAT_NOT_SUPPORT is set;
                // because mError is then no longer NO_ERROR, the catch below rethrows and setup
                // stops.
                ByteBuffer motionData = MorphoUtil.getMotionData(mFilePath);
                if (motionData == null){
                    if (mMediaEncoder != null) {
                        mMediaEncoder.release();
                        mMediaEncoder = null;
                    }

                    if (mVideoDecoder != null) {
                        mVideoDecoder.release();
                        mVideoDecoder = null;
                    }
                    Log.i(TAG, "Null motionData");
                    mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
                    throw new RuntimeException();
                }

                Log.d(TAG, "Engine initial frame number:" + mEngine.getFrameNum());

            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                if (mError != ErrorCode.NO_ERROR) {
                    throw new RuntimeException();
                }
            }

            Log.d(TAG, "-------- initial morpho engine.");

            onProgress(1);

            checkIsCanceled();
            // The encoder is started before the decoder, so that it is already running when
            // decoded frames are pushed into it.
            mMediaEncoder.start();
            mVideoDecoder.start();

            Log.d(TAG, " MediaTransCoder::convertInTask - video decoder is started");
            Log.d(TAG, " MediaTransCoder::convertInTask - waitting for audio and video encoding complete");
            // Blocks until onAllTrackStopped runs, whether after a normal end of stream or after a
            // decode exception.
            while (mVEncodeComplete == false) {
                SystemClock.sleep(200);
            }
            // A decode exception sets mError during the wait, so the outcome is checked here
            // before progress 100 is reported.
            if (mError != ErrorCode.NO_ERROR) {
                throw new RuntimeException();
            }
            if (isCancelled()) {
                throw new RuntimeException();
            }
            Log.d(TAG, " MediaTransCoder::convertInTask - loop end");
            onProgress(100);
            mError = ErrorCode.NO_ERROR;
        } catch (FileNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.SOURCE_VIDEO_BROKEN;
            mError.setErrorMsg(e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.IO_EXCEPTION;
            mError.setErrorMsg(e.getMessage());
            boolean ext = CommonUtils.isInExtStorage(mFilePath);
            Log.i(TAG, "check storage status in IOException:" + checkStorage(ext, mFilePath));
        } catch (Exception e) {
            // mError is left as set before the throw, or else UNKNOWN_ERROR; a cancel leaves it
            // at NO_ERROR.
            Log.w(TAG, "End in Exception: " + e.getMessage(), e);
            if (mError == ErrorCode.NO_ERROR && !isCancelled()) {
                mError = ErrorCode.UNKNOWN_ERROR;
            }
        } finally {
            // Runs on every exit path, so the engine created by the first decoded frame is
            // finished even after an error or a cancel.
            if (null != mEngine) {
                mEngine.finish();
                mEngine = null;

                Log.d(TAG, "Engine deInit");
            }
        }
        return mError;
    }

    ErrorCode checkDiskSize() {
        // Estimates the output length in milliseconds; for example, duration 60000, edits at 10000
        // and 40000 and speeds 2, 4, 2 give 5000 + 7500 + 10000 = 22500, which becomes 22 s.
        long resultDuration = (mVideoEditingStartTime - 0) / mSpeedLeft
                + (mVideoEditingEndTime  -  mVideoEditingStartTime) / mSpeedMiddle
                + (mVideInfo.mDuration - mVideoEditingEndTime) / mSpeedRight;
        resultDuration /= 1000; // unit:s

        Log.i(TAG, "resultDuration = " + resultDuration);
        int magicOffset = 0x100000 * 25;    // 25M

        int bitRate = getDstBitrate(mInputFileType);

        // With 20000000 bit/s: 2500000 * 22 + 26214400 = 81214400 bytes. The division by 8 is
        // integer division.
        long neededSpace = magicOffset + (bitRate / 8) * resultDuration;

        if (!CommonUtils.checkFreeSpace(mFilePath, neededSpace)) {
            return ErrorCode.INSUFFICIENT_DISK_FREESPACE;
        }

        return ErrorCode.NO_ERROR;
    }

    private ErrorCode extractEditingInfo() {
        // Exactly three sectors are read as left, middle and right; any other count or null falls
        // back to speed 2 over the whole video.
        List<VideoSector> list = mSectors.getSlmSectors();
        if (list != null && list.size() == 3) {
            // A speed is the inverse of the slow-motion scale, truncated toward zero: a scale of
            // 0.25 gives 4, and 0.3 gives 3.
            mSpeedLeft = (long)(1.0 / list.get(0).slowMotionScale);
            mSpeedMiddle = (long)(1.0 / list.get(1).slowMotionScale);
            mSpeedRight = (long)(1.0 / list.get(2).slowMotionScale);
            mVideoEditingStartTime = list.get(1).startTime;
            mVideoEditingEndTime = list.get(1).endTime;
        } else {
            // The whole duration counts as the middle section, so every frame uses mSpeedMiddle.
            mSpeedLeft = mSpeedMiddle = mSpeedRight = 2;
            mVideoEditingStartTime = 0;
            mVideoEditingEndTime = mVideInfo.mDuration;
        }

        return ErrorCode.NO_ERROR;
    }


    class MediaEncoderEncodeCompleteListener implements MediaEncoder.OnEncodedListener {

        @Override
        public void onEndOfStream(int trackIdx) {
            Log.d(TAG, " Media Encoder onEndOfStream:" + trackIdx);

        }

        @Override
        public void onAllTrackStopped() {
            Log.d(TAG, " Media Encoder onAllTrackStopped");
            // Releases the encoder and then raises the flag that ends convertInTask's wait loop.
            mMediaEncoder.release();
            mVEncodeComplete = true;
        }

        @Override
        public void onBufferEncoded(int trackIdx, long pts) {
            Log.d(TAG, " Media Encoder onBufferEncoded:" + trackIdx);

        }

    }

    /* Feeds decoded frames through the morpho engine into the encoder */
    class VideoDecoderBufferDecodedListener implements VideoDecoder.OnDecodedListener {

        @Override
        public void onBufferDecoded(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
            // After a cancel, buffers are ignored without counting them or feeding the encoder.
            if (isCancelled())
                return;

            // Applied on every decoded buffer for as long as setDelay leaves a positive value.
            if (mDelayTime > 0) {
                mVideoDecoder.pause(mDelayTime);
            }

            // The engine is built on the first buffer, using the decoder's reported output width
            // and height.
            if (0 == mFrameCount) {
                ByteBuffer motionData = MorphoUtil.getMotionData(mFilePath);
                mEngine = new Engine2Adapter(mContext);
                mEngine.initializeEx(motionData, mVideInfo.mWidth, mVideInfo.mHeight,
                        mVideoOutWidth, mVideoOutHeight,
                        mVideoDecoder.getDecWidth(), mVideoDecoder.getDecHeight(),
                        mColorFormat, 1);

                mEngine.setRollingShutterCoeff(100, mVideInfo.mRotation);
                mEngine.setFixLevel(4);
                mEngine.start();
            }

            // Converted to microseconds to match presentationTimeUs.
            long edStart = mVideoEditingStartTime * 1000;
            long edEnd = mVideoEditingEndTime * 1000;
            mFrameCount++;
            Log.d(TAG, " Video Decoder onBufferRenderred - frame = " + mFrameCount + ", " + info.presentationTimeUs/1000 + "/" + mVideInfo.mDuration );

            // The end-of-stream buffer is never dropped, so it always goes on to the encoder.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                long speedCurrentRange;
                if ((info.presentationTimeUs < edStart)) {//Speed for left
                    speedCurrentRange = mSpeedLeft;
                } else if (info.presentationTimeUs >= edStart && info.presentationTimeUs <= edEnd) {//Speed for middle
                    speedCurrentRange = mSpeedMiddle;
                } else {//Speed for right
                    speedCurrentRange = mSpeedRight;
                }
                // Keeps one frame in every dropTimes frames, counting from 1. For a semi file at
                // speed 4, dropTimes is 2 and frames 1, 3, 5 are kept; speed 8 keeps 1, 5, 9;
                // speed 2 gives 1 and keeps all. For IMPORT_SOURCE with ratio 4 at speed 2,
                // dropTimes is 4.
                long dropTimes;
                if (mInputFileType == InputFileType.IMPORT_SOURCE) {
                    dropTimes = speedCurrentRange * mSemiVideoDropRatio / 2;
                } else {
                    dropTimes = speedCurrentRange / 2;
                }
                // Drop frame
                if (dropTimes >= 2 && mFrameCount % dropTimes != 1) {
                    Log.d(TAG, " Video Decoder onBufferRenderred - Drop frame: " + mFrameCount);
                    return;
                }
            }



            int bufferIndex = mMediaEncoder.getAvailableBufferIndex(mVideoTrackIndex);

            // Waits up to 100 * 50 ms, about 5 s, for a free encoder input buffer; if none comes,
            // the frame is logged and not encoded.
            int retry = 0;
            while (bufferIndex < 0 && retry < 100) {
                DLog.w(TAG, "encoder dequeueInputBuffer retry ...");
                try {
                    Thread.sleep(50);
                    retry++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bufferIndex = mMediaEncoder.getAvailableBufferIndex(mVideoTrackIndex);
            }

            if (bufferIndex < 0) {
                DLog.e(TAG, "encoder dequeueInputBuffer fail !!!");
            } else {
                ByteBuffer inputBuffer = mMediaEncoder.getInputBuffers(mVideoTrackIndex)[bufferIndex];

                // Retime
                if ((info.presentationTimeUs < edStart)) {
                    // Each section is compressed by its own speed, offset by the compressed
                    // lengths of the sections before it. With edits at 10000000 and 40000000 us
                    // and speeds 2, 4, 2, a pts of 20000000 becomes 5000000 + 2500000 = 7500000.
                    info.presentationTimeUs = (info.presentationTimeUs) / mSpeedLeft;
                } else if (info.presentationTimeUs >= edStart && info.presentationTimeUs <= edEnd) {
                    info.presentationTimeUs = edStart / mSpeedLeft + (info.presentationTimeUs - edStart) / mSpeedMiddle;
                } else {
                    info.presentationTimeUs = edStart / mSpeedLeft + (edEnd - edStart) / mSpeedMiddle + (info.presentationTimeUs - edEnd) / mSpeedRight;
                }

                // The total is the compressed output length; in the example it is 5000000 +
                // 7500000 + 10000000 = 22500000, so 7500000 gives 33 percent and onProgress(1 +
                // 3267 / 100) = 33.
                long left = (edStart - 0) / mSpeedLeft;
                long middle = (edEnd - edStart) / mSpeedMiddle;
                long right =  (mVideInfo.mDuration * 1000 - edEnd) / mSpeedRight;

                long percentProgress = info.presentationTimeUs * 100 / (left + middle + right);

                int nextProgress = (int) percentProgress;
                onProgress(1+ 99*nextProgress / 100);
                Log.d(TAG, " Video Decoder onBufferRenderred - DeCoder Output Buffer = " + byteBuffer.capacity() + ", EnCoder Input Buffer = " + inputBuffer.capacity());
                Log.d(TAG, " Video Decoder onBufferRenderred - Original info.presentationTimeUs = " + info.presentationTimeUs);

                // Shrinks the readable size, so the limit set below never exceeds what the encoder
                // buffer can take.
                if (byteBuffer.capacity() > inputBuffer.capacity()) {
                    info.size = inputBuffer.capacity() - info.offset;
                }
                byteBuffer.position(info.offset);
                byteBuffer.limit(info.offset + info.size);

                Log.d(TAG, "onBufferDecoded byteBuffer capacity:" + byteBuffer.capacity());
                // A fresh scratch buffer of twice the encoder input capacity receives the engine
                // output for each frame.
                ByteBuffer byteActualRgbBuffer = ByteBuffer.allocateDirect(inputBuffer.capacity() * 2);
                byteActualRgbBuffer.clear();
                byteActualRgbBuffer.position(0);

                /* For semi-transparent input the original frame index scales with
                 * mSemiVideoDropRatio; for the imported source video the decoded
                 * frame count is used directly.
                 */
                int currentFrame = 0;
                if (mInputFileType == InputFileType.IMPORT_SOURCE) {
                    currentFrame = mFrameCount;
                } else {
                    // For example, ratio 4 and decoded frame 3 map to original frame 9; the engine
                    // receives it zero-based, as 8.
                    currentFrame = mSemiVideoDropRatio * (mFrameCount - 1) + 1;
                }
                Log.d(TAG, "originalFrameIndex = " + currentFrame);
                int size = 0;
                // With padding enabled, the engine is told how many padding samples the decoded
                // frame carries beyond the real picture.
                if (mEnablePadding) {
                    size = mEngine.processEx(byteBuffer, byteActualRgbBuffer, currentFrame-1, mVideoPadding);
                } else {
                    size = mEngine.processEx(byteBuffer, byteActualRgbBuffer, currentFrame-1, 0);
                }
                // Only a positive size is copied into the encoder buffer; otherwise nothing is
                // queued for this frame.
                if (size > 0) {
                    Log.d(TAG, "mEngine.process result:" + size);
                    byteActualRgbBuffer.position(0);
                    byteActualRgbBuffer.limit(size);
                    inputBuffer.clear();
                    inputBuffer.position(0);
                    inputBuffer.put(byteActualRgbBuffer);
                    // The encoder reads from offset 0, because the engine output was written from
                    // the start of the input buffer.
                    info.size = size;
                    info.offset = 0;
                    try {
                        mMediaEncoder.encodeSampleData(mVideoTrackIndex, bufferIndex, info, false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.e(TAG, "Engine process API fail#" + mFrameCount);
                }
            }
        }

        @Override
        public void onDecodeResumed(boolean recovery) {
        }



        @Override
        public void onDecodePaused() {
        }

        /**
         * Only logged; the stop sequence starts in onTrackStopped.
         */
        @Override
        public void onEndOfStream() {
            Log.i(TAG, " Video Decoder onEndOfStream");
        }

        @Override
        public void onTrackStopped() {
            // Releases the decoder and stops the encoder track, which leads to onAllTrackStopped
            // and ends the wait in convertInTask.
            mVideoDecoder.release();
            mMediaEncoder.Stop(mVideoTrackIndex);
        }

        @Override
        public void onDecodeException(Exception e, boolean recovery) {
            // Sets the error before stopping, so convertInTask sees UNKNOWN_ERROR after the wait
            // loop ends.
            mError = ErrorCode.UNKNOWN_ERROR;
            mVideoDecoder.release();
            mMediaEncoder.Stop(mVideoTrackIndex);
        }

    }

    @Override
    public void cancel() {
        // Cancels decoding, clears the pause and delay so that no further waits are applied, and
        // then marks the task cancelled in the base class.
        if(mVideoDecoder != null)
            mVideoDecoder.cancel();
        mPauseEncode = false;
        mDelayTime = 0;
        super.cancel();
    }

    @Override
    protected ErrorCode beforeConvert(Bundle data) {
        // Reads the sectors before mBundle is cleared; extractEditingInfo needs this value during
        // convertInTask.
        mSectors = (VideoSectors) data.getSerializable("KEY_SECTORS");
        mBundle.clear();
        return super.beforeConvert(data);
    }

    public void setPause(boolean pausetEncode) {
        Log.i(TAG, "set pause value: " + pausetEncode);
        mPauseEncode = pausetEncode;

        // Only a false value acts on the decoder, by resuming it.
        if (!pausetEncode && null != mVideoDecoder) {
            mVideoDecoder.resume();
        }
    }

    public void setDelay(long delayTime) {
        Log.i(TAG, "set delay value: " + delayTime);
        // Takes effect from the next decoded buffer onward.
        mDelayTime = delayTime;
    }

    /**
     * Releases and clears whichever codecs exist and then throws, so convertInTask's generic catch
     * ends the run with mError still NO_ERROR.
     */
    private void checkIsCanceled() {
        if (isCancelled()) {
            if (mMediaEncoder != null) {
                mMediaEncoder.release();
                mMediaEncoder = null;
            }

            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
            Log.i(TAG, "isCancelled!");
            throw new RuntimeException();
        }
    }

    /**
     * Imported inputs keep the source bitrate, doubled when the drop ratio is 1; a recorded semi
     * file takes the camera bitrate for its resolution.
     */
    private int getDstBitrate(InputFileType inputType) {
        int bitRate = -1;
        switch (mInputFileType)  {
            case IMPORT_SOURCE:
                bitRate= mVideInfo.mBitrate;
                int srcSemiVideoDropRatio = MediaCodecUtil.computeSemiVideoDropRatio(mVideInfo.mFPS);
                if (1 == srcSemiVideoDropRatio) {
                    bitRate *= 2;
                }
                break;

            case IMPORT_SEMI :
                bitRate = HtcZoeUtil.extractBitrate(mFilePath);
                int fullVideoDropRatio = HtcZoeUtil.extractSemiVideoDropRatio(mFilePath);
                if (1 == fullVideoDropRatio) {
                    bitRate *= 2;
                }
                break;

            case RECORD_SEMI :
                bitRate = MediaCodecUtil.getCameraBitrateByResolution(mVideInfo.mWidth, mVideInfo.mHeight);
                break;
            default:
                break;
        }
        return bitRate;
    }
    /**
     * For example, a 120 fps original with ratio 4 gives 120 * 2 / 4 = 60, and a 30 fps semi file
     * gives 60.
     */
    private int getDstFPS(InputFileType inputType) {
        int fps = -1;
        if (mInputFileType == InputFileType.IMPORT_SOURCE) {
            fps = mVideInfo.mFPS * 2 / mSemiVideoDropRatio;
        } else {
            fps = mVideInfo.mFPS * 2;
        }
        return fps;
    }
}
