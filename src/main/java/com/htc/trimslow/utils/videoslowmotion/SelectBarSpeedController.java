/*
 * Drives a SpeedController from a SelectBar widget. The constructor fills the bar with one option
 * per entry of getSpeedList, labelled with the enum name. Every speed change, whether it comes
 * through these methods or from the user moving the bar, is passed on to the base class.
 */
package com.htc.trimslow.utils.videoslowmotion;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.widget.SelectBar;

public class SelectBarSpeedController extends SpeedController {
    String TAG = SelectBarSpeedController.class.getSimpleName();

    SelectBar<VideoSpeed> mSelectBar;

    public SelectBarSpeedController(SelectBar<VideoSpeed> selectBar, long seedListSize, boolean isInfinite) {
        super(seedListSize, isInfinite);
        mSelectBar = selectBar;
        if (mSelectBar == null) throw new IllegalArgumentException("selectBar is null");
        // mOnOptionMoveListener is already non-null here, because field initializers run after
        // super() returns and before this body.
        mSelectBar.setOnOptionMoveListener(mOnOptionMoveListener);
        mSelectBar.clearAllOption();
        for (VideoSpeed speed : getSpeedList()) {
            mSelectBar.addOption(speed.name(), speed);
        }
    }

    @Override
    public VideoSpeed speedUp() {
        Log.d(TAG, "+++ speedUp()");
        // speedUp steps the bar backward and speedDown steps it forward; the option the bar lands
        // on becomes the speed.
        VideoSpeed speed = mSelectBar.backward();
        super.setSpeed(speed);
        Log.d(TAG, "--- speedUp() - speed: " + speed);
        return speed;
    }

    @Override
    public synchronized VideoSpeed speedDown() {
        Log.d(TAG, "+++ speedDown()");
        VideoSpeed speed = mSelectBar.forward();
        super.setSpeed(speed);
        Log.d(TAG, "--- speedDown() - speed: " + speed);
        return speed;
    }

    @Override
    public synchronized boolean setSpeed(VideoSpeed speed) {
        Log.d(TAG, "+++ setSpeed() - speed: " + speed);
        mSelectBar.setOption(speed);
        super.setSpeed(speed);
        Log.d(TAG, "--- setSpeed()");
        return true;
    }

    private SelectBar.OnOptionMoveListener mOnOptionMoveListener = new SelectBar.OnOptionMoveListener() {
        @Override
        public void onOptionMove(int oldPos, int newPos) {
            Log.d(TAG, "+++ onOptionMove() - oldOption: " + oldPos + "  newOption: " + newPos);
            // A user move reads the option the bar now shows and routes it through setSpeed.
            setSpeed(mSelectBar.getCurrentOption());
            Log.d(TAG, "--- onOptionMove()");
        }
    };
}
