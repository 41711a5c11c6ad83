/*
 * Analyzes an audio file on a background thread to propose trim sections as start and end frame
 * indices. It reads per-frame gains through CheapSoundFile, smooths and normalizes them into a
 * 0..1 waveform, and computes a moving average of that waveform. Hotspots are frames where the
 * gain climbs back above 60% of the average after a dip. From the hotspots it builds start/end
 * arrays for the short, medium and long modes, each with at least a mode-dependent number of
 * sections, and then exposes the arrays of the requested mode. The sound file object carries the
 * intermediate arrays between steps, so smoothGain must run before computeMovingAverage, and both
 * before findValleys.
 */
package com.htc.zeroediting.detector;

import android.content.Context;
import android.util.Log;

import com.htc.zeroediting.detector.segment.FloatWindow2;
import com.htc.zeroediting.detector.soundfile.CheapSoundFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Every result field is filled by the worker thread that start launches; until onAnalysisComplete
 * fires, the getters may return null or the results of an earlier run.
 */
public class GainAndValleyAnalyzer {
    
    private static final String LOGTAG = "GainAndValleyAnalyzer";

    /**
     * Set on the worker thread; holds the decoded gains plus the normalized and averaged arrays
     * that later steps read back.
     */
    CheapSoundFile mSoundFile;

    private String mWaveformFilePath;
    private String mValleyFilePath;
    private double[] mWaveform;
    private int[] mValley;
    private int[] mValleyStart;
    private int[] mValleyEnd;

    /**
     * Frame indices of detected hotspots in ascending order, at most one per interval of a
     * sixtieth of the music length; findValleys replaces the whole list.
     */
    private ArrayList<Integer> mHotspots = new ArrayList<Integer>();

    private String mFilePath = null;
    private String mAudioFileName = null;
    private long mMusicFileSize = 0;

    /**
     * Section length in ms for the current mode, capped at the music length; 0 for USER_CUSTOMED.
     */
    private long mTrimmingDuration = 0;
    /**
     * Set from start, then overwritten by each checkTrimmingMode call, so it holds ASSISTED_LONG
     * after findValleys.
     */
    private int mTrimmingMode = -1;

    /**
     * Minimum number of sections a mode must yield; generateSectionStartAndEndInternal adds
     * midpoint sections until it is reached.
     */
    private int mLeastValleyNum = 0;

    File mFile = null;
    /**
     * Timestamp of the last frame, used as the music length.
     */
    private long mMusicLengthMs = 0;

    Context mContext;
    /**
     * Index of the last frame, numFrames - 1.
     */
    private int mLastIndex = 0;

    /**
     * Tolerance, in frames, for snapping a hotspot to a section start or to its ideal end; derived
     * from the mode's compensation time.
     */
    private int mIndexRangeOfCompensationOfTrimmingTime = -1;
    /**
     * Per-frame timestamps in ms, read by findValleys to space out hotspots.
     */
    private long[] mTimestamps;

    // valley quantity(short >= medium >= long)
    private int[] mValleyStartShort;
    /**
     * Each start/end pair is filled by refineValleyArray for its mode, with start[i] paired with
     * end[i] and both given as frame indices.
     */
    private int[] mValleyEndShort;
    private int[] mValleyStartMedium;
    private int[] mValleyEndMedium;
    private int[] mValleyStartLong;
    private int[] mValleyEndLong;

    // for SCORE levels, define 4 modes
    public static final int ASSISTED_SHORT = 1;
    public static final int ASSISTED_MEDIUM = 2;
    public static final int ASSISTED_LONG = 3;
    public static final int USER_CUSTOMED = 4;

    /**
     * Target section lengths in ms per mode; the compensation times are the matching snap
     * tolerances of 3, 6 and 12 seconds.
     */
    private static final int SHORT_DUARTION = 15 * 1000;
    private static final int MEDIUM_DUARTION = 30 * 1000;
    private static final int LONG_DUARTION = 60 * 1000;
    private static final int SHORT_COMPENSATION_TIME = 3 * 1000; // 3 secs
    private static final int MEDIUM_COMPENSATION_TIME = 2 * SHORT_COMPENSATION_TIME;
    private static final int LONG_COMPENSATION_TIME = 4 * SHORT_COMPENSATION_TIME;

    private static final boolean LOG_VALLEY_ENABLE = false;

    // listener notified when the analysis is complete
    GainAndValleyAnalyzerListener mGainAndValleyAnalyzerListener = null;

    /**
     * Stores the inputs and returns at once, while the analysis runs on a new thread. The mode
     * passed here decides which mode's arrays getValleyStart and getValleyEnd expose once the work
     * ends.
     */
    public void start(final String filePath, final int mode, Context context) {
        Log.d(LOGTAG, "[kyletrim5+] filePath = " + filePath + " mode = " + mode);

        mContext = context;
        mFilePath = filePath;
        mFile = new File(mFilePath);

        mTrimmingMode = mode;
        createSoundFileAndGetGain(mTrimmingMode);

    }

    private void createSoundFileAndGetGain (final int mode) {

        // The worker runs the steps in a fixed order, each reading what the previous step stored
        // on mSoundFile. mMode keeps the requested mode because checkTrimmingMode overwrites
        // mTrimmingMode during findValleys.
        Thread t = new Thread() {
            private int mMode = mode;

            public void run() {
                try {

                    long startTime = System.currentTimeMillis();

                    // If create returns null, or any step throws, the listener is called with no
                    // waveform.
                    mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), mContext);
                    if (mSoundFile == null) {
                        throw new IOException("File format not supported.");
                    }

                    // Generate the waveform
                    smoothGain();
                    // (int)(25 * 3.08) is 77, so the averaging window is 77 frames wide and its
                    // half is 38.
                    final int range = (int) (25 * 3.08);
                    computeMovingAverage(range);

                    // find valley
                    findValleys();

                    long finishTime = System.currentTimeMillis();
                    Log.d(LOGTAG, "[kyletrim5+][perf] Analysis time = "
                            + (finishTime - startTime));

                    // Runs after findValleys, which has already selected arrays using the
                    // overwritten mTrimmingMode; this call restores the caller's mode.
                    // USER_CUSTOMED or an unknown mode leaves both arrays null.
                    generateSectionStartAndEnd(mMode);

                    // callback to tell that A&V analysis is complete and results available
                    if (mGainAndValleyAnalyzerListener != null) {
                        // The callback runs on this worker thread, not on the thread that called
                        // start.
                        mGainAndValleyAnalyzerListener.onAnalysisComplete();
                    }

                } catch (Exception e) {
                    // Any exception ends here, including an out-of-bounds read of mTimestamps when
                    // the file has no frames. A null waveform marks the failure for callers of
                    // getWaveform, but the valley arrays may still hold earlier results.
                    e.printStackTrace();
                    mWaveform = null;
                    if (mGainAndValleyAnalyzerListener != null) {
                        mGainAndValleyAnalyzerListener.onAnalysisComplete();
                    }
                }
            }
        };
        t.start();
    }
    
    /**
     * Smoothing and Normalization of gain 
     */
    final void smoothGain() {

        final int numFrames = mSoundFile.getNumFrames();
        final int[] gainsIn = mSoundFile.getFrameGains();
        final double[] gainsSmooth = new double[numFrames];
        // smooth; a gain of 210 marks an unset frame and is treated as 0
        if (numFrames == 1) {
            if (gainsIn[0] == 210) {
                gainsIn[0] = 0;
            }
            gainsSmooth[0] = gainsIn[0];
        } else if (numFrames == 2) {
            if (gainsIn[0] == 210) {
                gainsIn[0] = 0;
            }
            if (gainsIn[1] == 210) {
                gainsIn[1] = 0;
            }
            gainsSmooth[0] = gainsIn[0];
            gainsSmooth[1] = gainsIn[1];
        } else if (numFrames > 2) {
            if (gainsIn[0] == 210) {
                gainsIn[0] = 0;
            }
            if (gainsIn[1] == 210) {
                gainsIn[1] = 0;
            }
            // Interior frames take the mean of themselves and both neighbours, and the two end
            // frames the mean with their one neighbour; for gains 10, 40 and 70 this gives 25, 40
            // and 55.
            gainsSmooth[0] = gainsIn[0] / 2.0 + gainsIn[1] / 2.0;
            // Zeroing happens in place in gainsIn, so a frame zeroed at step i counts as 0 when
            // step i+1 uses it as its left neighbour.
            for (int i = 1; i < numFrames - 1; i++) {
                if (gainsIn[i] == 210) {
                    gainsIn[i] = 0;
                    gainsSmooth[i] = 0;
                } else {
                    gainsSmooth[i] = gainsIn[i - 1] / 3.0 + gainsIn[i] / 3.0
                            + gainsIn[i + 1] / 3.0;
                }
            }
            gainsSmooth[numFrames - 1] = gainsIn[numFrames - 2] / 2.0
                    + gainsIn[numFrames - 1] / 2.0;
        }

        // Find the range of the waveform
        double rangeTop = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (gainsSmooth[i] > rangeTop) {
                rangeTop = gainsSmooth[i];
            }
        }

        // make the range things constant accross files
        final double rangeMin = 1.0;
        final double rangeMax = 255.0;

        if (rangeTop < rangeMin) {
            rangeTop = rangeMin;
        }
        //get a multiplier for the raw waveform data so it will not over the range
        final double rangeMultiplier = (rangeMax / rangeTop) < 1.0 ? (rangeMax / rangeTop) : 1.0;
        final int[] histogram = new int[(int) rangeMax + 1]; // 0 ~ 255
        double gainPeak = 0.0;

        // Convert the gain data and get its histogram
        int number;
        for (int i = 0; i < numFrames; i++) {
            // The cast truncates, so 254.9 falls in bin 254; the clamps keep the bin index inside
            // the histogram.
            number = (int) (gainsSmooth[i] * rangeMultiplier);
            if (number < 0) {
                number = 0;
            }
            if (number > (int) rangeMax) {
                number = (int) rangeMax;
            }
            if (number > gainPeak) {
                gainPeak = number;
            }
            histogram[number]++; // gains with the number of times a value occurs
        }
        // Find the floor value of the histogram
        double gainFloor = 0.0;
        int i = 0;
        // Floor: walk the bins upward from 0, summing counts, until at least numFrames/60 frames
        // have been passed. For 6000 frames this stops once 100 frames are counted, leaving
        // gainFloor one bin past the bin that reached the count. With fewer than 60 frames the
        // limit is 0 and gainFloor stays 0.
        while (gainFloor < rangeMax && (i < (numFrames / 60))) {
            i += histogram[(int) gainFloor];
            gainFloor++;
        }
        // Find the ceiling of the histogram
        i = 0;
        // Ceiling: walk down from the highest bin until numFrames/100 frames are counted, but not
        // below 2. For 6000 frames the 60 loudest frames are passed, so brief peaks do not stretch
        // the range.
        while (gainPeak > 2.0 && i < (numFrames / 100)) {
            i += histogram[(int) gainPeak];
            gainPeak--;
        }
        final double gainRange = gainPeak - gainFloor;
        double noramlization;
        mWaveform = new double[numFrames];
        // WMA files get a constant added after squaring, larger for a wider gain range. When that
        // offset is nonzero no value is exactly 0, so the zero-run check below never counts.
        double alien_noise_offset = 0;
        // Normalization
        if (mSoundFile.getFiletype().equalsIgnoreCase("WMA")) {
            if (gainRange < 30) {
                alien_noise_offset = 0;
            } else if (gainRange < 80) {
                alien_noise_offset = 0.03;
            } else if (gainRange < 110) {
                alien_noise_offset = 0.08;
            } else if (gainRange < 140) {
                alien_noise_offset = 0.13;
            } else {
                alien_noise_offset = 0.15;
            }
        }
        int framesSequenceWithZeroGain = 0;
        for (i = 0; i < numFrames; i++) {
            // Maps the scaled gain so the floor becomes 0 and the ceiling 1, clamps it, then
            // squares it, which pushes quiet frames further down: 0.5 becomes 0.25.
            noramlization = ((gainsSmooth[i] * rangeMultiplier) - gainFloor)
                    / gainRange;

            if (noramlization < 0.0) {
                gainsSmooth[i] = 0;
            } else if (noramlization > 1.0) {
                gainsSmooth[i] = 1.0;
            } else {
                gainsSmooth[i] = noramlization;// 0~1.0
            }
            gainsSmooth[i] = gainsSmooth[i] * gainsSmooth[i] + alien_noise_offset;

            // In the last 119 frames, count consecutive frames that are zero along with their
            // predecessor. Once ten have been counted, every remaining frame is set to 0, and a
            // nonzero frame before that resets the count.
            if (i > numFrames - 120) {
                if (framesSequenceWithZeroGain >= 10) {
                    gainsSmooth[i] = 0;
                } else if (i > 0 && gainsSmooth[i] == 0 && gainsSmooth[i - 1] == 0) {
                    framesSequenceWithZeroGain++;
                } else {
                    framesSequenceWithZeroGain = 0;
                }
            }
            mWaveform[i] = gainsSmooth[i];
        }
        // Stores the result on the sound file, where computeMovingAverage and findValleys read it;
        // mWaveform holds the same values for getWaveform.
        mSoundFile.setFrameNorGains(gainsSmooth, numFrames);
    }

    /**
     *  Find the Valley and Rising Edge;
     */
    final void findValleys() {
        // Needs smoothGain and computeMovingAverage to have run, because it reads both of their
        // arrays back from the sound file.
        final int numFrames = mSoundFile.getNumFrames();
        final double[] mNormalization = mSoundFile.getFrameNorGains();
        final double[] mMovingAverage = mSoundFile.getFrameAvgGains();
        mTimestamps = mSoundFile.getFrameTimestamps();
        
        ArrayList<Integer> candidateValley = new ArrayList<Integer>();
        ArrayList<Integer> valleyValue = new ArrayList<Integer>();
        double threshold;
        double mainLevel = 10000; // must be large enough for initial min level
        long timeLastEndOrValley = 0;
        mMusicLengthMs = mTimestamps[numFrames-1];
        mLastIndex = mSoundFile.getNumFrames() - 1;

        // Hotspots are spaced at least this far apart; a track of 180000 ms gives 3000 ms, so
        // there are roughly 60 hotspots at most.
        long valleyLeastInteval = (mMusicLengthMs / 60);
        Log.d(LOGTAG, "[kyletrim] musicLength = " + mMusicLengthMs + " valleyLeastInteval = " + valleyLeastInteval);
        Log.d(LOGTAG, "[kyletrim] numFrames = " + numFrames);
        // State 0 means at or above the threshold, and state 1 means inside a dip below it.
        int state = 0;
        for (int i = 0; i < numFrames; i++) {

            // A frame counts as low when it is below 60% of its moving average. Where the average
            // was left at 0, at the first frame and the last 38, no frame counts as low.
            threshold = mMovingAverage[i] * 0.6;

            if (state == 0) {
                if (mNormalization[i] < threshold) {
                    mainLevel = mNormalization[i];
                    state = 1;
                }
            } else {
                if (mNormalization[i] < mainLevel) {
                    mainLevel = mNormalization[i];
                }
                if (mNormalization[i] > threshold) {
                    // The candidate is the frame where the gain climbs back over the threshold,
                    // the rising edge after the dip, not the dip's lowest point.
                    candidateValley.add(i);
                    state = 0;
                }
            }
            //Only report local minimal
            if (mTimestamps[i] - timeLastEndOrValley > valleyLeastInteval) {
                if (!candidateValley.isEmpty()) {
                    int valleyCandidateIndex = 0;
                    for (int j = 1; j < candidateValley.size(); j++) {
                        if (mNormalization[candidateValley.get(j)] < mNormalization[candidateValley.get(valleyCandidateIndex)]) {
                            valleyCandidateIndex = j;
                        }
                    }
                    valleyValue.add(candidateValley.get(valleyCandidateIndex));
                }
                timeLastEndOrValley = mTimestamps[i];
                candidateValley.clear();
            }
        }
        // The indices are ascending because they are added in frame order.
        mHotspots = valleyValue;
        generateSectionStartAndEndInternal(ASSISTED_SHORT);
        generateSectionStartAndEndInternal(ASSISTED_MEDIUM);
        generateSectionStartAndEndInternal(ASSISTED_LONG);
        generateSectionStartAndEnd(mTrimmingMode);
    }
    
    /**
     *  Moving average which roughly considerate context as background density
     * @param range
     */
    final void computeMovingAverage (final int range) {

        final int numFrames = mSoundFile.getNumFrames();
        final double[] mNormalization = mSoundFile.getFrameNorGains();

        // With range 77 and half 38, the average is written at i - 38 once i passes 38, so only
        // indices 1 through numFrames - 39 are filled and the rest stay 0.0.
        final double[] gainsAverage = new double[numFrames];
        final int half = range / 2;

        final FloatWindow2 window = new FloatWindow2(range);

        for (int i = 0; i < numFrames; i++) {
            window.add((float) mNormalization[i]);
            if (i > half) {
                gainsAverage[i - half] = window.average();
            }
        }
        mSoundFile.setFrameAvgGains(gainsAverage);
    }

    /**
     * Sets the duration, minimum section count and snap tolerance for a mode. The division for
     * mLeastValleyNum is on longs and truncates before Math.ceil, so 180000 ms gives 3 + 1 = 4 for
     * short, 1 + 1 = 2 for medium (per 100000 ms) and 1 + 1 = 2 for long (per 150000 ms).
     */
    private void checkTrimmingMode(int mode) {
        // check mode
        switch (mode) {
        case ASSISTED_SHORT:
            if (SHORT_DUARTION >= mMusicLengthMs) {
                mTrimmingDuration = mMusicLengthMs;
            } else {
                mTrimmingDuration = SHORT_DUARTION;
            }
            mTrimmingMode = ASSISTED_SHORT;
            mLeastValleyNum = (int) Math.ceil(mMusicLengthMs / LONG_DUARTION) + 1;
            mIndexRangeOfCompensationOfTrimmingTime = timeMsToIndexOfFrame(SHORT_COMPENSATION_TIME);

            break;

        case ASSISTED_MEDIUM:
            if (MEDIUM_DUARTION < mMusicLengthMs) {
                mTrimmingDuration = MEDIUM_DUARTION;;
            } else {
                mTrimmingDuration = mMusicLengthMs;
            }
            mTrimmingMode = ASSISTED_MEDIUM;
            mLeastValleyNum = (int) Math.ceil(mMusicLengthMs / (100 * 1000)) + 1;
            mIndexRangeOfCompensationOfTrimmingTime = timeMsToIndexOfFrame(MEDIUM_COMPENSATION_TIME);
            break;

        case ASSISTED_LONG:
            if (LONG_DUARTION < mMusicLengthMs) {
                mTrimmingDuration = LONG_DUARTION;
            } else {
                mTrimmingDuration = mMusicLengthMs;
            }
            mTrimmingMode = ASSISTED_LONG;
            mLeastValleyNum = (int) Math.ceil(mMusicLengthMs / (LONG_DUARTION + LONG_DUARTION + MEDIUM_DUARTION)) + 1;
            mIndexRangeOfCompensationOfTrimmingTime = timeMsToIndexOfFrame(LONG_COMPENSATION_TIME);
            break;

        // USER_CUSTOMED and the default branch leave mLeastValleyNum and the tolerance as the
        // previous call set them; the default falls back to the medium duration.
        case USER_CUSTOMED:
            mTrimmingDuration = 0;
            mTrimmingMode = -1;
            break;

        default:
            mTrimmingDuration = MEDIUM_DUARTION;
            mTrimmingMode = ASSISTED_MEDIUM;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setGainAndValleyAnalyzerListener(GainAndValleyAnalyzerListener listener) {
        mGainAndValleyAnalyzerListener = listener;
    }

    /**
     * Definition of Blanking Time interval which consists of leading time and tail time
     *   Leading time: before start point
     *   Tailing time: after end point
     *   
     *   ___________... leading ........__________..... tailing ...........____________
     */
    public void generateSectionStartAndEndInternal(int mode) {
        // Builds start and end frame pairs for one mode from mHotspots and hands them to
        // refineValleyArray. At most one section comes from the hotspots, and the rest are filled
        // in at the midpoints of the widest gaps.
        int hotspotNum = mHotspots.size();
        ArrayList<Integer> leadingTimeArray = new ArrayList<Integer>();
        ArrayList<Integer> tailingTimeArray = new ArrayList<Integer>();
        int startValleyIndex = 0;

        checkTrimmingMode(mode);
        // Section length in frames minus one, so that start plus this value is the section's last
        // frame; 15000 ms at 26 ms per frame is 576 frames, which gives 575.
        int trimDurationIdeal = timeMsToIndexOfFrame(mTrimmingDuration) - 1;
        if (mHotspots.isEmpty()) {
            // NO hotspot. Use the start point as 0. Directly add start/end point
            leadingTimeArray.add(startValleyIndex + 0);
            tailingTimeArray.add(startValleyIndex + trimDurationIdeal);

        } else if (hotspotNum <= 1) {
            // single hotspot

            long tailPartStartTimeInterval = IndexOfFrameToTimeMs(mLastIndex) - IndexOfFrameToTimeMs(mHotspots.get(0)) - mTrimmingDuration;

            if (tailPartStartTimeInterval < 0) { // a section starting at hotspot[0] would run past the end, start from 0

                leadingTimeArray.add(startValleyIndex + 0); //add start point is zero
                tailingTimeArray.add(startValleyIndex + trimDurationIdeal);

            } else { // start dragger from hotSpot[0]

                leadingTimeArray.add(mHotspots.get(0));
                tailingTimeArray.add(mHotspots.get(0) + trimDurationIdeal);
            }
        } else { // hotspotNum > 1
            // calculate the nearest valley value, built the array

            boolean inValley = false;
            // The sentinel keeps the first hotspot out of the skip window below, because real
            // indices lie far from -10000 unless the tolerance exceeds 10000 frames.
            int currentValleyEnd = -10000;
            // The loop stops as soon as the first section is closed, so it yields at most one
            // start/end pair.
            for (int i = 0; i < hotspotNum; i++) {
                if (!inValley) { // new start point

                    long tailingPartStartTimeInterval = IndexOfFrameToTimeMs(mLastIndex)
                            - IndexOfFrameToTimeMs(mHotspots.get(i))
                            - mTrimmingDuration;

                    if (tailingPartStartTimeInterval < 0) { // a section starting here would run past the end of the music

                        if (leadingTimeArray.size() == 0) { // no start point added yet

                            leadingTimeArray.add(startValleyIndex + 0);
                            // The fallback end is clamped to mLastIndex - 1 when a full section
                            // would overrun the music.
                            if (startValleyIndex + trimDurationIdeal < mLastIndex - 1) {
                                tailingTimeArray.add(startValleyIndex + trimDurationIdeal);
                            } else {
                                tailingTimeArray.add(startValleyIndex + mLastIndex - 1);
                            }
                        }

                        break; // finish adding valley in tail mode
                    }

                    // A hotspot within the tolerance on either side of currentValleyEnd is skipped
                    // instead of opening a section.
                    if (mHotspots.get(i) < mIndexRangeOfCompensationOfTrimmingTime
                            + currentValleyEnd
                            && mHotspots.get(i) > currentValleyEnd
                                    - mIndexRangeOfCompensationOfTrimmingTime) {
                        inValley = false;
                    } else {
                        leadingTimeArray.add(mHotspots.get(i));
                        inValley = true;
                        currentValleyEnd = mHotspots.get(i);
                    }

                    // When the new start is the last hotspot, the section runs the ideal length
                    // from it.
                    if (i == hotspotNum - 1) {
                        tailingTimeArray.add(mHotspots.get(i) + trimDurationIdeal);
                        break;
                    }
                } else {

                    // Once a later hotspot reaches the ideal end minus the tolerance, the section
                    // closes: on that hotspot if it also lies within the tolerance past the ideal
                    // end, otherwise at the ideal end. With start 1000, length 575 and tolerance
                    // 115, a hotspot at 1600 lies in 1460..1690 and becomes the end, while one at
                    // 1800 gives the end 1575.
                    if (mHotspots.get(i) >= currentValleyEnd + trimDurationIdeal
                            - mIndexRangeOfCompensationOfTrimmingTime) {
                        // out of valley
                        if (mHotspots.get(i) <= currentValleyEnd + trimDurationIdeal
                                + mIndexRangeOfCompensationOfTrimmingTime) {
                            tailingTimeArray.add(mHotspots.get(i));
                        } else {
                            tailingTimeArray.add(currentValleyEnd + trimDurationIdeal);
                            currentValleyEnd = currentValleyEnd + trimDurationIdeal;
                        }
                        break;
                    } else {
                        // Running out of hotspots inside a section ends it at the ideal length.
                        if (inValley == true && i == hotspotNum - 1) {
                            tailingTimeArray.add(currentValleyEnd + trimDurationIdeal);
                            break;
                        }
                    }
                }

            }
        }

        int startTimeOfLeadingArraySize = leadingTimeArray.size();

        ArrayList<Integer> newDefaultPoints = new ArrayList<Integer>();
        // Latest start frame that still leaves a full section before the last frame.
        int endPointOfMusicIndex = mLastIndex - timeMsToIndexOfFrame(mTrimmingDuration);
        // Adds sections until mLeastValleyNum starts exist. Each round lists 0, the current starts
        // and endPointOfMusicIndex, finds the widest gap between neighbours and starts a section
        // at its midpoint. For starts [1000] and endpoint 6324 the gaps are 1000 and 5324, so a
        // section opens at (1000 + 6324) / 2 = 3662.
        if (startTimeOfLeadingArraySize < mLeastValleyNum) {
            for (; startTimeOfLeadingArraySize < mLeastValleyNum; startTimeOfLeadingArraySize++) {
                newDefaultPoints.add(startValleyIndex);
                newDefaultPoints.addAll(leadingTimeArray);
                newDefaultPoints.add(endPointOfMusicIndex);
                int maxWidthIndex = 0;
                // find the widest centor point
                for (int i = 0; i < newDefaultPoints.size() - 2; i++) {
                    if ((newDefaultPoints.get(i + 2) - newDefaultPoints.get(i + 1)) > (newDefaultPoints
                            .get(maxWidthIndex + 1) - newDefaultPoints.get(maxWidthIndex))) {
                        maxWidthIndex = i + 1;
                    }
                }
                int newDefaultPointLeadingTime = newDefaultPoints.get(maxWidthIndex);
                int newDefaultPointTailingTime = newDefaultPoints.get(maxWidthIndex + 1);
                int newDefaultCenterPoint = (newDefaultPointLeadingTime + newDefaultPointTailingTime) / 2;
                leadingTimeArray.add(newDefaultCenterPoint);
                // This end uses the full duration in frames, one more than trimDurationIdeal.
                tailingTimeArray.add(newDefaultCenterPoint + timeMsToIndexOfFrame(mTrimmingDuration));
                // Keeps the starts ascending so the next round measures gaps between true
                // neighbours.
                bubbleSort(leadingTimeArray);
                newDefaultPoints.clear();
            }
            bubbleSort(leadingTimeArray);
            // Starts and ends are sorted separately, so each start is paired with the end of the
            // same rank.
            bubbleSort(tailingTimeArray);
        }
        // The arrays are stored under the given mode; other modes are not touched.
        refineValleyArray(leadingTimeArray, tailingTimeArray, mode);

        dumpValley();
    }

    /**
     * Points mValleyStart and mValleyEnd at a mode's stored arrays, sharing them without copying;
     * USER_CUSTOMED and unknown modes give null.
     */
    public void generateSectionStartAndEnd (int mode) {
        switch (mode) {

        case ASSISTED_SHORT:
            mValleyStart = mValleyStartShort;
            mValleyEnd = mValleyEndShort;
            break;
        case ASSISTED_MEDIUM:
            mValleyStart = mValleyStartMedium;
            mValleyEnd = mValleyEndMedium;
            break;
        case ASSISTED_LONG:
            mValleyStart = mValleyStartLong;
            mValleyEnd = mValleyEndLong;
            break;
        default:
            mValleyStart = null;
            mValleyEnd = null;
            break;
        }
    }
    /**
     * Recombinate the " Valley Array = {(start[i], end[i]),...}" 
     * @param Start
     * @param End
     * @param mode
     */
    private void refineValleyArray (ArrayList<Integer> Start, ArrayList<Integer> End, int mode) {
        // Copies start[i] and end[i] into new int arrays sized by Start, replacing that mode's
        // earlier arrays; for any other mode nothing is stored.
        int validValleySize = Start.size();

        Log.d(LOGTAG, "[kyletrim] valleyNum = " + validValleySize);
        switch (mode) {
        case ASSISTED_SHORT:
            mValleyStartShort = new int[validValleySize];
            mValleyEndShort = new int[validValleySize];

            for (int i = 0; i < validValleySize; i++) {
                mValleyStartShort[i] = Start.get(i);
                mValleyEndShort[i] = End.get(i);
            }
            break;

        case ASSISTED_MEDIUM:
            mValleyStartMedium = new int[validValleySize];
            mValleyEndMedium = new int[validValleySize];
            for (int i = 0; i < validValleySize; i++) {
                mValleyStartMedium[i] = Start.get(i);
                mValleyEndMedium[i] = End.get(i);
            }
            break;

        case ASSISTED_LONG:
            mValleyStartLong = new int[validValleySize];
            mValleyEndLong = new int[validValleySize];
            for (int i = 0; i < validValleySize; i++) {
                mValleyStartLong[i] = Start.get(i);
                mValleyEndLong[i] = End.get(i);
            }
            break;
        default:
            break;
        }
    }
    
    public String getWaveformFilePath() {
        return mWaveformFilePath;
    }

    public String getValleyFilePath() {
        return mValleyFilePath;
    }

    /**
     * Returns the shared array, which is null after a failed analysis.
     */
    public double[] getWaveform() {
        return mWaveform;
    }

    public int[] getValley() {
        return mValley;
    }
    
    /**
     * Null until generateSectionStartAndEnd selects a stored mode.
     */
    public int[] getValleyStart() {
        return mValleyStart;
    }

    public int[] getValleyEnd() {
        return mValleyEnd;
    }
    
    public long getMusicFileSize () {
        return mMusicFileSize;
    }

    public interface GainAndValleyAnalyzerListener {
        void onAnalysisComplete();
    }

    /**
     * Truncates to whole ms: 1152 samples at 44100 Hz is 26.12 ms, reported as 26.
     */
    public int getTimeMsPerFrame() {
        return (int)(((float)mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate()) * 1000);
    }

    /**
     * Truncating division: 3000 ms at 26 ms per frame gives 115 frames.
     */
    private int timeMsToIndexOfFrame(long timeMs) {
        return (int)((float) timeMs / getTimeMsPerFrame());
    }

    /**
     * Uses the truncated frame duration, so it inverts timeMsToIndexOfFrame only up to rounding.
     */
    private long IndexOfFrameToTimeMs(int frameNumber) {
        return getTimeMsPerFrame() * frameNumber;
    }

    private void dumpHotSpot(ArrayList<Integer> hotspots) {
        Log.d(LOGTAG, "[kyletrim] Dump hotspot index");
        for (int i = 0; i < hotspots.size(); i++) {
            Log.d(LOGTAG, "[kyletrim5+] valleys " + i + " value = "
                    + hotspots.get(i));
        }
    }
    /**
     * Logs the short-mode pairs, whichever mode was just built.
     */
    private void dumpValley() {
        Log.d(LOGTAG, "[kyletrim] Dump valley");
        for (int i = 0; i < mValleyStartShort.length; i++) {
            Log.d(LOGTAG, "[kyletrim5] mValleyStartShort " + i + " value = "
                    + mValleyStartShort[i]);
            Log.d(LOGTAG, "[kyletrim5] valleyendShort " + i + " value = "
                    + mValleyEndShort[i]);
        }
    }

    private void dumpValley(ArrayList<Integer> valley) {
        for (int i = 0; i < valley.size(); i++) {
            Log.d(LOGTAG, "[kyletrim5] Valley " + i + " value = "
                    + valley.get(i));
        }
    }

    /**
     * Sorts ascending in place. Each pass moves the largest remaining value to the end of the
     * unsorted part, so the scanned length shrinks by one, and a pass with no swap ends the sort.
     */
    private void bubbleSort(ArrayList<Integer> array) {
        int j;
        boolean flag = true;
        int temp;
        int arraySize = array.size();
        while (flag) {
            flag = false;
            for (j = 0; j < arraySize - 1; j++) {
                if (array.get(j) > array.get(j + 1)) {
                    temp = array.get(j);
                    array.set(j, array.get(j + 1));
                    array.set(j + 1, temp);
                    flag = true;
                }
            }
            arraySize--;
        }
    }
}
