/*
 * Chooses which part of a music track plays for a fixed duration.
 */
package com.htc.zeroediting.util;

import android.util.Log;

public class MusicUtils {

    private static final String TAG = MusicUtils.class.getSimpleName();

    /**
     * Returns {start, end} in the units of the inputs. An unknown track length keeps start. A
     * track no longer than the duration plays whole, so the window is shorter. A start too near
     * the end shifts back so the window ends at the track end. Example: track 60000, duration
     * 20000 and start 50000 leave only 10000, giving {40000, 60000}.
     */
    public static long[] adjustStartEndTime(long start, long end, long forcePlayDuration, long trackDuration) {
        long[] startEndTime = new long[2];
        Log.d(TAG, "Before adjust, startTime: " + start + "  endTime: " + end + "  projectDuration: " + forcePlayDuration + "  musicDuration: " + trackDuration);
        if (trackDuration <= 0) {
            Log.d(TAG, "cannot get music duration, skip start/end time adjust");
            startEndTime[0] = start;
            startEndTime[1] = start + forcePlayDuration;
        } else if (trackDuration <= forcePlayDuration) {
            startEndTime[0] = 0;
            startEndTime[1] = trackDuration;
        } else if (trackDuration - start < forcePlayDuration) {
            startEndTime[0] = trackDuration - forcePlayDuration;
            startEndTime[1] = trackDuration;
        } else {
            startEndTime[0] = start;
            startEndTime[1] = start + forcePlayDuration;
        }
        Log.d(TAG, "After adjust, startTime: " + startEndTime[0] + "  endTime: " + startEndTime[1]);
        return startEndTime;
    }
}
