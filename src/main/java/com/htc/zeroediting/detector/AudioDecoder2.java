/*
 * Estimates a loudness curve for the first track of an audio file by decoding short stretches
 * spread through it. run calls step until input ends or stop is called. Each step feeds one
 * compressed sample to the decoder, measures three gains (start, middle, end) in one decoded
 * buffer, and then seeks ahead by twelve times the last middle-to-end interval. After decoding,
 * compensateGainPoint expands every measured buffer into twelve gain slots. mappingToVirtualFrame
 * then resamples those slots onto fixed 30 ms frames, and getGain, getTimestamp and getNumFrame
 * expose the result once run has returned.
 */
package com.htc.zeroediting.detector;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Random;

public class AudioDecoder2 implements Runnable {
    private static final String LOGTAG = "AudioDecoder2";
    private static final boolean LOG_ENABLE = false;
    /**
     * Gain slots per measured buffer: three measured, nine filled by compensateGainPoint.
     */
    public static final int SAMPLES_ONE_TIME = 12;
    /**
     * Output frame length in microseconds, 30 ms.
     */
    public static final long TIME_PER_FRAME = 30000; // us
    
    /**
     * Count of 16-bit values scanned per measurement window, covering all interleaved channels.
     */
    private final short AVERAGE_SMAPLE_COUNT = 1024;
    private final short BYTE_TO_SHORT = 2;
    private final short gainNormalizedRatio = 1;
    /**
     * Added to every output gain, so silence maps to 120.
     */
    private final short gainNormalizedOffset = 120;// minimum output gain of analyzer
    private final short REF_SAMPLE_NUM = 3;
    private final short GAIN_MAX = 240;// maximum output gain of analyzer

    private String musicType;
    private long MusicDuration;
    private int msampleRate;
    private int mChannles;
    /**
     * Parallel lists with three entries per measured buffer, in start, middle, end order, plus one
     * closing entry added by run.
     */
    private ArrayList<Short> referenceGainPoint;
    private ArrayList<Long> referenceGainPointTime;
    /**
     * Grows by SAMPLES_ONE_TIME per measured buffer and sizes the compensated arrays.
     */
    private int specialNumFrame = 0;
    private int frameSize = 0;
    /**
     * Middle-to-end time of the last measured buffer. It sets the seek distance in
     * jumpToNextDecodePoint.
     */
    private long lastGainPointInterval = 0;
    private boolean isEnd = false;

    private MediaFormat outputFormat;
    private MediaCodec codec;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private Surface surface;

    private boolean quit;
    private boolean sawInputEOS;
    private MediaExtractor extractor;
    private boolean getEnoughSample;
    /**
     * Current seek target in microseconds.
     */
    private long totalTimeUs;
    private int[] finalGainPoint;
    private long[] finalGainPointTime;
    private int[] finalVirtualGain;
    private long[] finalVirtualGainPointTime;

    /**
     * Reads duration, MIME type, sample rate and channel count from track 0 and starts a decoder
     * for that MIME type. The buffer arrays fetched here are replaced when the codec reports
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    public AudioDecoder2(String songPath, Surface surface) throws IOException {
        this.surface = surface;

        extractor = new MediaExtractor();
        extractor.setDataSource(songPath);
        MediaFormat format = extractor.getTrackFormat(0);

        long duration = format.getLong(MediaFormat.KEY_DURATION);
        musicType = format.getString(MediaFormat.KEY_MIME);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        msampleRate = sampleRate;
        mChannles = channels;
        Log.d(LOGTAG, "[Dana] duration: " + duration + " us");
        Log.d(LOGTAG, "[Dana] sampleRate: " + msampleRate);
        Log.d(LOGTAG, "[Dana] channels: " + mChannles);
        Log.d(LOGTAG, "[Dana] type: " + musicType);
        MusicDuration = duration;
        
        codec = MediaCodec.createDecoderByType(musicType);
        codec.configure(format, surface, null, 0);
        codec.start();
        codec.flush();
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();

        extractor.selectTrack(0);
        getEnoughSample = false;
        totalTimeUs = 0;

        referenceGainPoint = new ArrayList<Short>();
        referenceGainPointTime = new ArrayList<Long>();
    }

    /**
     * Both halves use a zero timeout, so a call may queue or drain nothing. Returns whether end of
     * input has been signalled.
     */
    public boolean step() {
        stepInputBuffers();
        stepOutputBuffers();
        return sawInputEOS;
    }

    /***
     * Samples the gain at the start, the middle and the end of each decoded buffer
     * and stores it together with its timestamp.
     */
    private void stepOutputBuffers() {
        int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        if (outputBufIndex >= 0) {
            ByteBuffer buffer = outputBuffers[outputBufIndex];
            // Calculate average Normalization gain value
            if (referenceGainPointTime.size() - (REF_SAMPLE_NUM * 3) >= 0 && bufferInfo.presentationTimeUs == referenceGainPointTime
                    .get(referenceGainPointTime.size() - (REF_SAMPLE_NUM * 3))) {
                // Taken when this buffer's presentation time equals the start time recorded three
                // buffers earlier (index size minus 9, three entries per buffer). Such a buffer is
                // released without adding points.
                buffer.clear();
                codec.releaseOutputBuffer(outputBufIndex, surface != null);
            } else {
                int gain = 0;
                ShortBuffer temp_sb = buffer.asShortBuffer();

                // Steps by the channel count, so only the first channel of interleaved data is
                // read. Each absolute value is shifted right by 7. Example: stereo with every
                // amplitude 12800 gives 512 values of 100, summed and divided by 1024/2, so the
                // gain is 100.
                for (int i = 0; i < AVERAGE_SMAPLE_COUNT; i += mChannles) {
                    gain += Math.abs(temp_sb.get(temp_sb.position() + i)) >> 7;
                }

                gain = (short) (gain / (AVERAGE_SMAPLE_COUNT / mChannles) * gainNormalizedRatio);

                // Store first decode sample of buffer gain
                long timestampUs = bufferInfo.presentationTimeUs;
                // The start point takes the buffer's presentation time unchanged.
                long timeUs = timestampUs + (0 * 1000000L / msampleRate);

                referenceGainPoint.add((short) gain);
                referenceGainPointTime.add(timeUs);

                int second = 2;
                gain = 0;

                // The middle window spans 512 values on each side of the buffer's midpoint.
                // Example: an 8192-byte buffer holds 4096 values, so the window is 1536 to 2560.
                for (int i = ((bufferInfo.size / BYTE_TO_SHORT) / second) - AVERAGE_SMAPLE_COUNT / second; i < (((bufferInfo.size / BYTE_TO_SHORT) / second)
                        + AVERAGE_SMAPLE_COUNT / second); i += mChannles) {
                    gain += Math.abs(temp_sb.get(temp_sb.position() + i)) >> 7;
                }
                gain = (short) (gain / (AVERAGE_SMAPLE_COUNT / mChannles) * gainNormalizedRatio);
                timestampUs = bufferInfo.presentationTimeUs;
                // Offset of the midpoint in microseconds. Example: 4096 stereo values at 44100 Hz
                // are 2048 frames, half is 1024, and 1024 × 1000000 / 44100 = 23219.
                timeUs = timestampUs + (((bufferInfo.size / BYTE_TO_SHORT / mChannles) / second) * 1000000L / msampleRate);

                referenceGainPoint.add((short) gain);
                referenceGainPointTime.add(timeUs);

                gain = 0;

                // The end window is the last 1024 values of the buffer.
                for (int i = (bufferInfo.size / BYTE_TO_SHORT) - AVERAGE_SMAPLE_COUNT; i < (bufferInfo.size / BYTE_TO_SHORT); i += mChannles) {
                    gain += Math.abs(temp_sb.get(temp_sb.position() + i)) >> 7;
                }

                gain = (short) (gain / (AVERAGE_SMAPLE_COUNT / mChannles) * gainNormalizedRatio);
                timestampUs = bufferInfo.presentationTimeUs;
                // The end timestamp adds the full buffer length, 46439 µs in the example above.
                timeUs = (timestampUs + ((bufferInfo.size / BYTE_TO_SHORT / mChannles) * 1000000L / msampleRate));

                // Add the last gain value
                referenceGainPoint.add((short) gain);
                referenceGainPointTime.add(timeUs);

                // interval between the middle and the last gain point
                long temp = timeUs - referenceGainPointTime.get(referenceGainPointTime.size() - 2);
                lastGainPointInterval = temp;
                specialNumFrame += SAMPLES_ONE_TIME;
                buffer.clear();
                codec.releaseOutputBuffer(outputBufIndex, surface != null);
            }
        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = codec.getOutputBuffers();
        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            outputFormat = codec.getOutputFormat();
        }
    }

    /**
     * Fills one input buffer from the extractor. A negative read size marks end of stream, which
     * is queued as an empty buffer with the END_OF_STREAM flag.
     */
    private void stepInputBuffers() {
        int inputBufIndex = codec.dequeueInputBuffer(0);
        if (inputBufIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inputBufIndex];
            int sampleSize = extractor.readSampleData(buffer, 0);

            long presentationTimeUs = 0;

            if (sampleSize < 0) {
                Log.d(LOGTAG, "[MBEAT][Dana] Reach EOS. Stop decoding.");
                sawInputEOS = true;
                sampleSize = 0;
            } else {
                presentationTimeUs = extractor.getSampleTime();
            }

            final int flags = sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;

            codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, flags);

            if (!sawInputEOS) {
                extractor.advance();
            }
            // Called after every queued input, so the seek it makes overrides the position set by
            // advance.
            jumpToNextDecodePoint();

        }
    }

    @Override
    public void run() {
        // After the loop, run appends a closing point of gain 0 at the track duration. That point
        // gives the last buffer's filler slots an end time. compensateGainPoint must run before
        // mappingToVirtualFrame, because it builds the arrays the mapping reads.
        Log.d(LOGTAG, "[MBEAT][Dana] Start decoding");
        
        long startMs = System.currentTimeMillis();
        
        while (!quit && !sawInputEOS) {
            step();
        }
        
        referenceGainPoint.add((short) 0);
        referenceGainPointTime.add(MusicDuration);

        long endMs = System.currentTimeMillis();
        Log.v(LOGTAG, "[Dana] Decoding time cost = " + (endMs - startMs));

        startMs = System.currentTimeMillis();
        
        compensateGainPoint();
        mappingToVirtualFrame();

        endMs = System.currentTimeMillis();
        Log.v(LOGTAG, "[Dana] Compensate time cost = " + (endMs - startMs));

        release();
        Log.v(LOGTAG, "[Dana] Done decoding");
    }

    /**
     * Flushes, stops and frees the decoder and empties the measurement lists. The final arrays are
     * left intact for the getters.
     */
    public void release() {
        codec.flush();
        codec.stop();
        codec.release();
        codec = null;

        referenceGainPoint.clear();
        referenceGainPointTime.clear();
    }

    /**
     * Sets the flag that run checks before each step.
     */
    public void stop() {
        Log.d(LOGTAG, "[MBEAT][Dana] Cancelled by Script Generator. Stop decoding");
        quit = true;
    }

    public void seekTo(long sampleTime) {
        // Seeks to the sync sample at or before the given time in microseconds.
        extractor.seekTo(sampleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    public boolean isQuit() {
        return quit;
    }

    // Compensate and interpolation all frame's gain and timestamp
    private void compensateGainPoint() {
        // In each group of twelve slots, slots 0 to 2 copy the buffer's measured start, middle and
        // end points. Slots 3 to 11 get random gains between this buffer's end gain and the next
        // recorded gain.
        int referenceIndex = 0;
        long randomValue = 0;

        finalGainPoint = new int[specialNumFrame];
        finalGainPointTime = new long[specialNumFrame];

        for (int i = 0; i < specialNumFrame; i++) {
            if (i % SAMPLES_ONE_TIME == 0) {
                finalGainPoint[i] = referenceGainPoint.get(referenceIndex);
                finalGainPointTime[i] = referenceGainPointTime.get(referenceIndex);
                referenceIndex++;
            } else if (i % SAMPLES_ONE_TIME == 1) {
                finalGainPoint[i] = referenceGainPoint.get(referenceIndex);
                finalGainPointTime[i] = referenceGainPointTime.get(referenceIndex);
                referenceIndex++;
            } else if (i % SAMPLES_ONE_TIME == 2) {
                finalGainPoint[i] = referenceGainPoint.get(referenceIndex);
                finalGainPointTime[i] = referenceGainPointTime.get(referenceIndex);
                referenceIndex++;
            } else {
                int fraction = 10;
                // At this point referenceIndex is the entry after this buffer's end point. Each
                // filler slot therefore advances by one tenth of the gap between those two
                // timestamps.
                long tmp = ((referenceGainPointTime.get(referenceIndex) - referenceGainPointTime.get(referenceIndex - 1)) / fraction);
                Random r = new Random();
                int max = 0;
                int min = 0;
                int maxGainLine = GAIN_MAX;
                int minGainLine = 0;
                int gain_random_factor = 30; // define random range,max
                int gain_range_factor = 50; // define range, from max to min
                max = referenceGainPoint.get(referenceIndex - 1);
                min = referenceGainPoint.get(referenceIndex);

                if (max < min) {
                    int tmp_max = max;
                    max = min;
                    min = tmp_max;
                } else if (max == min) {
                    // With equal neighbours, the range is widened before drawing. Example: both
                    // 100 gives min 50 and max 130, so nextInt draws a gain from 50 to 129.
                    max = Math.min(max + gain_random_factor, maxGainLine);
                    min = Math.max(min - gain_range_factor, minGainLine);
                }
                randomValue = r.nextInt(max - min);
                finalGainPoint[i] = (int) (min + randomValue);
                finalGainPointTime[i] = finalGainPointTime[i - 1] + tmp;
            }
        }
        referenceGainPoint.clear();
        referenceGainPointTime.clear();
    }


    /**
     * Resamples the compensated points onto 30 ms frames, with timestamps stored in milliseconds.
     * Between points, a frame's gain is the previous point plus slope times the frames elapsed
     * plus the offset, capped at GAIN_MAX. Example: points of gain 10 at 0 µs and 40 at 60000 µs
     * give a slope of 15, so frame 0 is 130 and frame 1 is 145.
     */
    private void mappingToVirtualFrame() {
        // No buffer was measured, so the results are empty arrays and zero frames.
        if (finalGainPointTime.length == 0) {
            finalVirtualGain = new int[0];
            finalVirtualGainPointTime = new long[0];
            frameSize = 0;
            return;
        }
        // Example: a last point at 3000000 µs gives 100 frames, while the arrays are sized from
        // the full track duration.
        int numFrame = (int) (finalGainPointTime[finalGainPointTime.length - 1] / TIME_PER_FRAME);
        long accumalateDuration = 0;
        int gainArrayNumFrame = (int) (MusicDuration / TIME_PER_FRAME);
        float slope = 0;
        int maxGain = 0;
        int j = 0;
        finalVirtualGain = new int[gainArrayNumFrame];
        finalVirtualGainPointTime = new long[gainArrayNumFrame];
        frameSize = numFrame;
        // Slope interpolation method
        for (int sampleIndex = 0; sampleIndex < numFrame; sampleIndex++) {
            if (sampleIndex == 0) {
                if (finalGainPointTime[0] == 0) {
                    finalVirtualGainPointTime[sampleIndex] = accumalateDuration / 1000;
                    finalVirtualGain[sampleIndex] = finalGainPoint[0] + gainNormalizedOffset;
                    j++;
                    slope = (finalGainPoint[j] - finalGainPoint[j - 1])
                            / ((float) (finalGainPointTime[j] - finalGainPointTime[j - 1]) / TIME_PER_FRAME);
                } else {
                    finalVirtualGainPointTime[sampleIndex] = accumalateDuration / 1000;
                    finalVirtualGain[sampleIndex] = gainNormalizedOffset;
                    slope = (finalGainPoint[0] - 0) / ((float) (finalGainPointTime[0] - 0) / TIME_PER_FRAME);
                }
            } else {
                accumalateDuration += TIME_PER_FRAME;
                finalVirtualGainPointTime[sampleIndex] = accumalateDuration / 1000;
                if (accumalateDuration < finalGainPointTime[j]) {
                    maxGain++;
                    if (j < 1) {
                        finalVirtualGain[sampleIndex] = Math.min((int) (0 + maxGain * slope + 120), GAIN_MAX);
                    } else {
                        finalVirtualGain[sampleIndex] = Math.min((int) (finalGainPoint[j - 1] + maxGain * slope + 120), GAIN_MAX);
                    }
                } else {
                    maxGain = 0;
                    // Advances j past every point at or before the current time. The frame then
                    // takes point j's gain plus the offset, and the slope restarts toward point j.
                    do {
                        j++;
                    } while (j < finalGainPointTime.length - 1 && accumalateDuration >= finalGainPointTime[j]);
                    slope = (finalGainPoint[j] - finalGainPoint[j - 1])
                            / ((float) (finalGainPointTime[j] - finalGainPointTime[j - 1]) / TIME_PER_FRAME);
                    finalVirtualGain[sampleIndex] = Math.min(finalGainPoint[j] + gainNormalizedOffset, GAIN_MAX);
                }
            }
        }
        if (numFrame < gainArrayNumFrame) {
            // Frames between the last measured point and the track duration are filled from point
            // j-1 and lastSlope. frameSize then covers the whole duration.
            float lastSlope = (0 - finalGainPoint[j - 1]) / (float) (gainArrayNumFrame - numFrame);
            int k = 0;
            for (int sampleIndex = numFrame; sampleIndex < gainArrayNumFrame; sampleIndex++) {
                accumalateDuration += TIME_PER_FRAME;
                finalVirtualGainPointTime[sampleIndex] = accumalateDuration / 1000;
                finalVirtualGain[sampleIndex] = Math.min((int) (finalGainPoint[j - 1] + k * lastSlope + gainNormalizedOffset), GAIN_MAX);
            }
            frameSize = gainArrayNumFrame;
        }
    }

    private void jumpToNextDecodePoint() {
        // The call after the target has been clamped to the duration ends input, even if the
        // extractor has not reached end of stream.
        if (isEnd) {
            sawInputEOS = true;
        }

        // Jumps 3 s until a buffer has been measured, then twelve times the last middle-to-end
        // gap. Example: 23220 µs gives 278640 µs.
        long frameInterval = (lastGainPointInterval == 0) ? 3000000 : (lastGainPointInterval * SAMPLES_ONE_TIME);
        long jumpCount = totalTimeUs + frameInterval;

        if (jumpCount >= MusicDuration) {
            Log.d(LOGTAG, "isEnd = " + isEnd);
            jumpCount = MusicDuration;
            isEnd = true;
        }

        totalTimeUs = jumpCount;

        seekTo(jumpCount);
    }

    private void dumpGain() {
        // Logs every final gain with its timestamp, and needs mappingToVirtualFrame to have run.
        int length = finalVirtualGain.length;
        for (int i = 0; i < length; i++) {
            Log.d(LOGTAG, "[Dana] FINAL Gain[" + i + "] = " + finalVirtualGain[i] + " time = " + finalVirtualGainPointTime[i]);
        }
    }

    public int[] getGain() {
        // Null until run has finished the mapping.
        return finalVirtualGain;
    }

    public long[] getTimestamp() {
        return finalVirtualGainPointTime;
    }

    public int getNumFrame() {
        // Number of frames filled. When the track extends past the last measured point, this
        // equals the array length.
        return frameSize;
    }
}
