/*
 * Detects beats in one frequency band of successive spectra. detect computes a rectified spectral
 * flux for each new timestamp and keeps it in a 19-slot flux window beside a matching ring of
 * timestamps. Local flux maxima above twice the window average become candidates in a 13-slot peak
 * window. Once more than WORKING_INTERVAL has passed since the last chosen peak, detect picks a
 * transition peak from the candidates, flags up to two earlier strong ones as effect peaks, and
 * raises the ProcessPeak flag read through isProperBeat. Most timing and peak state is static and
 * so shared by every instance; callers move it through the static clear, update and set methods.
 * Times are in microseconds.
 */
package com.htc.zeroediting.detector;

public class BeatDetector2 {

    private static final String  LOGTAG            = "BeatDetector";
    private static final boolean LOG_BD            = false;

    public static final long     BEAT_INTERVAL_MIN = 1000000;              // 1s
    private static final long    BEAT_INTERVAL_1   = 1000000;              // 1s
    private static final long    BEAT_INTERVAL_2   = 0;                    // 0s
    private static final long    COMPENSATE_TIME   = 0;                    // 0s
    private static final long    TIMEOUT           = 2800000;              // 2.8s

    private static final float   EnergyThreshold_1band = 0;
    private static final float   EnergyThreshold_2band = 0;
    private static final float   EnergyThreshold_3band = 0;
    private static final float   EnergyThreshold_4band = 0;
    private static final int     APPLY_TRANSITION     = 1;
    private static final int     APPLY_EFFECT         = 2;

    private static final float   ENERGY_TOO_LOW       = -1f;

    private int                  band_num             = -1;
    /**
     * Static, so one detector's segment selection is visible through every instance's
     * isProperBeat.
     */
    private static boolean       ProcessPeak          = false;
    private static boolean       hasApplyEffect       = false;
    private static boolean       hasUpdateEffect      = false;

    private static long          beatCountTime        = 0;

    /**
     * Starts at -100, so until updatePeak sets it, getDecayedPeakAverage counts 100 extra
     * iterations.
     */
    private static int           lastPeakIteration    = -100;
    private static long          lastPeakTime         = 0L;
    /**
     * Slot of the last chosen transition peak, looked up in peakWindowTemp. A value of -1, set by
     * reset or by a segment with no candidate, means there is no earlier peak to compare against.
     */
    private static int           lastMaxIndex         = 0;
    private static long          curPeakTime          = 0;
    private static float         peakMax              = -1000;
    private static long          peakMaxTime          = 0;
    private static float         EffectMax            = -1000;
    private static long          EffectMaxTime        = 0;
    /**
     * Static round-robin counter. Each constructor advances it 0,1,2,3,0,... to hand out band
     * numbers.
     */
    private static int           global_band_num      = -1;

    private int                  lowIndex;
    private int                  highIndex;
    private int                  FLUX_WINDOW_SIZE     = 19;
    private int                  PEAK_WINDOW_SIZE     = 13;
    /**
     * (19+1)/2 = 10 is the same offset getMiddleValue uses, so getPrevious(FLUX_WINDOW_HALF_SIZE)
     * gives the timestamp of the middle flux value.
     */
    private int                  FLUX_WINDOW_HALF_SIZE = (FLUX_WINDOW_SIZE + 1) / 2;
    private int                  iteration          = 0;

    private FloatWindow fluxWindow;
    private FloatWindow peakWindow;
    /**
     * Within this class it is only read and flagged. detect compares against its score at
     * lastMaxIndex and marks that slot APPLY_EFFECT when a stronger peak replaces it.
     */
    private FloatWindow peakWindowTemp;
    private FloatWindow updateWindow;
    private PresnetationTimeUsWindow preTimeWindow;

    private boolean              savePeak;
    private boolean              reportPeak;

    private float                peakAverage;
    private float                peakDecayPerIteration;
    private float                peakSaveLevel;
    private float                peakReportLevel;
    private float                threshold;
    private float                flux;
    private float                peak;
    private float                maxFlux;

    private float                VOLUME_THREASHOLD    = 30;

    private long                 WORKING_INTERVAL;
    private float                EffectThresholdLevel;
    private float                EffectEnergyThreshold;
    private float                CurEnergy = 0;
    private int                  beatCount = 0;
    private int                  processCount;

    private BeatDetectorListener beatDetectorListener;

    /**
     * Set when a stronger peak inside BEAT_INTERVAL_1 replaced the last chosen one. The next
     * segment then cannot compensate again and searches past the 1s gap instead.
     */
    private boolean              isCompensated = false;

    public BeatDetector2(int low, int high) {
        lowIndex  = low;
        highIndex = high;

        fluxWindow = new FloatWindow(FLUX_WINDOW_SIZE);
        peakWindow = new FloatWindow(PEAK_WINDOW_SIZE);
        peakWindowTemp = new FloatWindow(PEAK_WINDOW_SIZE);
        updateWindow = new FloatWindow(PEAK_WINDOW_SIZE);
        preTimeWindow = new PresnetationTimeUsWindow(FLUX_WINDOW_SIZE);

        peakAverage           = 0 ;
        peakDecayPerIteration = 0.008f;
        peakSaveLevel         = 0;
        peakReportLevel       = 0.45f;
        WORKING_INTERVAL      = 2500000;
        EffectThresholdLevel  = 0.90f;

        // reset clears static shared state, so constructing a detector also restarts lastPeakTime,
        // curPeakTime and the peak maxima for all existing instances.
        reset();

        // The fifth instance wraps back to band 0. The band picks which EnergyThreshold constant
        // becomes EffectEnergyThreshold.
        global_band_num = global_band_num + 1;
        if(global_band_num == 4)
            global_band_num = 0;

        band_num = global_band_num;

        switch(band_num)
        {
            case 0:
                EffectEnergyThreshold = EnergyThreshold_1band;
                break;

            case 1:
                EffectEnergyThreshold = EnergyThreshold_2band;
                break;

            case 2:
                EffectEnergyThreshold = EnergyThreshold_3band;
                break;

            case 3:
                EffectEnergyThreshold = EnergyThreshold_4band;
                break;
        }
    }

    /**
     * Returns the middle (10-frame delayed) flux, or 0 when time repeats the last stored
     * timestamp. A first call at time 0 also returns 0, because the empty time window reports 0 as
     * its current value. Each processed call also updates the windows, the flags and the shared
     * peak timing.
     */
    public float detect(float[] prev, float[] cur, long time)
    {
        float ret_flux = 0 ;

        if(time != preTimeWindow.getCurrent())
        {
            preTimeWindow.add(time);
            float currentFlux = computeFlux(prev, cur);

            if(currentFlux != -1){
                if (currentFlux > maxFlux) {
                    maxFlux = currentFlux;
                }
            }

            iteration++;
            savePeak = false;
            reportPeak = false;
            ProcessPeak = false;
            // The new flux enters with flag -1 before threshold and flux are read, so the average
            // includes it.
            fluxWindow.add(currentFlux, time, -1, CurEnergy);

            // Example: a window average of 0.3 gives threshold 0.6, and a middle flux of 0.8 then
            // gives peak 0.2, which counts as a beat below.
            threshold = fluxWindow.average()*2;
            flux = fluxWindow.getMiddleValue();
            peak = flux - threshold;

            // Start to process peaks
            long ptime = preTimeWindow.getPrevious(FLUX_WINDOW_HALF_SIZE);
            // A segment closes once the middle frame's time is more than WORKING_INTERVAL past the
            // last chosen peak. For example, with an interval of 2.5s and lastPeakTime at 10s, the
            // first middle time after 12.5s triggers selection.
            if((ptime - lastPeakTime) > WORKING_INTERVAL)
            {
                // isEmpty checks only slot 0. With no candidate stored, the segment yields a
                // synthetic transition at lastPeakTime + WORKING_INTERVAL carrying the current
                // flux.
                if(peakWindow.isEmpty())
                {
                    lastPeakTime =  lastPeakTime + WORKING_INTERVAL; // new window
                    lastMaxIndex = 0;
                    peakWindow.add(flux, lastPeakTime, 1, CurEnergy);
                }
                else if(peakWindow.getValue(1) == 0)
                {
                    // A slot 1 score of 0 is treated as only one candidate stored. That candidate
                    // is accepted only if it lies at least BEAT_INTERVAL_1 after the last peak;
                    // otherwise a synthetic transition is placed at the interval end.
                    if((peakWindow.getTime(0) - lastPeakTime) >= BEAT_INTERVAL_1)
                    {
                        lastPeakTime = peakWindow.getTime(0);
                        lastMaxIndex = 0;
                        peakWindow.setFlag(0, 1);
                        peakWindow.add(flux, lastPeakTime, 1, CurEnergy);// let time of new window have the same time of last max value;
                    }
                    else
                    {
                        lastPeakTime =  lastPeakTime + WORKING_INTERVAL; // new window
                        lastMaxIndex = 0;
                        peakWindow.add(flux, lastPeakTime, 1, CurEnergy);
                    }
                }
                else
                {
                    int curIndex = peakWindow.getCurIndex();
                    // Best unflagged candidate over the whole window, scored as flux*4+energy; -1
                    // if none scores at least 0.
                    int indexT = peakWindow.findMaxValue(0, PEAK_WINDOW_SIZE);
                    int indexM = -1;// mean MaxVr

                    if(indexT != -1)
                    {
                        long maxValueTime = peakWindow.getTime(indexT);
                        // The best candidate lies within 1s of the last peak. detect either looks
                        // past that gap or, if the candidate beats the last chosen peak, lets it
                        // replace that peak.
                        if((maxValueTime - lastPeakTime) <= BEAT_INTERVAL_1)
                        {
                            long TempMaxValueTime = peakWindow.getTime(indexT);
                            long timeDiffFromLastPeak = TempMaxValueTime - lastPeakTime;
                            boolean isImcompletePeak = false;

                            // Treated as having no valid previous peak, with slot 0 of
                            // peakWindowTemp read for the comparison.
                            if(lastMaxIndex == -1){
                                isImcompletePeak = true;
                                lastMaxIndex = 0;
                            }

                            // Search past the gap when the candidate is not stronger than the last
                            // chosen peak, when compensation was used last segment, when there is
                            // no valid previous peak, or when it lies exactly 1s away (the
                            // enclosing check already limits it to at most 1s).
                            if(peakWindow.getValue(indexT) <= peakWindowTemp.getValue(lastMaxIndex) || isCompensated || isImcompletePeak || (timeDiffFromLastPeak >= BEAT_INTERVAL_1))
                            {
                                isCompensated = false;

                                // Find the second peak, the peaks can't be a effect peaks.
                                int a = indexT + 1;

                                // Skips slots whose time is within 1s of the last peak and stops
                                // at the window end.
                                while((a < PEAK_WINDOW_SIZE) && peakWindow.getTime(a)-lastPeakTime <= BEAT_INTERVAL_1){
                                    a++;
                                }

                                // The search bound includes the newest written slot, curIndex.
                                indexM = peakWindow.findMaxValue(a, curIndex+1);

                                // Not find --> use peak after BEAT_INTERVAL_1
                                if(indexM == -1)
                                {
                                    curPeakTime =  lastPeakTime + WORKING_INTERVAL; // new window
                                    // Synthetic transition at the interval end, reusing indexT's
                                    // flux and energy. It is flagged APPLY_TRANSITION so later
                                    // searches skip it.
                                    peakWindow.add(peakWindow.getVr(indexT), curPeakTime, APPLY_TRANSITION, peakWindow.getEnergy(indexT));

                                    curIndex = peakWindow.getCurIndex();
                                    indexM = curIndex;
                                }
                            }
                            else
                            {
                                // compensate: the stronger peak replaces the last chosen one
                                indexM = indexT;

                                // lastPeakTime moves to the new peak, so diffTime below is 0 and
                                // no effect peaks are flagged in this segment.
                                peakWindowTemp.setFlag(lastMaxIndex, APPLY_EFFECT);
                                lastPeakTime = peakWindow.getTime(indexM);
                                isCompensated = true;
                            }
                        }
                        else
                        {
                            isCompensated = false;
                            indexM = indexT;
                        }

                        // Flag 1 marks the transition, and the slot is recorded as the window's
                        // max index.
                        peakWindow.setFlag(indexM, 1);
                        curPeakTime = peakWindow.getTime(indexM);
                        peakWindow.setMaxIndex(indexM);
                    }
                    else
                    {
                        // there are not any peak --> skip --> new window
                        curPeakTime =  lastPeakTime + WORKING_INTERVAL; // new window
                        lastMaxIndex = 0;
                        // Here indexM stays -1, so the effect search below scans nothing and
                        // lastMaxIndex ends as -1.
                        peakWindow.add(0, curPeakTime, APPLY_TRANSITION, 0);// let time of new window have some time distance to last window max value;
                    }

                    long diffTime = curPeakTime - lastPeakTime;
                    // find max value: find single

                    boolean HP = false;

                    // Strongest unflagged candidate before the transition; the transition slot is
                    // excluded by the end bound.
                    int indexM2 = peakWindow.findMaxValue(0, indexM);

                    if((indexM2 != -1) && (diffTime != 0)) // find first two candidate
                    {
                        // A candidate becomes an effect peak when its score exceeds
                        // EffectThresholdLevel times the transition's score. For example, a
                        // transition of 10 at level 0.9 needs more than 9.
                        if(peakWindow.getValue(indexM2) > (peakWindow.getValue(indexM)* EffectThresholdLevel))
                        {
                            HP = true;

                            peakWindow.setFlag(indexM2, APPLY_EFFECT);
                        }

                        // A second effect peak is sought only if the first qualified and at least
                        // three slots precede the transition. The first is now flagged, so this
                        // returns the next best, with no threshold test.
                        if((indexM >= 3) && (HP == true)){

                            int indexM3 = peakWindow.findMaxValue(0, indexM);

                            if(indexM3 != -1){

                                peakWindow.setFlag(indexM3, APPLY_EFFECT);
                            }
                        }
                    }
                    lastPeakTime = curPeakTime;
                    lastMaxIndex = indexM;
                }
                // Raised after every closed segment, synthetic ones included. It is cleared at the
                // next new-timestamp call or by clearProcessFlag.
                ProcessPeak = true;
            }
            else if(peak > 0)
            {
                int p1 = FLUX_WINDOW_HALF_SIZE + 1;
                int p2 = FLUX_WINDOW_HALF_SIZE - 1;
                fluxWindow.getPreviousValue(p1);
                fluxWindow.getPreviousValue(p2);

                beatCount++;
                ptime = preTimeWindow.getPrevious(FLUX_WINDOW_HALF_SIZE);

                // After each 5s (5,000,000 us) of middle-frame time, the beats counted so far
                // retune the interval and effect level, and the count restarts.
                if((ptime - beatCountTime) > 5000000)
                {
                    beatCountTime = preTimeWindow.getPrevious(FLUX_WINDOW_HALF_SIZE);
                    setDynamicThreshold();

                    beatCount = 0;
                }

                // Only a flux equal to the flux window's maximum becomes a candidate. It is
                // stamped with the middle frame's time and flag -1 (unclassified).
                if(isMax(flux))
                {
                    peakWindow.add(flux, preTimeWindow.getPrevious(FLUX_WINDOW_HALF_SIZE), -1, CurEnergy);
                }
            }
            ret_flux = this.flux;
        }

        return ret_flux;
    }
    /**
     * Averages the positive part of cur - prev over bins [lowIndex, highIndex), which must be a
     * nonempty range, and stores the mean of cur in CurEnergy. Example: prev {1,3} and cur {2,2}
     * give differences 1 and -1, flux (1+0)/2 = 0.5 and CurEnergy 2. The result is never negative.
     */
    private float computeFlux(float[] prev, float[] cur)
    {
        float sum = 0.0f;
        float sum3 = 0.0f;
        float sum4 = 0.0f;
        float sum5 = 0.0f;

        float computeFlux = 0.0f ;


        for (int i= lowIndex; i< highIndex; i++)
        {
            float difference = cur[i] - prev[i];

            sum3 += cur[i];
            sum4 += prev[i];
            // (d+|d|)/2 keeps rises and turns falls into 0.
            sum += (difference + Math.abs(difference)) / 2.0f;
            sum5 += cur[i];
        }
        computeFlux = sum / (highIndex - lowIndex);
        CurEnergy = sum5/(highIndex - lowIndex);

        if (computeFlux > 0)
           return computeFlux;
        else
           return 0;
    }

    private void reset()
    {
        hasApplyEffect    = false;
        hasUpdateEffect   = false;
        lastPeakTime      = 0;
        lastMaxIndex      = -1;
        peakMax           = -1000;
        peakMaxTime       = 0;
        curPeakTime       = 0;
        beatCount         = 0;
        processCount      = 0;
    }

    /**
     * Scans all 19 flux slots, starting the maximum at 0 because flux is never negative. Equal
     * values count, so tied maxima each become candidates.
     */
    private boolean isMax(float value){
        boolean isMax = false;
        float maxvalue = 0;

        for(int i = 0; i <FLUX_WINDOW_SIZE; i++){
            if (fluxWindow.getVr(i) >= maxvalue)
                maxvalue = fluxWindow.getVr(i);
        }

        if(value == maxvalue){
            isMax = true;
        }

        return isMax;
    }

    /**
     * Fewer beats in the last 5s give a longer working interval and a stricter effect level. For
     * example, 12 beats give 0.90 and 4s, while 30 beats give 0.50 and 2s.
     */
    public void setDynamicThreshold(){

        if(beatCount < 10)
        {
            EffectThresholdLevel = 0.95f;
            WORKING_INTERVAL = 5000000;
        }
        else if(beatCount < 15)
        {
            EffectThresholdLevel = 0.90f;
            WORKING_INTERVAL = 4000000;
        }
        else if(beatCount < 20)
        {
            EffectThresholdLevel = 0.75f;
            WORKING_INTERVAL = 2500000;
        }
        else if(beatCount < 25)
        {
            EffectThresholdLevel = 0.70f;
            WORKING_INTERVAL = 2500000;
        }
        else // >= 25 too fast!!!
        {
            WORKING_INTERVAL = 2000000;
            EffectThresholdLevel = 0.50f;
        }
    }

    /**
     * Linear decay: peakAverage * (1 - 0.008 * iterations since lastPeakIteration). An average of
     * 2 after 50 iterations gives 2 - 0.8 = 1.2, and after 125 iterations the result reaches 0.
     */
    public float getDecayedPeakAverage()
    {
        int iterations = iteration - lastPeakIteration;
        return peakAverage - (iterations * peakAverage * peakDecayPerIteration);
    }

    public void setBeatDetectorListener(BeatDetectorListener beatDetectorListener)
    {
        this.beatDetectorListener = beatDetectorListener;
    }

    public float getMaxFlux()
    {
        return maxFlux;
    }

    public float getThreshold()
    {
        return threshold;
    }

    public float getFlux()
    {
        return flux;
    }

    public float getPeak()
    {
        return peak;
    }

    public boolean isBeat()
    {
        return reportPeak;
    }

    public boolean isBigBeat()
    {
        return savePeak;
    }

    public boolean isProperBeat()
    {
        return ProcessPeak;
    }

    /**
     * Reports hasApplyEffect. updateEffect sets it to true; clearProperBeat and reset set it to false.
     */
    public static boolean isApplyEffect()
    {
        return hasApplyEffect;
    }

    // return peak / average
    public float getNormalizedPeak()
    {
        return (peak) / peakAverage;
    }

    public float getpeakAverage()
    {
        return peakAverage;
    }

    // return the max normalized peak
    public float getNormalizedPeakMax()
    {
        return (peakMax) / peakAverage;
    }

    public static float getPeakMax()
    {
        return peakMax;
    }

    public static long getPeakMaxTime()
    {
        return peakMaxTime;
    }

    public static float getNorEffectMax()
    {
        return EffectMax;
    }

    public static long getEffectMaxTime()
    {
        return EffectMaxTime;
    }

    public int getBandNum()
    {
        return band_num;
    }

    /**
     * Static, so it affects all instances. Unlike reset, it leaves lastPeakTime and lastMaxIndex
     * alone.
     */
    public static void clearProperBeat()
    {
        peakMaxTime     = 0;
        peakMax         = -1000;
        EffectMaxTime   = 0;
        EffectMax       = -1000;
        hasApplyEffect  = false;
        hasUpdateEffect = false;
    }

    public void clearProcessFlag()
    {
        ProcessPeak = false;
    }

    public static void updatePeak(long msTime,int iteration)
    {
        lastPeakTime      = msTime;
        lastPeakIteration = iteration;
    }

    /**
     * Also restarts the 5s beat-count period, so the next setDynamicThreshold counts from this
     * time.
     */
    public static void setLastPeakTime(long msTime)
    {
        lastPeakTime = msTime;
        beatCountTime = msTime;
    }

    public static void updateEffect()
    {
        hasApplyEffect  = true;
        hasUpdateEffect = false;
    }

    public static void clearhasUpdateEffect()
    {
        hasUpdateEffect = false;
    }

    /**
     * Returns the live window, so callers changing it change the detector's candidates.
     */
    public FloatWindow getPeakWindow()
    {
        return peakWindow;
    }

    public FloatWindow getPeakWindowTemp()
    {
        return peakWindowTemp;
    }

    public boolean getCompensatedFlag()
    {
        return isCompensated;
    }

    public interface BeatDetectorListener
    {
        void onBeatDetected(BeatDetector2 detector, float flux, float threshold, boolean peak);
    }

}
