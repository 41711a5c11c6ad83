package com.google.android.exoplayer;

import android.os.SystemClock;

/**
 * While started, the position is elapsed realtime minus a stored offset, in microseconds.
 */
public class MediaClock {
    private long positionUs;
    private long deltaUs;
    private boolean started;

    /**
     * Starts the clock.
     */
    public void start() {
        if (!started) {
            started = true;
            // Anchors deltaUs so the clock resumes from positionUs. For example, at 5000 ms
            // realtime and position 2,000,000 us, deltaUs is 3,000,000.
            deltaUs = elapsedRealtimeMinus(positionUs);
        }
    }

    /**
     * Stops the clock.
     */
    public void stop() {
        if (started) {
            positionUs = elapsedRealtimeMinus(deltaUs);
            started = false;
        }
    }

    /**
     * Sets the clock's position.
     *
     * @param positionUs The position to set in microseconds.
     */
    public void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
        // Recomputing the offset keeps a running clock consistent with the new position.
        deltaUs = elapsedRealtimeMinus(positionUs);
    }

    /**
     * @return The clock's position in microseconds.
     */
    public long getPositionUs() {
        return started ? elapsedRealtimeMinus(deltaUs) : positionUs;
    }

    private long elapsedRealtimeMinus(long toSubtractUs) {
        // elapsedRealtime is in milliseconds, so the clock only has 1 ms resolution.
        return SystemClock.elapsedRealtime() * 1000 - toSubtractUs;
    }

}
