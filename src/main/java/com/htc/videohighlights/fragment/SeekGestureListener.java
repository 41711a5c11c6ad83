/*
 * Turns drag gestures on the video into seeks. Seek start shows the time popup and remembers the
 * bar position. Each drag step moves the playhead by the drag fraction of the bar length. Stop
 * seeks to the final bar position, and cancel only closes the popup.
 */
package com.htc.videohighlights.fragment;

import android.os.Bundle;
import android.util.Log;

import com.htc.videohighlights.fragment.view.VideoGestureEventView;

class SeekGestureListener implements VideoGestureEventView.GestureEventListener {
    private final MainPageFragment fragment;
    /**
     * Holds the bar progress when the current drag began, or -1 before any drag; each drag step
     * adds to this value, not to the live playhead.
     */
    private long mStartSeekProgress;

    SeekGestureListener(MainPageFragment fragment) {
        this.fragment = fragment;
        this.mStartSeekProgress = -1;
    }

    @Override
    public void onEvent(int eventId, Bundle args) {
        switch (eventId) {
            case VideoGestureEventView.EVENT_ID_SEEK_START:
                this.fragment.mSeekBarPopupWindow.showAsDropDown(this.fragment.mProgressBar);
                this.mStartSeekProgress = (long) this.fragment.mProgressBar.getProgress();
                this.fragment.seekStart();
                return;
            case VideoGestureEventView.EVENT_ID_SEEK_PROGRESS:
                double percentDrag = args.getDouble("key_percent_drag");
                // The new position is start plus percentDrag times max. Example: start 10000, max
                // 60000 and percentDrag 0.25 give 25000; a drag of -0.5 gives -20000, which is
                // clamped to 0 below.
                this.fragment.mCurrentPlayheadPosMs = (int) ((percentDrag * ((double) this.fragment.mProgressBar.getMax())) + ((double) this.mStartSeekProgress));
                Log.d(MainPageFragment.LOG_TAG, "EVENT_ID_SEEK_DRAG: newPosition = " + this.fragment.mCurrentPlayheadPosMs + " mProgressBar.getMax() = " + this.fragment.mProgressBar.getMax());
                if (this.fragment.mCurrentPlayheadPosMs <= 0) {
                    this.fragment.mCurrentPlayheadPosMs = 0;
                } else if (this.fragment.mCurrentPlayheadPosMs > ((long) this.fragment.mProgressBar.getMax())) {
                    this.fragment.mCurrentPlayheadPosMs = (long) this.fragment.mProgressBar.getMax();
                }
                // The clamped value is pushed to the bar, and seekStop later reads it from there.
                this.fragment.mProgressBar.setProgress((int) this.fragment.mCurrentPlayheadPosMs);
                return;
            case VideoGestureEventView.EVENT_ID_SEEK_STOP:
                this.fragment.mSeekBarPopupWindow.dismiss();
                this.fragment.seekStop(this.fragment.mProgressBar.getProgress());
                return;
            // Cancel leaves the bar and the playhead at the dragged value without seeking.
            case VideoGestureEventView.EVENT_ID_SEEK_CANCEL:
                this.fragment.mSeekBarPopupWindow.dismiss();
                return;
            default:
                return;
        }
    }
}
