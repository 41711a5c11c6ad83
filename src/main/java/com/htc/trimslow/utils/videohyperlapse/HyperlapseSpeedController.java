/*
 * Keeps one chosen playback speed per hyperlapse segment and keeps it in step with a
 * HyperlapseSelectBar whose options are the base class's speed list. Each segment's entry must
 * first be placed with initSpeed. After that, setSpeed, speedUp, speedDown and bar drags all go
 * through setSpeed. setSpeed looks the speed up in the list and, through setIndex, stores it and
 * tells the speed-change listener only when the stored object changes. Bar drags apply to
 * whichever segment setCurentSegment last chose.
 */
package com.htc.trimslow.utils.videohyperlapse;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.videoslowmotion.SpeedController;
import com.htc.trimslow.utils.videoslowmotion.VideoSpeed;
import com.htc.trimslow.widget.SelectBar;
import com.galvetec.app.hyperlapse.widget.HyperlapseSelectBar;

import java.util.ArrayList;

public class HyperlapseSpeedController extends SpeedController {

    /**
     * Indexed by segment and starts empty, so for a segment that initSpeed has not added yet,
     * getSegmentSpeed returns null and setSpeed throws IndexOutOfBoundsException.
     */
    private volatile ArrayList<VideoSpeed> mSegmentSpeed;
    HyperlapseSelectBar<VideoSpeed> mHyperlapseSelectBar;
    String TAG = HyperlapseSpeedController.class.getSimpleName();
    /**
     * The segment that a drag on the bar is applied to; it stays 0 until setCurentSegment is
     * called.
     */
    int mCurrentSegment;

    public HyperlapseSpeedController(HyperlapseSelectBar<VideoSpeed> selectBar, long duration, boolean update, int segmentCount) {
        super(duration, update);
        mHyperlapseSelectBar = selectBar;
        if (mHyperlapseSelectBar == null) {
            throw new IllegalArgumentException("selectBar is null");
        }
        mHyperlapseSelectBar.setOnOptionMoveListener(mOnOptionMoveListener);
        mHyperlapseSelectBar.clearAllOption();
        // Add speed options to select bar
        for (VideoSpeed speed : getSpeedList()) {
            mHyperlapseSelectBar.addOption(speed.name(), speed);
        }
        // segmentCount only sets the starting capacity; the list size is still 0 here.
        mSegmentSpeed = new ArrayList<>(segmentCount);
    }

    public synchronized void setCurentSegment(int segment) {
        mCurrentSegment = segment;
    }

    public synchronized VideoSpeed current(int index) {
        return super.getSpeedList().get(index);
    }

    public synchronized VideoSpeed getSegmentSpeed(int segment) {
        return mSegmentSpeed.size() > segment ? mSegmentSpeed.get(segment) : null;
    }


    /**
     * Steps the bar backward and saves the resulting option; if backward returns null, setSpeed
     * rejects it and the segment keeps its speed.
     */
    public VideoSpeed speedUp(int segmentIndex) {
        Log.d(TAG, "+++ speedUp()");
        VideoSpeed speed = mHyperlapseSelectBar.backward();
        setSpeed(segmentIndex, speed, true);
        Log.d(TAG, "--- speedUp() - speed: " + speed);

        return speed;
    }

    public synchronized VideoSpeed speedDown(int segmentIndex) {
        Log.d(TAG, "+++ speedDown()");
        VideoSpeed speed = mHyperlapseSelectBar.forward();
        setSpeed(segmentIndex, speed, true);
        Log.d(TAG, "--- speedDown() - speed: " + speed);

        return speed;
    }

    public synchronized boolean initSpeed(int segmentIndex, VideoSpeed speed) {
        Log.d(TAG, "+++ initSpeed() segmentIndex: " + segmentIndex + "- speed: " + speed);
        boolean isChidedSuccessfully = true;

        int index = super.getSpeedList().indexOf(speed);
        if (index == -1) {
            Log.d(TAG, "Can't find " + speed + " in SelectBarSpeedController");
            isChidedSuccessfully = false;
        } else {
            // add inserts rather than replaces, so segmentIndex must be at most the current size
            // and any later entries shift up by one; calling for segments 0, 1, 2 in that order
            // builds the list end to end.
            mSegmentSpeed.add(segmentIndex, current(index));
            Log.d(TAG, "--- initSpeed()");
        }
        return isChidedSuccessfully;
    }


    /**
     * Returns false for null, which is checked before the bar is touched, or for a speed missing
     * from the list; in the second case the bar has already been given the speed when updateBar is
     * true.
     */
    public synchronized boolean setSpeed(int segmentIndex, VideoSpeed speed, boolean updateBar) {
        Log.d(TAG, "+++ setSpeed() segmentIndex: " + segmentIndex + "- speed: " + speed);
        boolean isChidedSuccessfully = true;

        if (speed == null) {
            isChidedSuccessfully = false;
            return isChidedSuccessfully;
        }

        if (updateBar) {
            mHyperlapseSelectBar.setOption(speed);
        }

        int index = super.getSpeedList().indexOf(speed);

        if (index == -1) {
            Log.d(TAG, "Can't find " + speed + " in SelectBarSpeedController");
            isChidedSuccessfully = false;
        } else {
            setIndex(segmentIndex, index);
            Log.d(TAG, "--- setSpeed()");
        }
        return isChidedSuccessfully;
    }

    private void setIndex(int segmentIndex, int index) {
        // Compares object identity; since current(index) hands back the list's own element,
        // picking the same speed again leaves the entry as it is and sends no notification.
        if (mSegmentSpeed.get(segmentIndex) != current(index)) {
            mSegmentSpeed.set(segmentIndex, current(index));
            notifySpeedChange(index);
        }
    }


    private void notifySpeedChange(int index) {
        if (mOnSpeedChangeListener != null) {
            mOnSpeedChangeListener.onSpeedChange(current(index));
        }
    }



    private SelectBar.OnOptionMoveListener mOnOptionMoveListener = new SelectBar.OnOptionMoveListener() {
        @Override
        public void onOptionMove(int from, int to) {
            Log.d(TAG, "+++ onOptionMove() - oldOption: " + from + "  newOption: " + to);
            // Reads the option back from the bar rather than using from and to, and stores it for
            // mCurrentSegment.
            setSpeed(mCurrentSegment, mHyperlapseSelectBar.getCurrentOption(), true);
            Log.d(TAG, "--- onOptionMove()");
        }
    };
}
