package com.htc.zeroediting.util;

/**
 * a helper class to notify outside while the size of parameter reaches the threshold or not.
 * initValue > maxValue, IllegalArgumentException
 * threshold <= 0, IllegalArgumentException
 * default maxValue is Long.MAX_VALUE
 */
public class Threshold {
    private final long mInitValue;
    private final long mThreshold;
    private final long mMaxValue;
    
    /**
     * Starts at 0, the Java default, not at initValue, until reset() is called.
     */
    private long mLastValue;
    
    /**
     * Construct a {@link Threshold} 
     * @param initValue - initial value, lastValue is set to it on reset.
     * @param threshold - how many distance of lastValue and currentValue that considered as reach threshold. 
     */
    public Threshold(long initValue, long threshold) {
        this(initValue, Long.MAX_VALUE, threshold);
    }
    
    /**
     * @param initValue - initial value, lastValue is set to it on reset.
     * @param maxValue - max value, if currentValue >= maxValue and currentValue > lastValue, return true.
     * @param threshold - how many distance of lastValue and currentValue that considered as reach threshold. 
     * restrict :
     *      1. (initValue > maxValue) will throw IllegalArgumentException
     *      2. (threshold <= 0) will throw IllegalArgumentException
     */
    public Threshold(long initValue, long maxValue, long threshold) {
        if (initValue > maxValue)
            throw new IllegalArgumentException("initValue over maxValue");
        if (threshold <= 0) 
            throw new IllegalArgumentException("threshold must > 0");
        mInitValue = initValue;
        mThreshold = threshold;
        mMaxValue = maxValue;
    }
    
    /**
     * Reset lastValue to initial value.
     */
    public void reset() {
        mLastValue = mInitValue;    
    }

    /**
     * True only when the value rises, either to or past mMaxValue or by at least mThreshold since
     * the last reported value. Example with init 0 and threshold 10: 5 gives false, 10 gives true
     * (last is now 10), 15 gives false, 20 gives true.
     */
    public boolean overThreshold(long currentValue) {
        boolean ret = false;
        
        if (currentValue > mLastValue) {
            if (currentValue >= mMaxValue) {
                // Pinning last to the max means a later call with exactly maxValue returns false,
                // while any larger value returns true every time.
                mLastValue = mMaxValue;
                ret = true;
            } else if (currentValue - mLastValue >= mThreshold) {
                mLastValue = currentValue;
                ret = true;
            }
        }
        
        return ret;
    }

}
