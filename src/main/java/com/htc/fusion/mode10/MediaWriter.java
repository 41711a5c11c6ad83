/*
 * Encodes H.264 video and AAC audio and writes both into one MP4 file. Video frames come in
 * through the encoder's input surface returned by getSurface. Audio buffers are built here from
 * the attached AudioMixer objects. Calls run in order: open creates the muxer and both encoders;
 * start waits for each encoder's output format, adds the tracks and starts the muxer; processTrack
 * then feeds and drains one track at a time. release frees everything and may be called after a
 * failed open. The status moves from Invalid to Ready in open, Ready to Active in start, and back
 * to Invalid in release.
 */
package com.htc.fusion.mode10;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class MediaWriter {
    public static final String TAG = "MediaWriter";
    public static final boolean METHODS = false;
    public static final boolean VERBOSE = true;

    /**
     * Plain settings holder handed to open, which keeps a reference and may overwrite
     * keyFrameInterval in it.
     */
    public static final class EncoderSettings {
        public int width; //!< Width of the video in pixels
        public int height; //!< Height of the video in pixels
        public int videoBitrate; //!< Average video bitrate in bits/second
        public int audioBitrate; //!< Average audio bitrate in bits/second
        public int crf; //!< Constant rate factor
        public int fps; //!< Video frame rate
        public int keyFrameInterval; //!< Frame interval of a keyframe
        public int bitmapStart; //!< The bitmap index from which we want to start
        public int bitmapCount; //!< The number of bitmaps of the media file

        @Override
        public String toString() {
            return String.format("{width=%d, height=%d, videoBitrate=%d, audioBitrate=%d, crf=%d, fps=%d, keyFrameInterval=%d, bitmapStart=%d, bitmapCount=%d}", width, height, videoBitrate, audioBitrate, crf, fps, keyFrameInterval, bitmapStart, bitmapCount);
        }
    };

    /**
     * open sets Ready, start moves Ready to Active, and release returns to Invalid.
     */
    public static final int MediaStatusInvalid = 0;
    public static final int MediaStatusReady = 1;
    public static final int MediaStatusActive = 2;
    public static final int MediaStatusDone = 3;
    public static final int MediaStatusError = 0x7FFFFFFF;

    /**
     * These values index TrackTypes and every per-track array, so they must stay 0 to Count-1 in
     * the same order.
     */
    public static final int MediaTrackTypeAudio = 0;
    public static final int MediaTrackTypeVideo = 1;
    public static final int MediaTrackTypeCount = 2;

    public static final String[] TrackTypes = {
        "audio/mp4a-latm",
        "video/avc",
    };

    private int mStatus; //< Media writer status
    private EncoderSettings mSettings; //< Encoding performance settings
    private MediaMuxer mMuxer; //< Output muxer
    private MediaCodec[] mEncoder = new MediaCodec[2]; //< Audio and video encoders
    private String mOutputUri; //< Absolute path to the output file
    private MediaFormat [] mOutputFormat = new MediaFormat[2]; //< Output format reported by each encoder
    /**
     * Stays -1 until start adds the track to the muxer.
     */
    private int [] mTrackIndex = {-1, -1}; //< Output track index
    /**
     * Only the audio entry is advanced here, counting samples per channel, and it sets the next
     * audio presentation time.
     */
    private long [] mInputFrameCount = {0, 0}; //< The cumulative number of input frames
    private MediaCodec.BufferInfo[] mBufferInfo = {new MediaCodec.BufferInfo(), new MediaCodec.BufferInfo()}; //< Media writer buffer info structure
    private Surface mSurface;
    /**
     * Every attached mixer adds its audio into each audio input buffer in turn.
     */
    private LinkedList<AudioMixer> mMixers = new LinkedList<AudioMixer>();

    /**
     * The audio format is fixed at 48 kHz stereo, and the conversion helpers assume 16-bit
     * samples.
     */
    public final static int SampleRate = 48000; //< 48 kHz
    public final static int ChannelCount = 2; //< Stereo

    public boolean open(String outputUri, EncoderSettings settings) {
        mOutputUri = outputUri;
        mSettings = settings;
        // A non-positive interval defaults to one second of frames, e.g. fps 30 gives 30.
        if (0 >= mSettings.keyFrameInterval)
            mSettings.keyFrameInterval = mSettings.fps;

        Log.d(TAG, "Opening " + outputUri + " with settings " + mSettings);

        try {
            mMuxer = new MediaMuxer(outputUri, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
            return false;
        }

        // Audio (type 0) is created before video; if either fails, open returns false and the
        // caller needs release to free what was already allocated.
        for (int type = 0; type < MediaTrackTypeCount; ++type) {
            createEncoder(type);
            if (null == mEncoder[type])
                return false;
        }

        mStatus = MediaStatusReady;

        return true;
    }

    private void createEncoder(int type) {
        MediaFormat format;

        // Only logs the available encoders and their capabilities; the encoder itself is picked by
        // createEncoderByType below.
        scanCodecs(type);

        switch (type) {
            // The default case falls into video, so any type other than audio gets a video format.
            default:
            case MediaTrackTypeVideo:
                format = MediaFormat.createVideoFormat(TrackTypes[type], mSettings.width, mSettings.height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 0x7F000789);
                format.setInteger(MediaFormat.KEY_BIT_RATE, mSettings.videoBitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, mSettings.fps);
                // KEY_I_FRAME_INTERVAL is in seconds, so the frame interval is divided by fps with
                // integer division: 60 frames at 30 fps gives 2, 45 at 30 gives 1.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mSettings.keyFrameInterval / mSettings.fps);
                break;
            case MediaTrackTypeAudio:
                format = MediaFormat.createAudioFormat(TrackTypes[type], SampleRate, ChannelCount);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, mSettings.audioBitrate);
                break;
        }

        try {
            mEncoder[type] = MediaCodec.createEncoderByType(TrackTypes[type]);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Log.d(TAG, "Created encoder " + mEncoder[type].getCodecInfo().getName());

        // MediaCodec requires createInputSurface after configure and before start, hence this
        // order.
        mEncoder[type].configure (format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // Video input arrives only through this surface; no video buffers are queued by this
        // class.
        if (MediaTrackTypeVideo == type)
            mSurface = mEncoder[type].createInputSurface();

        mEncoder[type].start();
    }

    private void scanCodecs(int type) {
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; ++i) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) continue;

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; ++j) {
                if (types[j].equalsIgnoreCase(TrackTypes[type])) {
                    Log.d(TAG, "Found encoder " + codecInfo.getName() + " for type " + TrackTypes[type]);

                    MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(TrackTypes[type]);
                    for (int color : cap.colorFormats)
                        Log.d(TAG, " - Supported color format: " + color);

                    for (MediaCodecInfo.CodecProfileLevel p : cap.profileLevels) {
                        Log.d(TAG, " - Supported profile level: " + p.profile + ", " + p.level);
                    }
                }
            }

        }
    }

    /**
     * Resets all per-track state so the writer can be opened again; delete removes the output
     * file, e.g. after a failed or aborted encode.
     */
    public void release(boolean delete) {
        for (int type = 0; type < MediaTrackTypeCount; ++type) {
            if (null != mEncoder[type]) {
                mEncoder[type].release();
                mEncoder[type] = null;
            }
            mOutputFormat[type] = null;
            mTrackIndex[type] = -1;
            mInputFrameCount[type] = 0;
        }

        if (null != mMuxer) {
            // Exceptions from releasing the muxer are logged and swallowed so the surface release
            // and status reset still run.
            try {
                mMuxer.release();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                ex.printStackTrace();
            }
            mMuxer = null;
        }

        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
        }

        if (delete && null != mOutputUri)
            (new File(mOutputUri)).delete();

        mOutputUri = null;
        mStatus = MediaStatusInvalid;
    }

    /*
     * Convert byte buffer payload size to number of samples (assume 16-bit audio)
     */
    public static long bytesToSamples(long bytes) {
        // Each stereo 16-bit sample takes 4 bytes, so 4096 bytes give 1024 samples.
        return (bytes / 2) / ChannelCount;
    }

    public static long samplesToBytes(long samples) {
        return (samples * 2) * ChannelCount;
    }

    public static long samplesToUS(long samples) {
        // Multiplies before dividing to keep precision: 1024 samples give 1024000000 / 48000 =
        // 21333 us.
        return (1000000L * samples) / SampleRate;
    }

    public long framesToUS(long frames) {
        // At 30 fps, frame 1 gives 33333 us; needs open to have set mSettings.
        return (1000000L * frames) / mSettings.fps;
    }

    public void start() {
        int outputIndex;

        // Does nothing unless the status is Ready, so the call from processTrack only takes effect
        // the first time.
        if (MediaStatusReady != mStatus)
            return;

        for (int type = 0; type < MediaTrackTypeCount; ++type) {
            // A timeout of -1 blocks until the encoder reports its format; the muxer needs every
            // track added before it starts, and a data buffer arriving before the format is
            // treated as an error.
            while (null == mOutputFormat[type]) {
                outputIndex = mEncoder[type].dequeueOutputBuffer (mBufferInfo[type], -1);

                if (outputIndex >= 0)
                    throw new RuntimeException("Unexpected result from dequeueOutputBuffer");
                else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outputIndex) {

                    mOutputFormat[type] = mEncoder[type].getOutputFormat();
                    Log.d (TAG, "Encoder " + TrackTypes[type] + " output format changed: " + mOutputFormat[type]);
                }
            }

            mTrackIndex[type] = mMuxer.addTrack (mOutputFormat[type]);
        }

        Log.d(TAG, "Starting muxer");
        mMuxer.start();
        mStatus = MediaStatusActive;
    }

    /*
     * Process one track of input
     *
     * Returns the presentation time in seconds of the last encoded buffer, or -1.0 on failure
     */
    public double processTrack(int type) {
        int inputIndex;
        int outputIndex;
        ByteBuffer inputBuf;
        int inputBufSize;

        // The loop repeats while the dequeued buffer is codec config data, which is skipped, so
        // the method returns only after a real sample is written or on failure.
        do {
            if (MediaTrackTypeAudio == type) {
                // Non-blocking; if no input buffer is free, nothing is queued this pass but output
                // is still drained.
                inputIndex = mEncoder[type].dequeueInputBuffer(0);

                if (inputIndex >= 0) {
                    inputBuf = mEncoder[type].getInputBuffers()[inputIndex];
                    inputBufSize = inputBuf.limit();

                    // The buffer is zero-filled so mixers can add into it; with no mixers
                    // attached, silence is encoded.
                    inputBuf.position(0);
                    for (int i = 0; i < inputBufSize; ++i)
                        inputBuf.put(i, (byte) 0);

                    for (AudioMixer mixer : mMixers)
                        mixer.mix(inputBuf, inputBufSize);

                    // The timestamp comes from the count before this buffer: the first buffer is
                    // at 0, and a 4096-byte buffer advances the count by 1024, so the next one is
                    // at 21333 us.
                    mEncoder[type].queueInputBuffer(inputIndex, 0, inputBufSize, samplesToUS(mInputFrameCount[type]), 0);
                    mInputFrameCount[type] += bytesToSamples(inputBufSize);
                }
                else
                    Log.d(TAG, "dequeueInputBuffer(" + TrackTypes[type] + ") returned " + inputIndex);
            }

            start(); // start the muxer if we require an extra track

            outputIndex = -1;

            // Up to 10 tries of 500 ms each, about 5 seconds; negative status codes such as
            // try-again or format-changed simply count as another try.
            for (int i = 0; i < 10 && outputIndex < 0; ++i)
                outputIndex = mEncoder[type].dequeueOutputBuffer (mBufferInfo[type], 500000);

            if (outputIndex < 0) {
                Log.d(TAG, "dequeueOutputBuffer(" + TrackTypes[type] + ") returned " + outputIndex);
                return -1.0;
            }

            // Codec config buffers are not written as samples, since the muxer already has the
            // track format from start.
            if (MediaCodec.BUFFER_FLAG_CODEC_CONFIG != (mBufferInfo[type].flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
                Log.v(TAG, "Writing " + mBufferInfo[type].size + " bytes of " + TrackTypes[type] + " @ " + mBufferInfo[type].presentationTimeUs);
                ByteBuffer out [] = mEncoder[type].getOutputBuffers();
                try {
                    mMuxer.writeSampleData(mTrackIndex[type], out[outputIndex], mBufferInfo[type]);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    ex.printStackTrace();
                    return -1.0;
                }
            }
            // The output buffer goes back to the encoder whether or not it was written.
            mEncoder[type].releaseOutputBuffer (outputIndex, false);
        } while (MediaCodec.BUFFER_FLAG_CODEC_CONFIG == (mBufferInfo[type].flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)); // codec config buffers are not written, keep going

        // Microseconds to seconds, e.g. 21333 gives 0.021333.
        return (double) mBufferInfo[type].presentationTimeUs / 1000000.0; // report the PTS in seconds
    }

    /**
     * The new mixer adds into every later audio buffer until detachAudioSource removes it.
     */
    public AudioMixer attachAudioSource(MediaReaderTrack track) {
        AudioMixer mixer = new AudioMixer(track);

        mMixers.add(mixer);

        return mixer;
    }

    public void detachAudioSource(AudioMixer mixer) {
        mMixers.remove(mixer);
    }

    public Surface getSurface() {
        return mSurface;
    }
}
