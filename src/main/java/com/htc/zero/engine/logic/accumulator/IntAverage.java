/*
 * Keeps a sliding-window average of integer steps over lapse time buckets, with the per-bucket
 * totals held in a ring. add zeroes the buckets skipped by the gap, advances the current bucket
 * and adds the step. collect divides the running sum by the number of buckets covered. serialize
 * and the SharedPreferences constructor save and restore the state under name-prefixed keys.
 */
package com.htc.zero.engine.logic.accumulator;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class IntAverage {
    int[] sums;
    int sum = 0;
    int lapse;
    int current = 0;
    /**
     * Starts at 1 so the first bucket counts before any gap has advanced time.
     */
    int total = 1;
    boolean infinity;

    public IntAverage(int lapse) {
        this.lapse = lapse <= 0 ? 1 : lapse;
        infinity = lapse <= 0;
        sums = new int[this.lapse];
    }

    public IntAverage(SharedPreferences prefs, String name) {
        sum = prefs.getInt(name + "_sum", 0);
        lapse = prefs.getInt(name + "_lapse", 0);
        // A missing or zero stored lapse is rejected, since sums would then have no slots.
        if (lapse == 0)
            throw new IllegalArgumentException();
        current = prefs.getInt(name + "_current", 0);
        total = prefs.getInt(name + "_total", 0);
        infinity = prefs.getBoolean(name + "_infinity", false);
        sums = new int[lapse];
        int index = 0;
        // The trailing comma written by serialize adds no extra value, because split drops
        // trailing empty strings. Values beyond lapse are ignored.
        for (String val_s : prefs.getString(name + "_sums", "").split(",")) {
            if (val_s != null && !val_s.isEmpty()) {
                if (index < sums.length) {
                    final int value = Integer.parseInt(val_s);
                    sums[index++] = value;
                }
            }
        }
    }

    public float collect() {
        float res = 0;
        // Returns 0 instead of dividing when nothing has been summed or no bucket is counted.
        if (sum != 0 && total != 0) {
            res = (float) sum / total;
        }
        return res;
    }

    /**
     * Example with lapse 3: add(4,0) gives 4/1 = 4.0. add(2,1) moves to slot 1 and gives 6/2 =
     * 3.0. add(6,1) gives 12/3 = 4.0. add(0,1) wraps to slot 0, drops its 4 and gives 8/3 ≈ 2.67.
     */
    public float add(int step, int gap) {
        float res = 0;
        if (gap >= 0) {
            // In infinite mode the single slot is never cleared and total grows without a cap, so
            // the result is the all-time sum over all elapsed buckets.
            if (!infinity) {
                for (int index = 1; index <= gap; index++) {
                    sum -= sums[((current + index)) % lapse];
                    sums[((current + index)) % lapse] = 0;
                }
                if (total < lapse)
                    total = Math.min(lapse, total + gap);
            } else
                total += gap;
            current = (current + gap) % lapse;
            sum += step;
            sums[current] += step;
            res = collect();
        }
        return res;
    }

    public void serialize(Editor editor, String name) {
        editor.putInt(name + "_sum", sum);
        editor.putInt(name + "_lapse", lapse);
        editor.putInt(name + "_current", current);
        editor.putInt(name + "_total", total);
        editor.putBoolean(name + "_infinity", infinity);
        final StringBuilder builder = new StringBuilder(sums.length * 2);
        for (final int val : sums) {
            builder.append(val).append(",");
        }
        editor.putString(name + "_sums", builder.toString());
    }
}
