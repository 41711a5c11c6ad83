/*
 * Converts a slow-motion MP4 recording into a normal-timeline MP4 in which a chosen interval plays
 * slowed and the rest plays at normal speed. beforeConvert must run first, because it supplies the
 * edit sectors and the Google slow-motion flag that checkDiskSize and extractEditingInfo read.
 * convertInTask probes the container with mp4parser for the slow-motion scale and the audio
 * window, then starts a hardware video decoder, an optional audio decoder and a MediaEncoder.
 * Decoder callbacks drop, retime and forward buffers into the encoder and share the timing fields.
 * Meanwhile convertInTask polls until the encoder listener reports that every track has stopped.
 */
package com.htc.trimslow.utils.videoslowmotion;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.SystemClock;

import com.coremedia.iso.PropertyBoxParserImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.trimslow.engine.AudioDecoder;
import com.htc.trimslow.engine.MediaCodecUtil;
import com.htc.trimslow.engine.MediaEncoder;
import com.htc.trimslow.engine.VideoDecoder;
import com.htc.trimslow.engine.VideoInfoRetriever;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.BaseVideoConverter;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.Mp4VideoUtil;
import com.htc.trimslow.utils.VideoSectors;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class SlowmotionMediaTransCoder extends BaseVideoConverter {
    private static final String TAG = SlowmotionMediaTransCoder.class.getSimpleName();

    /**
     * Probe of the source file, rebuilt at the start of each convertInTask; the progress log
     * prints its mDuration against presentationTimeUs / 1000.
     */
    private VideoInfoRetriever mVideInfo;

    /**
     * Edit sectors read from the bundle in beforeConvert; checkDiskSize and extractEditingInfo
     * dereference it, so it must be set before convertInTask runs.
     */
    private volatile VideoSectors mSectors = null;

    /**
     * Outcome of the current run, written by convertInTask, the extract helpers and the video
     * decoder callbacks; convertInTask returns it.
     */
    public ErrorCode mError;

    /**
     * Created per run in convertInTask; released by their own listeners when their track stops, or
     * by checkIsCanceled during setup.
     */
    private VideoDecoder mVideoDecoder = null;
    private AudioDecoder mAudioDecoder = null;

    /**
     * Writes mDstPath; released by MediaEncoderEncodeCompleteListener once all tracks stop, or by
     * the setup failure paths.
     */
    private MediaEncoder mMediaEncoder = null;
    /**
     * File the audio decoder reads: the source itself for Google slow-motion videos, otherwise a
     * temporary file holding the extracted hidden audio track.
     */
    private String mAudioTempPath = "";

    /**
     * Encoder track ids; -1 means the track was not added, as for audio when mHasAudio is false.
     */
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;

    /**
     * Set by MediaEncoderEncodeCompleteListener.onAllTrackStopped; it is the only condition that
     * lets convertInTask leave its wait loop.
     */
    private boolean mVEncodeComplete = false;

    /**
     * Counts every decoded video frame, dropped ones included; the drop rules test it modulo
     * mSlmScale and mSlmSpeed, so convertInTask resets it per run.
     */
    private int mFrameCount = 0;
    /**
     * mSlmScale is the recording's slow-motion factor read from the container, and mSlmSpeed is
     * derived from the slow-motion sector for that scale. Frames outside the slowed window are
     * thinned by mSlmScale and those inside by mSlmSpeed; the integer quotient mSlmScale /
     * mSlmSpeed is how many times audio inside the window is stretched.
     */
    private long mSlmScale = 1, mSlmSpeed = 1;

    /**
     * Slow-motion window in milliseconds on the audio timeline; the video listener multiplies both
     * ends by mSlmScale and 1000 to reach source-video microseconds.
     */
    private long mAudioEditingStartTime = 0, mAudioEditingEndTime = 0;
    /**
     * Source timestamp of the previous audio buffer; the gap to the current one is the step used
     * when stretched copies are laid out.
     */
    private long mPreAudioSegmentPresentationTimeUs = 0;
    private long mOriAudioSegmentPresentationTimeUs = 0;
    /**
     * Output timestamp of the last video frame handed to the encoder; audio listeners block while
     * their own timestamp is at or past it.
     */
    private long mCurrentVideoSegmentPresentationTimeUs = 0;
    /**
     * Source timestamps where the stretched audio interval starts and ends. -1 means the window
     * has not been reached yet; both are forced to 0 when no stretching applies, so the
     * after-window formula leaves timestamps unchanged.
     */
    private long mFirstSLMTAudioSegmentPresentationTimeUs = -1, mLastSLMTAudioSegmentPresentationTimeUs = -1;

    /**
     * Pause requests, applied by the video listener on each decoded frame: mPauseEncode pauses the
     * decoder until setPause(false) resumes it, and a positive mDelayTime pauses it for that long.
     */
    private boolean mPauseEncode = false;
    private long mDelayTime = 0;
    /**
     * Set by extractEditingInfo when a matching audio track exists; decides whether an audio
     * track, a temp file and an audio decoder are created.
     */
    private boolean mHasAudio = false;

    /**
     * Read from the bundle in beforeConvert; selects Google-specific scale detection, the audio
     * source file and GoogleAudioDecoderBufferDecodedListener.
     */
    private boolean mIsGoogleSlowMotionVideo = false;

    public SlowmotionMediaTransCoder(Context context, Bundle args) {
        super(context, args);
        // The mp4parser box parser gets the application context here, before extractEditingInfo
        // calls MovieCreator.build.
        PropertyBoxParserImpl.setAppContext(context);
    }

    /**
     * Runs one conversion synchronously and returns mError. The order is: probe, disk check,
     * editing info, format check, audio extraction, encoder and decoder setup, start, then wait.
     * Progress is reported as 2 after analysis and 3 when the codecs are ready; the video listener
     * then maps frames to 3..100.
     */
    @Override
    public ErrorCode convertInTask() {
        Log.d(TAG, " MediaTransCoder::convertInTask - start");
            ErrorCode errorCode;
            boolean isInExtStorage = CommonUtils.isInExtStorage(mFilePath);
            try {
                // Every failure path sets mError before throwing. The catch-all at the end keeps
                // mError if it is already set, and otherwise reports UNKNOWN_ERROR.
                // checkIsCanceled throws without setting mError.
                mError = ErrorCode.NO_ERROR;
                mFrameCount = 0;
                // Must precede checkDiskSize and extractEditingInfo, which both read
                // mVideInfo.mDuration.
                mVideInfo = new VideoInfoRetriever(mFilePath, mAppContext);

                errorCode = checkDiskSize();
                if (errorCode != ErrorCode.NO_ERROR) {
                    mError = errorCode;
                    throw new RuntimeException();
                }

                errorCode = extractEditingInfo();
                if (errorCode != ErrorCode.NO_ERROR) {
                    mError = errorCode;
                    throw new RuntimeException();
                }

                // Rejects sources with no video, with a zero width, height or duration, or with
                // either side above 1920 pixels.
                if (!mVideInfo.mHasVideo || mVideInfo.mWidth == 0
                        || mVideInfo.mHeight == 0 || mVideInfo.mWidth > 1920 || mVideInfo.mHeight > 1920 || mVideInfo.mDuration == 0) {
                    mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
                    throw new RuntimeException();
                }

                if (mHasAudio) {
                    // For Google slow-motion files the audio decoder reads the source directly.
                    // Otherwise mAudioTempPath must be set before extractHiddenAudioTrack copies
                    // the hidden track into it.
                    if (mIsGoogleSlowMotionVideo) {
                        mAudioTempPath = mFilePath;
                    } else {
                        mAudioTempPath = CommonUtils.genTempAudioFilePath(mAppContext, mFilePath);
                        Log.d(TAG, " MediaTransCoder::convertInTask - mAudioTempPath: " + mAudioTempPath);
                        errorCode = extractHiddenAudioTrack();
                        if (errorCode != ErrorCode.NO_ERROR) {
                            mError = errorCode;
                            throw new RuntimeException();
                        }
                    }
                }

                //video analysis completely
                onProgress(2);

                // The output keeps the source rotation and is created for two tracks when audio is
                // present, otherwise one.
                mMediaEncoder = new MediaEncoder(mDstPath,
                        mVideInfo.mRotation,
                        mHasAudio ? 2 : 1
                        );

                // add video track
                MediaFormat outputVideoFormat = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC,
                        mVideInfo.mWidth,
                        mVideInfo.mHeight);
                // The output video keeps the source size, frame rate and bitrate, encoded as AVC
                // in variable-bitrate mode.
                outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
                        mVideInfo.mFPS);
                outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                        mVideInfo.mBitrate);
                outputVideoFormat.setInteger(MediaFormat.KEY_WIDTH, mVideInfo.mWidth);
                outputVideoFormat.setInteger(MediaFormat.KEY_HEIGHT, mVideInfo.mHeight);
                outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, MediaCodecUtil.DEFAULT_I_FRAME_INTERVAL);
                outputVideoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);

                // mHasVideo was already required above, so the video track is always added at this
                // point.
                mVideoTrackIndex = mVideInfo.mHasVideo ? mMediaEncoder.addTrack(outputVideoFormat) : -1;

                // add audio track
                int audioChannelCount = 2;
                // The channel count comes from the first audio track of the source file; if
                // probing throws, the default of 2 stays. The extractor is used only for this and
                // is released in finally.
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(mFilePath);
                    int audioTrack = -1;
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("audio/")) {
                            audioTrack = i;
                            extractor.selectTrack(audioTrack);
                            audioChannelCount = format
                                    .getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            Log.d(TAG, " MediaTransCoder::convertInTask - new audioChannelCount = " + audioChannelCount);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, " MediaTransCoder::convertInTask - fail to get audio channel count", e);
                } finally {
                    extractor.release();
                }

                // AAC-LC at 48 kHz and 128 kbps, with the channel count probed above.
                MediaFormat outputAudioFormat = new MediaFormat();
                outputAudioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
                outputAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                outputAudioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
                outputAudioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioChannelCount);
                outputAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                mAudioTrackIndex = mHasAudio ? mMediaEncoder.addTrack(outputAudioFormat) : -1;

                mVEncodeComplete = false;

                // Each checkIsCanceled between setup steps releases whatever codecs already exist
                // and aborts through its exception.
                checkIsCanceled();

                MediaEncoderEncodeCompleteListener encodeCompleteListener = new MediaEncoderEncodeCompleteListener();
                mMediaEncoder.setOnEncodedListener(encodeCompleteListener);

                //video decoder
                mVideoDecoder = new VideoDecoder(mFilePath, false, mAppContext);
                VideoDecoderBufferDecodedListener videoDecoderBufferDecodedListener = new VideoDecoderBufferDecodedListener();
                mVideoDecoder.setOnDecodedListener(videoDecoderBufferDecodedListener);

                // Both the video encoder and the video decoder must be hardware codecs; both are
                // released before failing with HW_CODEC_NOT_AVAILABLE.
                if (!MediaCodecUtil.isHWCodec(mMediaEncoder.getCodecInfo(mVideoTrackIndex))
                        || !MediaCodecUtil.isHWCodec(mVideoDecoder.getCodecInfo())) {
                    mMediaEncoder.release();
                    mVideoDecoder.release();
                    mError = ErrorCode.HW_CODEC_NOT_AVAILABLE;
                    throw new RuntimeException();
                }

                checkIsCanceled();

                // Picks one colour format that both ends accept; -1 means none was found, and
                // setup stops with UNKNOWN_ERROR.
                int colorFormat = MediaCodecUtil.getColorFormat(mMediaEncoder.getCodecInfo(mVideoTrackIndex), mVideoDecoder.getCodecInfo(),
                        mMediaEncoder.getTrackMIME(mVideoTrackIndex), mVideoDecoder.getTrackMIME());
                if (colorFormat == -1) {
                    mMediaEncoder.release();
                    mVideoDecoder.release();
                    mError = ErrorCode.UNKNOWN_ERROR;
                    throw new RuntimeException();
                }
                if (!mMediaEncoder.configure(colorFormat) || !mVideoDecoder.configure(colorFormat)) {
                    mMediaEncoder.release();
                    mVideoDecoder.release();
                    mError = ErrorCode.HW_CODEC_NOT_AVAILABLE;
                    throw new RuntimeException();
                }

                if (mHasAudio) {
                    // Clears audio timing left from any earlier run; the -1 sentinels mark that
                    // the slowed window has not been seen yet.
                    mPreAudioSegmentPresentationTimeUs = 0;
                    mFirstSLMTAudioSegmentPresentationTimeUs = -1;
                    mLastSLMTAudioSegmentPresentationTimeUs = -1;
                    //audio decoder
                    mAudioDecoder = new AudioDecoder(mAudioTempPath);
                    // The listener variant fixes how audio is stretched, so it must match the kind
                    // of source chosen in beforeConvert.
                    AudioDecoderBufferDecodedListener audioDecoderBufferDecodedListener = mIsGoogleSlowMotionVideo ?
                            new GoogleAudioDecoderBufferDecodedListener() : new AudioDecoderBufferDecodedListener();
                    mAudioDecoder.setOnDecodedListener(audioDecoderBufferDecodedListener);
                }

                //slow motion task start
                onProgress(3);

                checkIsCanceled();

                // The encoder starts before the decoders, because their callbacks push buffers
                // straight into its input queues.
                mMediaEncoder.start();

                mVideoDecoder.start();
                Log.d(TAG, " MediaTransCoder::convertInTask - video decoder is started");

                if (mHasAudio) {
                    mAudioDecoder.start();
                    Log.d(TAG, " MediaTransCoder::convertInTask - audio decoder is started");
                }

                Log.d(TAG, " MediaTransCoder::convertInTask - waitting for audio and video encoding complete");

                // Polls every 200 ms. After the encoder stops, an mError set by a decoder
                // callback, or a cancel, is turned into an exception. The catch-all below keeps
                // that error, and reports a cancel as UNKNOWN_ERROR because mError is still
                // NO_ERROR.
                while (true) {
                    if (!mVEncodeComplete) {
                        SystemClock.sleep(200);
                    } else {
                        if (mError != ErrorCode.NO_ERROR) {
                            throw new RuntimeException();
                        }
                        if (isCancelled()) {
                            throw new RuntimeException();
                        }
                        Log.d(TAG, " MediaTransCoder::convertInTask - loop end");
                        onProgress(100);
                        mError = ErrorCode.NO_ERROR;
                        break;
                    }
                }

            } catch (FileNotFoundException e) {
                // A missing or unreadable source is reported as SOURCE_VIDEO_BROKEN and carries
                // the exception message.
                Log.w(TAG, e.getMessage(), e);
                mError = ErrorCode.SOURCE_VIDEO_BROKEN;
                mError.setErrorMsg(e.getMessage());
            } catch (IOException e) {
                Log.w(TAG, e.getMessage(), e);
                mError = ErrorCode.IO_EXCEPTION;
                mError.setErrorMsg(e.getMessage());
                // Logs the storage state of the source's location alongside the IO failure.
                Log
                        .i(
                                TAG,
                                "check storage status in IOException:"
                                        + checkStorage(isInExtStorage,
                                        mFilePath));
            } catch (Exception e) {
                Log.w(TAG, "End in Exception: " + e.getMessage(), e);
                if (mError == ErrorCode.NO_ERROR) {
                    mError = ErrorCode.UNKNOWN_ERROR;
                }
            }
        return mError;
    }

  /**
   * Asks CommonUtils whether there is room for an estimated output duration. The base is the
   * trimmed duration when trim sectors cover any time, otherwise the full duration; adjTime is
   * base minus the slow-motion sector time, and base plus adjTime is checked. For example,
   * origDuration 10000 with no trim and slowMotionDecTime 2000 gives adjTime 8000, so 18000 is
   * checked.
   */
  ErrorCode checkDiskSize() {
        long origDuration = mVideInfo.mDuration;
        long slowMotionDecTime = Mp4VideoUtil.getSectorDuration(mSectors.getSlmSectors(), origDuration);
        long trimTime = Mp4VideoUtil.getSectorDuration(mSectors.getTrimSectors(), origDuration);
        long adjTime = 0;
        long tempDuration = 0;
        if (trimTime > 0) {
            adjTime = trimTime - slowMotionDecTime;
            tempDuration = trimTime;
        } else {
            adjTime = origDuration - slowMotionDecTime;
            tempDuration = origDuration;
        }
        Log.d(TAG, " slowMotionDecTime:" + slowMotionDecTime
                + " trimTime: " + trimTime + " origTime: " + origDuration
                + " adjTime:" + adjTime);
        Log.d(TAG, " check origTime+adj " + (origDuration + adjTime));
        if (!CommonUtils.isOutputSpaceEnough(mFilePath, origDuration, tempDuration
                + adjTime)) {
            return ErrorCode.INSUFFICIENT_DISK_FREESPACE;
        }
        return ErrorCode.NO_ERROR;
    }

    /**
     * Parses the container to set mHasAudio, mSlmScale, mSlmSpeed and the audio window. mError is
     * preset to FILE_FORMAT_NOT_SUPPORT, so an unexpected exception, which is only logged, returns
     * that code; the field is written as well as returned.
     */
    private ErrorCode extractEditingInfo() {
        FileChannel inFileChannel = null;
        try {
            mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
            Log.d(TAG, " MediaTransCoder::getStartEndTimeInfo - mFilePath = " + mFilePath);
            inFileChannel = new FileInputStream(mFilePath).getChannel();
            Movie objMovie = MovieCreator.build(inFileChannel);
            List<Track> tracks = objMovie.getTracks();

            double audioSlmScale = 1;

            // Google files count any audio track and read the scale from the file, and audio uses
            // the same scale. Other files count only an HTC slow-motion audio track and take the
            // audio scale from track timing when one exists, otherwise from the video scale.
            if (mIsGoogleSlowMotionVideo) {
                for (Track track : tracks) {
                    if (Mp4VideoUtil.isAudioTrack(track)) {
                        mHasAudio = true;
                        break;
                    }
                }
                mSlmScale = Mp4VideoUtil.getGoogleSlowMotionScale(mFilePath);
                audioSlmScale = mSlmScale;
            } else {
                for (Track track : tracks) {
                    if (Mp4VideoUtil.isHtcSlmAudioTrack(track)) {
                        mHasAudio = true;
                        break;
                    }
                }
                mSlmScale = Mp4VideoUtil.getSlowMotionScale(objMovie);
                audioSlmScale = mHasAudio ? objMovie.getSlmScaleByTrackTime() : mSlmScale;
            }

            Log.d(TAG, "mSlmScale:" + mSlmScale);
            Log.d(TAG, "avSlmScale:" + audioSlmScale);

            // set slow motion speed
            mSlmSpeed = Mp4VideoUtil.getSlmSectorForSpeed(mSectors.getSlmSectors(), mSlmScale);
            Log.d(TAG, " extractEditingInfo - mSlmScale = " + mSlmScale
                    + ", mSlmSpeed = " + mSlmSpeed);

            // Without a matching sector the audio window spans the whole file on the audio
            // timeline; for example, duration 8000 with audioSlmScale 4 gives 0..2000.
            VideoSector audSector = Mp4VideoUtil.getSlmSectorForAudio(mSectors.getSlmSectors(), mSlmScale, audioSlmScale);
            if (audSector != null) {
                mAudioEditingStartTime = audSector.startTime;
                mAudioEditingEndTime = audSector.endTime;
            } else {
                mAudioEditingStartTime = 0;
                mAudioEditingEndTime = (long) (mVideInfo.mDuration / audioSlmScale);
            }
            Log
                    .d(TAG, "mAudioEditingStartTime:"
                            + mAudioEditingStartTime
                            + " mAudioEditingEndTime:"
                            + mAudioEditingEndTime);

            mError = ErrorCode.NO_ERROR;
        } catch (FileNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.SOURCE_VIDEO_BROKEN;
            mError.setErrorMsg(e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
            mError = ErrorCode.IO_EXCEPTION;
            mError.setErrorMsg(e.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "End in Exception: " + e.getMessage(), e);
        } finally {
            CommonUtils.close(inFileChannel);
        }
        return mError;
    }

    /**
     * Copies the hidden audio track into mAudioTempPath through file descriptors. It returns
     * NO_ERROR only when the extractor reports ERR_OK; an exception is only printed and leaves
     * FILE_FORMAT_NOT_SUPPORT. Both streams are closed in finally.
     */
    private ErrorCode extractHiddenAudioTrack() {
        FileInputStream inputFile = null;
        FileOutputStream outputFile = null;

        mError = ErrorCode.FILE_FORMAT_NOT_SUPPORT;
        try {
            if (mHasAudio) {
                inputFile = new FileInputStream(mFilePath);
                outputFile = new FileOutputStream(mAudioTempPath);
                SLMTAudioTrackExtractor.ERR_CODE errCode = SLMTAudioTrackExtractor.extractHiddenAudioTrack(inputFile.getFD(), outputFile.getFD());
                if (SLMTAudioTrackExtractor.ERR_CODE.ERR_OK == errCode) {
                    mError = ErrorCode.NO_ERROR;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.close(inputFile);
            CommonUtils.close(outputFile);
        }

        return mError;
    }

    /*
     * video decode listener
     */
    class VideoDecoderBufferDecodedListener implements VideoDecoder.OnDecodedListener {
        public void onEndOfStream() {
            Log.i(TAG, " Video Decoder onEndOfStream");
        }

        /**
         * Handles each decoded frame in turn: it applies pending pauses, may drop the frame,
         * remaps its timestamp, reports progress and copies the frame into the encoder. An
         * end-of-stream buffer is never dropped, so the flag always reaches the remapping and copy
         * step.
         */
        public void onBufferDecoded(ByteBuffer buffer, BufferInfo bufferInfo) {
            if (isCancelled()) {
                return;
            }

            if (mPauseEncode) {
                mVideoDecoder.pause();
            } else if (mDelayTime > 0) {
                mVideoDecoder.pause(mDelayTime);
            }

            // Converts the audio window to source-video microseconds. For example, mSlmScale 4
            // with a window of 1000..2000 ms gives 4,000,000..8,000,000 µs.
            long originStartTime = mAudioEditingStartTime * mSlmScale * 1000;
            long originEndTime = mAudioEditingEndTime * mSlmScale * 1000;

            mFrameCount++;

            Log.d(TAG, " Video Decoder onBufferRenderred - frame = " + mFrameCount
                    + ", " + (bufferInfo.presentationTimeUs / 1000) + "/" + mVideInfo.mDuration);

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {                // not end of stream
                // Outside the window only every mSlmScale-th frame is kept; inside it only every
                // mSlmSpeed-th. With scale 4 and speed 2, frames 4, 8, 12 survive outside and all
                // even frames survive inside.
                if ((mFrameCount % mSlmScale != 0) && (bufferInfo.presentationTimeUs < originStartTime || bufferInfo.presentationTimeUs > originEndTime)) {
                    Log
                            .d(TAG, " Video Decoder onBufferRenderred - Drop frame: " + mFrameCount);
                    return;
                }
                if ((mFrameCount % mSlmSpeed != 0) && (bufferInfo.presentationTimeUs >= originStartTime && bufferInfo.presentationTimeUs <= originEndTime)) {
                    Log
                            .d(TAG, " Video Decoder onBufferRenderred - Drop frame: " + mFrameCount);
                    return;
                }
            }

            ByteBuffer[] inputBuffers = mMediaEncoder.getInputBuffers(mVideoTrackIndex);
            int index = mMediaEncoder.getAvailableBufferIndex(mVideoTrackIndex);
            // When the encoder has no free input buffer (index below 0) the frame is skipped
            // without being encoded.
            if (inputBuffers != null && index >= 0) {
                ByteBuffer inputBuffer = inputBuffers[index];
                // Before the window timestamps shrink by mSlmScale; inside it they start at
                // originStartTime / mSlmScale and shrink by mSlmSpeed; after it they continue from
                // the end of the slowed part. With scale 4, speed 2 and a window of
                // 4,000,000..8,000,000, times 2,000,000, 6,000,000 and 10,000,000 become 500,000,
                // 2,000,000 and 3,500,000.
                if (bufferInfo.presentationTimeUs < originStartTime) {
                    // not in segment
                    bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs / mSlmScale;
                } else if (bufferInfo.presentationTimeUs >= originStartTime && bufferInfo.presentationTimeUs <= originEndTime) {
                    // in segment
                    long newStartTime = originStartTime / mSlmScale;
                    bufferInfo.presentationTimeUs = newStartTime + (bufferInfo.presentationTimeUs - originStartTime) / mSlmSpeed;
                } else {
                    // not in segment
                    long newStartTime = originStartTime / mSlmScale + (originEndTime - originStartTime) / mSlmSpeed;
                    bufferInfo.presentationTimeUs = newStartTime + (bufferInfo.presentationTimeUs - originEndTime) / mSlmScale;
                }
                // total progress percentage
                int progress = (int) (bufferInfo.presentationTimeUs / 10
                        / (mVideInfo.mDuration / mSlmScale + (mAudioEditingEndTime - mAudioEditingStartTime)
                        * (mSlmScale / mSlmSpeed - 1)));
                // video progress 3 ~ 100, audio transCoder 0 ~ 2
                progress = progress * 97 / 100 + 3;
                onProgress(progress);
                Log.d(TAG, " Video Decoder onBufferRenderred - DeCoder Output Buffer = " + buffer.capacity() + ", EnCoder Input Buffer = " + inputBuffer.capacity());
                Log.d(TAG, " Video Decoder onBufferRenderred - Original info.presentationTimeUs = " + bufferInfo.presentationTimeUs);

                // A decoder buffer larger than the encoder input is cut to what fits after the
                // offset, so put cannot overflow.
                if (buffer.capacity() > inputBuffer.capacity()) {
                    bufferInfo.size = inputBuffer.capacity() - bufferInfo.offset;
                }
                // Position and limit restrict the source to the valid bytes, so put copies exactly
                // bufferInfo.size bytes.
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);

                inputBuffer.clear();
                inputBuffer.position(0);
                inputBuffer.put(buffer);
                try {
                    mMediaEncoder.encodeSampleData(mVideoTrackIndex, index, bufferInfo, false);
                    // Updated only after a successful handoff; this is what releases audio threads
                    // waiting in delayAudioTranscodeIfNeeded.
                    mCurrentVideoSegmentPresentationTimeUs = bufferInfo.presentationTimeUs;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * When the decoder's track ends it is released and the encoder's video track is stopped;
         * the encoder listener reports once every track has stopped.
         */
        public void onTrackStopped() {
            mVideoDecoder.release();
            mMediaEncoder.Stop(mVideoTrackIndex);
        }

        /**
         * A failed resume records HW_DECODER_RESUME_FAIL, cancels audio and tears down the video
         * side; convertInTask then returns that error once the encoder signals completion.
         */
        public void onDecodeResumed(boolean isStopped) {
            if (!isStopped) {
                mError = ErrorCode.HW_DECODER_RESUME_FAIL;
                if (mAudioDecoder != null) {
                    mAudioDecoder.cancel();
                }
                mVideoDecoder.release();
                mMediaEncoder.Stop(mVideoTrackIndex);
            }
        }

        @Override
        public void onDecodePaused() {
            // Forwards the decoder's pause notification to the base class.
            onPaused();
        }

        @Override
        public void onDecodeException(Exception e, boolean isRuntimeException) {
            // Any decode exception is recorded as UNKNOWN_ERROR, with the same teardown as a
            // failed resume.
            mError = ErrorCode.UNKNOWN_ERROR;
            if (mAudioDecoder != null) {
                mAudioDecoder.cancel();
            }
            mVideoDecoder.release();
            mMediaEncoder.Stop(mVideoTrackIndex);
        }
    }

    /*
     * audio decode listener
     */
    class AudioDecoderBufferDecodedListener implements AudioDecoder.OnAudioDecodedListener {
        public void onEndOfStream() {
            Log.i(TAG, " Audio Decoder onEndOfStream");
        }

        /**
         * HTC audio path: inside the window each buffer is emitted mSlmScale / mSlmSpeed times,
         * and later buffers are shifted by the added length. Buffers before the window pass
         * through with their own timestamps.
         */
        public void onBufferDecoded(ByteBuffer buffer, BufferInfo bufferInfo) {
            if (isCancelled()) {
                return;
            }
            Log.d(TAG, "Handle HTC Slow Motion Audio");
            // A ratio of 1 means no stretching; zeroing the bounds makes the after-window shift
            // First + (Last - First) + (t - Last) equal t.
            if (1 == mSlmScale / mSlmSpeed) {
                mFirstSLMTAudioSegmentPresentationTimeUs = 0;
                mLastSLMTAudioSegmentPresentationTimeUs = 0;
            }
            mOriAudioSegmentPresentationTimeUs = bufferInfo.presentationTimeUs;
            if (1 != mSlmScale / mSlmSpeed && bufferInfo.presentationTimeUs >= mAudioEditingStartTime * 1000 && bufferInfo.presentationTimeUs <= mAudioEditingEndTime * 1000) {
                // editing time interval
                if (-1 == mFirstSLMTAudioSegmentPresentationTimeUs) {
                    // The stretched run starts from the previous buffer's timestamp, so the first
                    // copy follows the last unslowed buffer without a gap.
                    mFirstSLMTAudioSegmentPresentationTimeUs = mPreAudioSegmentPresentationTimeUs;
                }
                mLastSLMTAudioSegmentPresentationTimeUs = mOriAudioSegmentPresentationTimeUs;
                for (int i = 0; i < mSlmScale / mSlmSpeed; ++i) {
                    if (isCancelled()) {
                        return;
                    }
                    // Each copy is a newly allocated buffer, so it is zero-filled rather than a
                    // copy of the decoded samples.
                    ByteBuffer audioBuffer = ByteBuffer.allocate(bufferInfo.size);
                    audioBuffer.position(0);
                    audioBuffer.limit(bufferInfo.size);

                    ByteBuffer[] inputBuffers = mMediaEncoder.getInputBuffers(mAudioTrackIndex);
                    int index = mMediaEncoder.getAvailableBufferIndex(mAudioTrackIndex);
                    if (inputBuffers != null && index >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[index];
                        inputBuffer.clear();
                        inputBuffer.position(0);
                        inputBuffer.put(audioBuffer);
                        // Copy i of the current buffer lands at base + (i + 1) * step, where base
                        // is First plus the stretched elapsed time. With ratio 4, First 1,000,000,
                        // Pre 1,000,000 and Ori 1,020,000, the copies sit at 1,020,000..1,080,000;
                        // the next buffer (Pre 1,020,000, Ori 1,040,000) continues at
                        // 1,100,000..1,160,000.
                        bufferInfo.presentationTimeUs = mFirstSLMTAudioSegmentPresentationTimeUs + (mPreAudioSegmentPresentationTimeUs - mFirstSLMTAudioSegmentPresentationTimeUs) * mSlmScale / mSlmSpeed +
                                (i + 1) * (mOriAudioSegmentPresentationTimeUs - mPreAudioSegmentPresentationTimeUs);
                        try {
                            mMediaEncoder.encodeSampleData(mAudioTrackIndex, index, bufferInfo, false);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // After the window, timestamps move by the extra stretched length. With First
                // 1,000,000, Last 2,000,000 and ratio 4, a buffer at 2,020,000 becomes 1,000,000 +
                // 4,000,000 + 20,000 = 5,020,000.
                if (bufferInfo.presentationTimeUs > mAudioEditingEndTime * 1000) {
                    bufferInfo.presentationTimeUs = mFirstSLMTAudioSegmentPresentationTimeUs + (mLastSLMTAudioSegmentPresentationTimeUs - mFirstSLMTAudioSegmentPresentationTimeUs) * mSlmScale / mSlmSpeed +
                            (bufferInfo.presentationTimeUs - mLastSLMTAudioSegmentPresentationTimeUs);
                }
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                ByteBuffer[] inputBuffers = mMediaEncoder.getInputBuffers(mAudioTrackIndex);
                int index = mMediaEncoder.getAvailableBufferIndex(mAudioTrackIndex);
                if (inputBuffers != null && index >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[index];
                    inputBuffer.clear();
                    inputBuffer.position(0);
                    inputBuffer.put(buffer);
                    try {
                        mMediaEncoder.encodeSampleData(mAudioTrackIndex, index, bufferInfo, false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Recorded after either branch, so the next buffer measures its step from this one.
            mPreAudioSegmentPresentationTimeUs = mOriAudioSegmentPresentationTimeUs;
            Log
                    .d(TAG, " Audio Decoder onBufferRenderred - audio size:" + bufferInfo.size + ", presentation time:" + bufferInfo.presentationTimeUs);
            // Keeps audio from running ahead of the encoded video.
            delayAudioTranscodeIfNeeded(bufferInfo);
        }

        /**
         * Copies at most bufferInfo.size bytes, capped by the encoder buffer's room, into a free
         * encoder input; the data is dropped when no input buffer is free.
         */
        protected void encodeAudioBuffer(byte[] audioData, BufferInfo bufferInfo) {
            ByteBuffer[] inputBuffers = mMediaEncoder.getInputBuffers(mAudioTrackIndex);
            int index = mMediaEncoder.getAvailableBufferIndex(mAudioTrackIndex);
            if (inputBuffers != null && index >= 0) {
                ByteBuffer inputBuffer = inputBuffers[index];
                inputBuffer.clear();
                inputBuffer.position(0);
                inputBuffer.put(audioData, 0, Math.min(inputBuffer.remaining(), bufferInfo.size));
                try {
                    mMediaEncoder.encodeSampleData(mAudioTrackIndex, index, bufferInfo, false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Blocks while this audio timestamp has reached the last encoded video timestamp and the
         * video decode thread is alive; once that thread ends no wait happens. Interrupts are only
         * printed and the polling continues.
         */
        protected void delayAudioTranscodeIfNeeded(BufferInfo bufferInfo) {
            while (bufferInfo.presentationTimeUs >= mCurrentVideoSegmentPresentationTimeUs && mVideoDecoder.isDecodeThreadAlive()) {
                try {
                    Log.d(TAG, "Audio Decoder wait! audio = " + bufferInfo.presentationTimeUs + " , video = " + mCurrentVideoSegmentPresentationTimeUs);
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Releases the audio decoder and stops the encoder's audio track.
         */
        public void onTrackStopped() {
            mAudioDecoder.release();
            mMediaEncoder.Stop(mAudioTrackIndex);
        }
    }

    /**
     * Google audio path: it works on groups of decoded buffers and thins their PCM with reSample.
     * Before the window, 4 buffers become one at a quarter of the time. Inside it, the mode
     * depends on mSlmScale / mSlmSpeed being 4 or 2. After it, groups of 4 are placed after the
     * stretched section.
     */
    private class GoogleAudioDecoderBufferDecodedListener extends
            AudioDecoderBufferDecodedListener {

        /**
         * Counters, fill positions and staging arrays for the phases before (1), inside (2) and
         * after (3) the window. presentationTimeUs1 holds the group start time for both the before
         * and the after phases.
         */
        int audIndex1 = 0, audIndex2 = 0, audIndex3 = 0;
        int bytePos1 = 0, bytePos2 = 0, bytePos3 = 0;
        byte[] tmpBuffer1 = null, tmpBuffer2 = null, tmpBuffer3 = null;
        long presentationTimeUs1 = 0, presentationTimeUs2 = 0, presentationTimeUs3 = 0;

        public void onBufferDecoded(ByteBuffer buffer, BufferInfo bufferInfo) {
            if (isCancelled()) {
                return;
            }
            Log.d(TAG, "Handle Google Slow Motion Audio");
            if (1 == mSlmScale / mSlmSpeed) {
                mFirstSLMTAudioSegmentPresentationTimeUs = 0;
                mLastSLMTAudioSegmentPresentationTimeUs = 0;
            }
            mOriAudioSegmentPresentationTimeUs = bufferInfo.presentationTimeUs;
            // The window bounds here are the editing milliseconds times 4 (the integer 48000 /
            // 12000) and times 1000.
            if (1 != mSlmScale / mSlmSpeed
                    && bufferInfo.presentationTimeUs >= mAudioEditingStartTime * (48000 / 12000)
                    * 1000
                    && bufferInfo.presentationTimeUs <= mAudioEditingEndTime * (48000 / 12000) * 1000) {
                // editing time interval
                if (-1 == mFirstSLMTAudioSegmentPresentationTimeUs) {
                    mFirstSLMTAudioSegmentPresentationTimeUs = mPreAudioSegmentPresentationTimeUs;
                }
                // On entering the window, any partial pre-window group is flushed, thinned 4:1,
                // with its saved start time.
                if (tmpBuffer1 != null) {
                    byte[] audioData = new byte[bytePos1 + 1];
                    ByteBuffer bBuffer = ByteBuffer.allocate(tmpBuffer1.length);
                    bBuffer.position(0);
                    bBuffer.put(tmpBuffer1);
                    bBuffer.position(0);
                    bBuffer.get(audioData, 0, bytePos1);
                    bytePos1 = 0;
                    tmpBuffer1 = null;
                    audioData = reSample(audioData, 16, 4);
                    BufferInfo audInfo = new BufferInfo();
                    audInfo.presentationTimeUs = presentationTimeUs1;
                    audInfo.offset = 0;
                    audInfo.size = audioData.length;
                    buffer.position(audInfo.offset);
                    buffer.limit(audInfo.offset + audInfo.size);
                    encodeAudioBuffer(audioData, audInfo);
                }
                mLastSLMTAudioSegmentPresentationTimeUs = mOriAudioSegmentPresentationTimeUs;
                // Ratio 4: one zero-filled buffer per input, at First / 4 + (Ori - First); for
                // example, First 1,000,000 and Ori 1,020,000 give 270,000.
                if (4 == mSlmScale / mSlmSpeed) {
                    presentationTimeUs2 = mFirstSLMTAudioSegmentPresentationTimeUs
                            / 4
                            + (mOriAudioSegmentPresentationTimeUs - mFirstSLMTAudioSegmentPresentationTimeUs);
                    ByteBuffer audioBuffer = ByteBuffer.allocate(bufferInfo.size);
                    audioBuffer.position(0);
                    audioBuffer.limit(bufferInfo.size);
                    int createSize = bufferInfo.size + 1;
                    byte[] audioData = new byte[createSize];
                    audioBuffer.get(audioData, 0, bufferInfo.size);
                    bufferInfo.presentationTimeUs = presentationTimeUs2;
                    encodeAudioBuffer(audioData, bufferInfo);
                } else if (2 == mSlmScale / mSlmSpeed) {
                    // Ratio 2: inputs are staged in pairs of zero-filled data, timed from the
                    // first of each pair at First / 4 + (Ori - First) / 2, and the pair is thinned
                    // 2:1 when its second buffer arrives.
                    audIndex2++;
                    if (tmpBuffer2 == null) {
                        tmpBuffer2 = new byte[bufferInfo.size * 3];
                    }
                    if (audIndex2 % 2 == 1) {
                        presentationTimeUs2 = mFirstSLMTAudioSegmentPresentationTimeUs
                                / 4
                                + (mOriAudioSegmentPresentationTimeUs - mFirstSLMTAudioSegmentPresentationTimeUs)
                                / 2;
                    }
                    ByteBuffer audioBuffer = ByteBuffer.allocate(bufferInfo.size);
                    audioBuffer.position(0);
                    audioBuffer.limit(bufferInfo.size);
                    audioBuffer.get(tmpBuffer2, bytePos2, bufferInfo.size);
                    bytePos2 = bytePos2 + bufferInfo.size;
                    // An odd count means the pair is incomplete, so nothing is encoded yet.
                    if (audIndex2 % 2 != 0) {
                        return;
                    }
                    byte[] audioData = new byte[bytePos2 + 1];
                    ByteBuffer bBuffer = ByteBuffer.allocate(bytePos2 * 2);
                    bBuffer.position(0);
                    bBuffer.put(tmpBuffer2);
                    bBuffer.position(0);
                    bBuffer.get(audioData, 0, bytePos2);
                    bytePos2 = 0;
                    tmpBuffer2 = null;
                    audioData = reSample(audioData, 16, 2);
                    bufferInfo.presentationTimeUs = presentationTimeUs2;
                    bufferInfo.offset = 0;
                    bufferInfo.size = audioData.length;
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    encodeAudioBuffer(audioData, bufferInfo);
                }
            } else {
                // Outside the window Pre follows every buffer, so on entry First becomes the last
                // pre-window timestamp; inside, Pre stays frozen.
                mPreAudioSegmentPresentationTimeUs = mOriAudioSegmentPresentationTimeUs;
                if (bufferInfo.presentationTimeUs > mAudioEditingEndTime * (48000 / 12000)
                        * 1000) {
                    // A pair still pending from inside the window is flushed on leaving it,
                    // thinned by the current ratio.
                    if (tmpBuffer2 != null) {
                        Log
                                .d(TAG, "bytePos2:" + bytePos2
                                        + " tmpBuffer2 length:"
                                        + tmpBuffer2.length);
                        byte[] audioData = new byte[bytePos2 + 1];
                        ByteBuffer bBuffer = ByteBuffer.allocate(bytePos2);
                        bBuffer.position(0);
                        bBuffer.put(tmpBuffer2, 0, bytePos2);
                        bBuffer.position(0);
                        bBuffer.get(audioData, 0, bytePos2);
                        bytePos2 = 0;
                        tmpBuffer2 = null;
                        audioData = reSample(audioData, 16, (int) (mSlmScale / mSlmSpeed));
                        BufferInfo audInfo = new BufferInfo();
                        audInfo.presentationTimeUs = presentationTimeUs2;
                        audInfo.offset = 0;
                        audInfo.size = audioData.length;
                        buffer.position(audInfo.offset);
                        buffer.limit(audInfo.offset + audInfo.size);
                        encodeAudioBuffer(audioData, audInfo);
                    }
                    audIndex3++;
                    if (tmpBuffer3 == null) {
                        tmpBuffer3 = new byte[bufferInfo.size * 5];
                    }
                    // The group start follows the stretched section and then runs at a quarter of
                    // the time. With ratio 2, First 1,000,000 and Last 2,000,000, a buffer at
                    // 2,040,000 maps to 250,000 + 500,000 + 10,000 = 760,000, just after the
                    // 750,000 where the window ended.
                    if (audIndex3 % 4 == 1) {
                        presentationTimeUs1 = mFirstSLMTAudioSegmentPresentationTimeUs
                                / 4
                                + (mLastSLMTAudioSegmentPresentationTimeUs - mFirstSLMTAudioSegmentPresentationTimeUs)
                                / (4 / (mSlmScale / mSlmSpeed)) + (bufferInfo.presentationTimeUs - mLastSLMTAudioSegmentPresentationTimeUs)
                                / 4;
                    }
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    buffer.get(tmpBuffer3, bytePos3, bufferInfo.size);
                    bytePos3 = bytePos3 + bufferInfo.size;
                    // The group is encoded only when its fourth buffer arrives.
                    if (audIndex3 % 4 != 0) {
                        return;
                    }
                    // The array is one byte longer than the collected data; reSample with scale 4
                    // then yields a quarter, for example 16385 bytes to 4096.
                    byte[] audioData = new byte[bytePos3 + 1];
                    ByteBuffer bBuffer = ByteBuffer.allocate(bytePos3 * 2);
                    bBuffer.position(0);
                    bBuffer.put(tmpBuffer3);
                    bBuffer.position(0);
                    bBuffer.get(audioData, 0, bytePos3);
                    bytePos3 = 0;
                    tmpBuffer3 = null;
                    audioData = reSample(audioData, 16, 4);
                    bufferInfo.presentationTimeUs = presentationTimeUs1;
                    bufferInfo.offset = 0;
                    bufferInfo.size = audioData.length;
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    encodeAudioBuffer(audioData, bufferInfo);
                } else {
                    audIndex1++;
                    if (tmpBuffer1 == null) {
                        tmpBuffer1 = new byte[bufferInfo.size * 5];
                    }
                    if (audIndex1 % 4 == 1) {
                        // Before the window each group of four is timed at a quarter of its first
                        // buffer's time, for example 400,000 to 100,000.
                        presentationTimeUs1 = bufferInfo.presentationTimeUs / 4;
                    }
                    // Reads from the decoder buffer's current position.
                    buffer.get(tmpBuffer1, bytePos1, bufferInfo.size);
                    bytePos1 = bytePos1 + bufferInfo.size;
                    if (audIndex1 % 4 != 0) {
                        return;
                    }

                    byte[] audioData = new byte[bytePos1 + 1];
                    ByteBuffer bBuffer = ByteBuffer.allocate(bytePos1 * 2);
                    bBuffer.position(0);
                    bBuffer.put(tmpBuffer1);
                    bBuffer.position(0);
                    bBuffer.get(audioData, 0, bytePos1);
                    bytePos1 = 0;
                    tmpBuffer1 = null;
                    audioData = reSample(audioData, 16, 4);
                    bufferInfo.presentationTimeUs = presentationTimeUs1;
                    bufferInfo.offset = 0;
                    bufferInfo.size = audioData.length;
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    encodeAudioBuffer(audioData, bufferInfo);
                }
            }
            // Shared with the HTC path; buffers that returned early while a group was filling skip
            // this wait.
            delayAudioTranscodeIfNeeded(bufferInfo);
        }

        /**
         * Re-samples the buffer data for slow motion, re-interpreting the
         * little-endian PCM data.
         * @param dataBuf buffer data
         * @param bits    bit depth of the PCM sample, PCM16 is 16
         * @param scale   input MUST be the even number
         * @return re-sampled buffer data
         */
        private byte[] reSample(byte[] dataBuf, int bits, int scale) {
            // The output is a scale-th of the input length; datalen counts samples, and the loop
            // also stops before either array would be overrun.
            byte[] newBuf = new byte[dataBuf.length / scale];
            int datalen = dataBuf.length / (bits / 8);
            // Only even i write, copying the two bytes of sample i / 2 * scale. With bits 16 and
            // scale 4, i = 0 copies bytes 0..1 and i = 2 copies bytes 8..9, so one 16-bit sample
            // in four is kept.
            for (int i = 0; i < datalen && i * scale + 1 < dataBuf.length && i + 1 < newBuf.length; i++) {
                // pick one piece every "scale" points
                if (i % (bits / 8) == 0) {
                    newBuf[i] = dataBuf[i * scale];
                    newBuf[i + 1] = dataBuf[i * scale + 1];
                }
            }
            return newBuf;
        }
    }

    /**
     * Bridges encoder events to convertInTask; only the all-stopped event changes state.
     */
    class MediaEncoderEncodeCompleteListener implements MediaEncoder.OnEncodedListener {
        public void onBufferEncoded(int trackID, long presentationTimeUs) {
            Log.d(TAG, " Media Encoder onBufferEncoded:" + trackID);
        }

        public void onEndOfStream(int trackID) {
            Log.d(TAG, " Media Encoder onEndOfStream:" + trackID);
        }

        /**
         * The encoder is released before the flag is set, so convertInTask sees completion only
         * after the encoder has been released.
         */
        public void onAllTrackStopped() {
            Log.d(TAG, " Media Encoder onAllTrackStopped");
            mMediaEncoder.release();
            mVEncodeComplete = true;
        }
    }

    /**
     * Cancels both decoders and clears pause and delay, so the video listener stops pausing the
     * decoder on later frames, then cancels the base task.
     */
    @Override
    public void cancel() {
        if (mVideoDecoder != null) {
            mVideoDecoder.cancel();
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.cancel();
        }
        mPauseEncode = false;
        mDelayTime = 0;
        super.cancel();
    }

    /**
     * Reads the edit sectors and the Google flag that convertInTask needs, then clears mBundle;
     * mSectors keeps its own reference to the sectors object after the clear.
     */
    @Override
    protected ErrorCode beforeConvert(Bundle bundle) {
        mSectors = (VideoSectors) bundle.getSerializable("KEY_SECTORS");
        mIsGoogleSlowMotionVideo = bundle.getBoolean("KEY_GOOGLE_SLOW_MOTION_VIDEO");
        Log.d(TAG, "beforeConvert mIsGoogleSlowMotionVideo:" + mIsGoogleSlowMotionVideo);
        //free up the mBundle memory
        mBundle.clear();
        return super.beforeConvert(bundle);
    }

    /**
     * setPause(false) also resumes a decoder already paused by the video listener; setPause(true)
     * takes effect on the next decoded frame.
     */
    public void setPause(boolean pause) {
        Log.i(TAG, "set pause value: " + pause);
        mPauseEncode = pause;
        // if mPauseEncode set to false, we must resume it if the video is paused
        if (!pause && mVideoDecoder != null) {
            mVideoDecoder.resume();
        }
    }

    /**
     * While the value is positive, every decoded frame pauses the decoder for this long; only
     * setDelay or cancel resets it.
     */
    public void setDelay(long delay) {
        Log.i(TAG, "set delay value: " + delay);
        mDelayTime = delay;
    }

    /**
     * Releases and nulls the encoder and both decoders, then throws without setting mError, so
     * convertInTask reports a cancel during setup as UNKNOWN_ERROR.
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

            if (mAudioDecoder != null) {
                mAudioDecoder.release();
                mAudioDecoder = null;
            }

            Log.i(TAG, "isCancelled!");
            throw new RuntimeException();
        }
    }
}
