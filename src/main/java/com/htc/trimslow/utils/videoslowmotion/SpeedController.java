/*
 * Builds an ordered list of VideoSpeed choices from a maximum factor and keeps a cursor into it.
 * speedUp, speedDown and setSpeed move the cursor, and current reads the entry under it. In
 * slow-motion mode the entries share the maximum factor as denominator and have growing
 * numerators. Otherwise each entry is a plain multiplier with numerator 1. A registered listener
 * hears of each real cursor move, synchronously and on the calling thread, while the controller's
 * monitor is held.
 */
package com.htc.trimslow.utils.videoslowmotion;

import com.htc.trimslow.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeedController {
    final private static String TAG = SpeedController.class.getSimpleName();

    protected OnSpeedChangeListener mOnSpeedChangeListener;

    /**
     * Fixed after construction, and never empty: each branch below adds at least one entry.
     */
    private final List<VideoSpeed> mSpeedList = new ArrayList<VideoSpeed>();
    /**
     * Starts at 0, the first entry, and is kept within 0..size-1 by the clamping in speedUp and
     * speedDown and by setSpeed accepting only found indexes.
     */
    private volatile int mIndex;
    private boolean mSlmMode = false;

    public interface OnSpeedChangeListener {
        void onSpeedChange(VideoSpeed speed);
    }

    public SpeedController(long maxSpeedFactor, boolean mode) {
        Log.d(TAG, "+++ SpeedController() - speedFactor: " + maxSpeedFactor);

        mSlmMode = mode;

        if (maxSpeedFactor <= 0) {
            throw new IllegalArgumentException("speedFactor must large than 0");
        }

        if (mSlmMode) {
            // A factor of 3 gets the fixed set "1", "2/3", "1/3", with time scales 1/3, 2/3 and 1.
            if (maxSpeedFactor == 3) {
                mSpeedList.add(new VideoSpeed("1", 1, maxSpeedFactor));
                mSpeedList.add(new VideoSpeed("2/3", 2, maxSpeedFactor));
                mSpeedList.add(new VideoSpeed("1/3", 3, maxSpeedFactor));
            } else {
                mSpeedList.add(new VideoSpeed("1", 1, maxSpeedFactor));

                // Even steps only. For factor 8 this adds "1/2", "1/4", "1/6" and "1/8", with time
                // scales 2/8, 4/8, 6/8 and 1. For an odd factor such as 5 the factor itself is
                // never reached, so the list is "1", "1/2", "1/4".
                for (int index = 2; index <= maxSpeedFactor; index += 2) {
                    mSpeedList.add(new VideoSpeed("1/" + index, index, maxSpeedFactor));
                }
            }
        } else {
            // The strict bound keeps the maximum out of the loop so it is added once below. For
            // factor 5 the list is "2", "4", "5". For factor 2 or less the loop adds nothing, so
            // the list holds only the maximum.
            for (int index = 2; index < maxSpeedFactor; index += 2) {
                mSpeedList.add(new VideoSpeed(String.valueOf(index), 1, index));
            }

            mSpeedList.add(new VideoSpeed(String.valueOf(maxSpeedFactor), 1, maxSpeedFactor));
        }

        Log.d(TAG, "--- SpeedController()");
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener listener) {
        mOnSpeedChangeListener = listener;
    }

    public synchronized VideoSpeed speedUp() {
        Log.d(TAG, "+++ speedUp()");
        // Moves toward the front of the list. At index 0 the index does not change, so no listener
        // call is made.
        setIndex(Math.max(0, mIndex - 1));
        return current();
    }

    public synchronized VideoSpeed speedDown() {
        Log.d(TAG, "+++ speedDown()");
        // Moves toward the back of the list. At the last index no change and no notification
        // occur.
        setIndex(Math.min(mSpeedList.size() - 1, mIndex + 1));
        return current();
    }

    public synchronized boolean setSpeed(VideoSpeed pChooseSpeed) {
        Log.d(TAG, "+++ setSpeed() - speed: " + pChooseSpeed);
        boolean result = true;

        // Matching goes through VideoSpeed.equals, which compares names only, so any VideoSpeed
        // with a listed name is found, whatever its ratios.
        int index = mSpeedList.indexOf(pChooseSpeed);

        if (index == -1) {
            Log.d(TAG, "Can't find " + pChooseSpeed + " in SelectBarSpeedController");
            result = false;
        } else {
            setIndex(index);
            Log.d(TAG, "index: " + index);
            Log.d(TAG, "--- setSpeed()");
        }

        return result;
    }

    public synchronized VideoSpeed current() {
        return mSpeedList.get(mIndex);
    }

    public synchronized VideoSpeed getRecoverSpeed() {
        if (mSpeedList != null && mSpeedList.size() > 0) {
            // SLM mode recovers to the first speed, otherwise to normal speed
            for (VideoSpeed speed : mSpeedList) {
                // Returns on the first pass of the loop. In slow-motion mode that is the list
                // head, otherwise a new 1:1 speed that is not in the list, so setSpeed with it
                // fails unless a "1" entry exists.
                return mSlmMode ? mSpeedList.get(0) : new VideoSpeed("1", 1, 1);
            }
        }
        return null;
    }

    public List<VideoSpeed> getSpeedList() {
        // A read-only view over the live list, not a copy.
        return Collections.unmodifiableList(mSpeedList);
    }

    private void setIndex(int index) {
        // Skipping equal indexes is what keeps clamped speedUp and speedDown calls at the ends
        // from notifying.
        if (mIndex != index) {
            mIndex = index;
            notifySpeedChange();
        }
    }

    protected void notifySpeedChange() {
        if (mOnSpeedChangeListener != null) {
            mOnSpeedChangeListener.onSpeedChange(current());
        }
    }
}
