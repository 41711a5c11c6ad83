/*
 * Chooses where a piece of music should end, in microseconds, somewhere between 30 s and 39 s. For
 * MPEG audio, generateEndPoint decodes the first 39 s into a Waveform of per-frame gains and
 * computes a moving average over them. findValleys then collects quiet dips in that range as frame
 * indices, and chooseEndSegment turns the quietest one into mMusicEndUs. Other formats get a
 * random whole second instead. The result stays 0 until generateEndPoint runs, and it also stays 0
 * when the path is null or the music is 30 s or shorter.
 */
package com.htc.zeroediting.detector;

import android.content.Context;
import android.util.Log;

import com.htc.zeroediting.detector.segment.FrameInfo;
import com.htc.zeroediting.detector.segment.Mp3Decoder;
import com.htc.zeroediting.detector.segment.Waveform;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ValleyDetector {
    private static final String LOG_TAG = "ValleyDetector";
    /**
     * Both bounds are in microseconds (39 s and 30 s). Frame timestamps are in milliseconds, so
     * they are multiplied by 1000 before being compared with these.
     */
    private static final int MUSIC_END_UPPER_BOUND = 39000000;
    private static final int MUSIC_END_LOWER_BOUND = 30000000;

    private String mAudioPath = null;

    private Waveform mWaveform;

    private long mMusicEndUs = 0;
    private long mMusicLengthUs = 0;
    /**
     * Indices into mWaveform's frame list, in time order, one for each valley bottom that passed
     * the checks in findValleys.
     */
    private ArrayList<Integer> mCandidateEdgeGroup = new ArrayList<Integer>();

    public ValleyDetector(String audioPath, long musicLenghtUs) {
        mAudioPath = audioPath;
        mMusicLengthUs = musicLenghtUs;
    }

    public void generateEndPoint(Context context, String format) {
        if (mAudioPath != null) {
            if (mMusicLengthUs > MUSIC_END_LOWER_BOUND) {
                if (format.equalsIgnoreCase("audio/mpeg")) {
                    mWaveform = decodeMp3(mAudioPath, MUSIC_END_UPPER_BOUND, context);
                    // This must run before findValleys. A frame without a computed average keeps 0
                    // as its average, and a threshold of 0 can never open a valley on it.
                    mWaveform.computeMovingAverage();
                    findValleys();
                    chooseEndSegment();
                } else {
                    Random random = new Random();
                    // Adds a random whole number of seconds, below the bound given to nextInt, to
                    // 30 s. A 35 s track gets bound 5, giving an end of 30 to 34 s. From 40 s
                    // upward the bound is 10, giving 30 to 39 s. For 30.5 s the whole-second
                    // remainder is 0, so Math.max raises the bound to 1 and the end is 30 s.
                    int nextValue = random.nextInt(
                            ((int) mMusicLengthUs / 1000000 - 30) < 10
                                    ? Math.max(1, (int) mMusicLengthUs / 1000000 - 30)
                                    : 10);
                    mMusicEndUs = (30 + nextValue) * 1000000;
                }
            }
        }
    }

    private Waveform decodeMp3(String path, long duration, Context c) {
        Mp3Decoder decoder = new Mp3Decoder();
        // The decoder takes its limit in milliseconds, so 39,000,000 µs becomes 39000 ms.
        return decoder.decode(path, duration / 1000, c);
    }

    /**
     * A valley opens when the smoothed gain drops below half the moving average, and closes when
     * it rises back above it. The lowest frame in the valley is marked. It becomes a candidate if
     * it lies between 30 s and 39 s, comes more than 1 s after the previous candidate and has a
     * gain above 0.1. The index recorded is that of the lowest frame, which the tests also use.
     */
    private void findValleys() {
        boolean inValley = false;
        int start = 0;

        List<FrameInfo> frames = mWaveform.getFrames();
        int frameSize = frames.size();

        double min = 10000;
        // Time in microseconds of the last accepted candidate. Starting at 0 lets the first one
        // pass the 1 s spacing test.
        double currentCase = 0;

        for (int currentIndex = 0; currentIndex < frameSize; currentIndex++) {
            FrameInfo currentFrame = frames.get(currentIndex);

            // Frames are in time order, so the first frame past 39 s ends the scan; a valley still
            // open at that point is never recorded.
            if (currentFrame.getTimestamp() * 1000 > MUSIC_END_UPPER_BOUND) {
                break;
            }

            // Clears edge flags from earlier passes but keeps major edges.
            if (!currentFrame.IsMajorEdge()) {
                currentFrame.setSegmentEdge(false);
            }
            double gain = currentFrame.getNormalizedGain();
            double peak = currentFrame.getAverageGain() * 0.5;
            if (inValley) {
                if (gain < min) {
                    min = gain;
                    start = currentIndex;
                }
                if (gain > peak) {
                    FrameInfo f = frames.get(start);
                    f.setInZone(true);
                    f.setSegmentEdge(true);

                    // Example: a candidate at 31.2 s sets currentCase to 31,200,000, so a valley
                    // bottom at 31.8 s is rejected while one at 32.5 s can pass.
                    if ((long) (f.getTimestamp() * 1000) > MUSIC_END_LOWER_BOUND
                            && (long) (f.getTimestamp() * 1000) < MUSIC_END_UPPER_BOUND
                            && (long) (f.getTimestamp() * 1000) > currentCase + 1000000
                            && f.getNormalizedGain() > 0.1) {
                        mCandidateEdgeGroup.add(Integer.valueOf(start));
                        currentCase = f.getTimestamp() * 1000;
                    }

                    inValley = false;
                }
            } else {
                if (gain < peak) {
                    start = currentIndex;
                    inValley = true;
                    min = gain;
                }
            }
        }
    }

    private void chooseEndSegment() {
        List<FrameInfo> frames = mWaveform.getFrames();
        if (!mCandidateEdgeGroup.isEmpty()) {
            int minGroup = 0;
            for (int i = 0; i < mCandidateEdgeGroup.size(); i++) {
                // The strict comparison keeps the earliest of several candidates that share the
                // lowest gain.
                if (frames.get(mCandidateEdgeGroup.get(i)).getNormalizedGain() < frames.get(
                        mCandidateEdgeGroup.get(minGroup)).getNormalizedGain()) {
                    minGroup = i;
                }
                Log.d(LOG_TAG, "Candidate " + i + " , time = " + frames.get(mCandidateEdgeGroup.get(i)).getTimestamp() + " gain = " + frames.get(mCandidateEdgeGroup.get(i)).getNormalizedGain());
            }
            mMusicEndUs = (long) (frames.get(mCandidateEdgeGroup.get(minGroup)).getTimestamp() * 1000);
        } else {
            // With no candidate, the end falls back to 30 s.
            mMusicEndUs = MUSIC_END_LOWER_BOUND;
        }

        // Keeps the end no later than the length passed to the constructor.
        if (mMusicEndUs > mMusicLengthUs) {
            mMusicEndUs = mMusicLengthUs;
        }

        Log.d(LOG_TAG, "chooseStartSegment, mMusicEnd = " + mMusicEndUs);
    }

    public long getMusicEndTimeUs() {
        return mMusicEndUs;
    }
}
