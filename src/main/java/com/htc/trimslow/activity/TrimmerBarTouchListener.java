/*
 * Links trimmer bar thumb gestures to the editor activity's trim range and playback. Touching a
 * thumb pauses playback, hides the played progress and seeks to the touched time; releasing it
 * passes control to onThumbTouchUp. While a thumb is dragged, onMarkChanged updates mStartTime or
 * mEndTime on the activity, keeps the two at least getMinimumTrimmerTime apart, and refreshes the
 * thumbs, the time text and the progress range.
 */
package com.htc.trimslow.activity;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.widget.Trimmer;

class TrimmerBarTouchListener implements Trimmer.OnTrimmerBarTouchListener {

    final BaseVideoEditorActivity activity;

    TrimmerBarTouchListener(BaseVideoEditorActivity context) {
        activity = context;
    }

    @Override
    public void onStartMarkTagTouch(boolean isStartThumb, long millisecond) {
        Log.d(BaseVideoEditorActivity.TAG, "+++ onStartMarkTagTouch() - isMarkIn: " + isStartThumb + "  pos: " + millisecond);
        activity.pausePlayAndNextPlayFromStartTime();
        activity.mTrimmerBar.setShowPlayedProgress(false);
        activity.updateTimeText();
        activity.seekTo(millisecond, false);
        Log.d(BaseVideoEditorActivity.TAG, "--- onStartMarkTagTouch()");
    }

    @Override
    public void onStopMarkTagTouch(boolean isStartThumb, long millisecond) {
        Log.d(BaseVideoEditorActivity.TAG, "+++ onThumbTouchUp() - isMarkIn: " + isStartThumb + "  pos: " + millisecond);
        activity.onThumbTouchUp(isStartThumb, millisecond);
        Log.d(BaseVideoEditorActivity.TAG, "--- onThumbTouchUp()");
    }

    @Override
    public boolean onMarkChanged(boolean isStartThumb, long millisecond) {
        // Becomes false when a drag would make the range shorter than the minimum; it is returned
        // to the trimmer, and no seek happens in that case.
        boolean isNotMinimum = true;

        if (isStartThumb) {
            // Example: end 10000, minimum 1000, start dragged to 9500 gives a gap of 500, so start
            // is set to 9000 instead.
            if ((activity.mEndTime - millisecond) < activity.getMinimumTrimmerTime()) {
                activity.mStartTime = activity.mEndTime - activity.getMinimumTrimmerTime();
                isNotMinimum = false;
            } else {
                activity.mStartTime = millisecond;
            }
            activity.mStartTime = activity.fixPosition(activity.mStartTime);
            activity.mTrimmerBar.updateStartThumb(activity.mStartTime);
        } else {
            if ((millisecond - activity.mStartTime) < activity.getMinimumTrimmerTime()) {
                // Example: start 2000, minimum 1000, end dragged to 2400 is under the minimum, so
                // end becomes 3000.
                activity.mEndTime = activity.mStartTime + activity.getMinimumTrimmerTime();
                isNotMinimum = false;
            } else {
                activity.mEndTime = millisecond;
            }
            activity.mEndTime = activity.fixPosition(activity.mEndTime);
            activity.mTrimmerBar.updateEndThumb(activity.mEndTime);
        }
        activity.updateTimeText();
        activity.mTrimmerBar.updateProgressPos(activity.mStartTime, activity.mEndTime);
        if (isNotMinimum) {
            // Seeks to the raw finger position, not to the stored start or end.
            activity.seekTo(millisecond, false);
        }

        return isNotMinimum;
    }
}
