/*
 * Wraps the footer's seek bar and its two time labels. The owner pushes duration and position in
 * through setMax and setProgress, and user drags go out as events to one ControllerListener. Each
 * of the three views is looked up once and may be absent, so every method checks it for null and
 * does nothing for a missing view.
 */
package com.htc.zeroediting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.htc.zeroediting.R;

/**
 * The footer's seek bar with its current-time and duration texts. Dragging reports
 * EVENT_ID_SEEK_START, EVENT_ID_SEEK_DRAG and EVENT_ID_SEEK_STOP to the listener, the last two
 * with the position in BUNDLE_KEY_INT.
 */
class SeekbarArea {
    private final SeekBar mSeekBar;
    private final TextView mCurrentTime;
    private final TextView mDuration;
    /**
     * Null until setListener is called; every event path checks it, so drags made before then
     * reach no one.
     */
    private ControllerListener mListener = null;

    SeekbarArea(Activity activity, ViewGroup footerBar) {
        mSeekBar = (SeekBar) footerBar.findViewById(R.id.seekbar);
        mCurrentTime = (TextView) footerBar.findViewById(R.id.current_time);
        mDuration = (TextView) footerBar.findViewById(R.id.duration_time);
        // Without a seek bar no change listener is installed, so no seek event is ever sent.
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        }
    }

    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mListener != null) {
                // Start carries no bundle; only drag and stop carry the position under
                // BUNDLE_KEY_INT.
                mListener.onEvent(ControllerListener.EVENT_ID_SEEK_START, (Bundle) null);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This runs for programmatic changes too, so the owner's setProgress also moves the
            // time label; only changes with fromUser set are reported as drags.
            setCurrentTimeText(progress);
            if (fromUser) {
                sendSeekEvent(ControllerListener.EVENT_ID_SEEK_DRAG, progress);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Stop reads the bar's current progress, since this callback gets no progress
            // argument.
            sendSeekEvent(ControllerListener.EVENT_ID_SEEK_STOP, seekBar.getProgress());
        }
    };

    private void sendSeekEvent(int eventId, int progress) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ControllerListener.BUNDLE_KEY_INT, progress);
            mListener.onEvent(eventId, bundle);
        }
    }

    private void setCurrentTimeText(int progress) {
        if (mCurrentTime != null) {
            mCurrentTime.setText(Formatter.stringForTime(progress, false));
        }
    }

    public void setListener(ControllerListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        if (mSeekBar != null) {
            mSeekBar.setMax(max);
        }
        if (mDuration != null) {
            // The duration label is formatted the same way as the current-time label, so max and
            // progress must be given in the same unit.
            mDuration.setText(Formatter.stringForTime(max, false));
        }
    }

    public void setProgress(int progress) {
        if (mSeekBar != null) {
            mSeekBar.setProgress(progress);
        }
        // The label is set directly as well, because the bar calls onProgressChanged only when the
        // value actually changes, and not at all when the bar is missing.
        setCurrentTimeText(progress);
    }

    public void setSecondaryProgress(int progress) {
        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(progress);
        }
    }

    /**
     * As for the controller's buttons, the flag is the enabled state: false grays the bar out.
     */
    public void setGrayOut(boolean enabled) {
        setEnabled(enabled);
    }

    /** True while the bar is enabled, matching setGrayOut. */
    public boolean isGrayOut() {
        return mSeekBar != null && mSeekBar.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }
    }

    public void setDurationTextVisibility(int visibility) {
        if (mDuration != null) {
            mDuration.setVisibility(visibility);
        }
    }

    public void setCurrentTimeTextVisibility(int visibility) {
        if (mCurrentTime != null) {
            mCurrentTime.setVisibility(visibility);
        }
    }
}
