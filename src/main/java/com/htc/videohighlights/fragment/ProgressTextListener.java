/*
 * Keeps the current-time popup in step with the progress bar, showing "elapsed / total" built from
 * the bar's progress and max.
 */
package com.htc.videohighlights.fragment;

import com.htc.videohighlights.widget.VHProgressBar;
import com.htc.zeroediting.ui.Formatter;

class ProgressTextListener implements VHProgressBar.OnSetProgressListener {
    private final MainPageFragment fragment;

    ProgressTextListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSetProgress() {
        // When the popup does not exist yet, the update is skipped; both values are formatted by
        // Formatter.stringForTime and joined by " / ".
        if (this.fragment.mCurrentTimePop != null) {
            this.fragment.mCurrentTimePop.setText(Formatter.stringForTime(this.fragment.mProgressBar.getProgress(), false) + " / " + Formatter.stringForTime(this.fragment.mProgressBar.getMax(), false));
        }
    }
}
