/*
 * Tracks one cluster of pictures for Accumulator, holding its time span, picture count and rolling
 * shot and location statistics, and scores how well a picture at a given time and place fits.
 * Accumulator keeps adding pictures while distance returns below 1 and starts a new instance
 * otherwise. State is saved to and restored from SharedPreferences under a key prefix.
 */
package com.htc.zero.engine.logic.accumulator;

import android.content.SharedPreferences;
import android.location.Location;

import com.htc.zero.engine.ClusterCallback;
import com.htc.zero.engine.Settings;

public class AccumulatorCluster {

    public long start = 0;
    public long end = 0;
    public float duration = 0;
    public int size = 0;
    private final IntAverage _stabilityShot;
    public float stabilityShot;
    private final FastLocationRange _stabilityLocation;
    public Location stabilityLocation;

    public boolean debug = false;
    /**
     * Time of the last distance call that had a known location; it measures how long pictures have
     * come without one.
     */
    private Long lastNull = 0L;

    private ClusterCallback callback = new ClusterCallback() {
    };

    public AccumulatorCluster() {
        _stabilityShot = new IntAverage(0);
        _stabilityLocation = new FastLocationRange(0);
        stabilityShot = _stabilityShot.collect();
        stabilityLocation = _stabilityLocation.collect();
    }

    public AccumulatorCluster(SharedPreferences config, String prefix) {
        _stabilityShot = new IntAverage(config, prefix + "_stb_shot");
        _stabilityLocation = new FastLocationRange(config, prefix + "_stb_loc");
        stabilityShot = _stabilityShot.collect();
        stabilityLocation = _stabilityLocation.collect();
        start = config.getLong(prefix + "_start", 0L);
        end = config.getLong(prefix + "_end", 0L);
        duration = config.getFloat(prefix + "_duration", 0);
        size = config.getInt(prefix + "_size", 0);
    }

    public void serialize(final SharedPreferences.Editor editor, String prefix) {
        editor.putLong(prefix + "_start", start);
        editor.putLong(prefix + "_end", end);
        editor.putFloat(prefix + "_duration", duration);
        editor.putInt(prefix + "_size", size);
        _stabilityShot.serialize(editor, prefix + "_stb_shot");
        _stabilityLocation.serialize(editor, prefix + "_stb_loc");
    }

    /**
     * A start of 0 marks an empty cluster, so the first timestamp sets both ends. duration uses
     * long division, so 5,400,000 ms gives 1.
     */
    public void add(final Long timestamp, final Location l) {
        if (start == 0) {
            end = start = timestamp;
        }
        if (timestamp > end) {
            end = timestamp;
        } else if (timestamp < start) {
            start = timestamp;
        }
        // whole hours
        duration = (end - start) / 60 / 60 / 1000;
        stabilityShot = _stabilityShot.add(1, 0);
    	stabilityLocation = _stabilityLocation.add(l, 0);
        size++;
    }
    
    /**
     * The score is the span in hours, stretched to include timestamp, divided by diffShot plus
     * hotDistance. diffShot is at least 2, so with hotDistance 0 any span under 2 hours scores
     * below 1 and joins; a 1.5 h span scores at most 0.75. An empty cluster returns 0.
     */
    public float distance(Accumulator acc, long timestamp, Location p) {
        if ((start == 0) && (end == 0)) {
            return 0f;
        }

        long start = this.start;
        long end = this.end;
        if (timestamp > end) {
            end = timestamp;
        } else if (timestamp < start) {
            start = timestamp;
        }
        float duration_h = ((float) end - start) / 3600f / 1000f;
        float diffShot = Math.max(2f, Math.abs(stabilityShot / (duration_h / 2f) - acc.stabilityShot_30));

        Location myLoc = stabilityLocation;
        Location hotLoc = acc.stabilityLocation_30;
        Location homeLoc = acc.stabilityLocation_30_t._2;
        float hotDistance = 0;
        // hotDistance counts only when both locations are known and the hot spot's speed field
        // exceeds 10. It is the cluster-to-hot-spot distance minus the cluster-to-picture
        // distance, in km and clamped to 0..1000. A cluster 50 km from the hot spot with a picture
        // 10 km away gives 40.
        if (myLoc != null && hotLoc != null && hotLoc.getSpeed() > 10) {
            float distance = 0;
            if (p != null) lastNull = timestamp;
            if (p == null) { // if we get null, consider the checkin happens at the hot-spot
                // A missing location within a day of the last known one leaves distance at 0, so
                // hotDistance is the full cluster-to-hot-spot gap; after more than a day it
                // becomes 0.
                if ((timestamp > lastNull ? timestamp - lastNull : lastNull - timestamp) > 86400000L) {
                    distance = myLoc.distanceTo(hotLoc);
                }
            }
            else {
                distance = myLoc.distanceTo(p);
            }
            hotDistance = myLoc.distanceTo(hotLoc) - distance;
        	hotDistance = Math.max(0, hotDistance / 1000f);
            hotDistance = Math.min(1000f, hotDistance);
            
            // When second-home support is on, a home location whose speed field beats the hot
            // spot's by the ratio can lower hotDistance to the same measure taken against home.
            if (Settings.ACCU_SECOND_HOME_ENABLED && homeLoc != null && homeLoc.getSpeed() > hotLoc.getSpeed() * Settings.ACCU_SECOND_HOME_RATIO) {
            	float homeDistance = Math.max(0, (myLoc.distanceTo(homeLoc) - distance)  / 1000f);
            	if (homeDistance < hotDistance) hotDistance = homeDistance; // follow the minimum away
            }
        }

        return duration_h / (diffShot + hotDistance);
    }
}
