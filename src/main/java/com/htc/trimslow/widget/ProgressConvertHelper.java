/*
 * Static conversions between media time, seek bar progress positions, pixel offsets and fractions
 * in 0..1, plus formatting of a time as minutes and seconds text.
 */
package com.htc.trimslow.widget;

public class ProgressConvertHelper {

    /**
     *
     * @param durationPix
     *            the duration.
     * @param percent
     *           progress/(seekbarPix-slowthumbWidthPix)
     * @return the time .
     */
    public static long getTime(long durationPix, float percent) {
        // Scales a duration by a fraction, truncating toward zero.
        return (long) (durationPix * percent);
    }

    /**
     *
     * @param percent
     *            progress/(seekbarPix-slowthumbWidthPix)
     * @param seekbarPix
     *            vseekbar.
     * @return progress.
     */
    public static int getProgress(float percent, int seekbarPix) {
        return (int) (seekbarPix * percent);
    }

    public static int getProgress(long time, long duration, int seekbarPix) {
        // The fraction is not clamped, so a time beyond duration yields progress past seekbarPix.
        return (int) (getScale(time, duration) * seekbarPix);
    }

    /**
     *
     * @param progress
     *            curProgress
     * @param seekbarPix
     *            vseekbar.
     * @return float percent
     */
    public static float getScale(int progress, int seekbarPix) {
        // Clamps to 0..1, e.g. progress 150 on a 300 pixel bar gives 0.5, while -5 gives 0 and 400
        // gives 1.
        if (progress <= 0) {
            return 0f;
        } else if (progress >= seekbarPix) {
            return 1f;
        } else {
            return ((float) progress / seekbarPix);
        }

    }

    public static int timeToPixel(long time, long duration, int durationPix) {
        // Multiplies before dividing in long arithmetic, e.g. 500 px at 3000 of 12000 gives 125; a
        // zero duration throws ArithmeticException.
        return (int) (durationPix * time / duration);
    }

    public static float getScale(long time, long duration) {
        // Float division, so a zero duration yields infinity or NaN instead of throwing.
        return (float) time / (float) duration;
    }
    
    // progressPos => time
    public static long progressPosToTime(int progressPos, long duration, int seekBarPixel) {
        return (long) (duration * ((float) progressPos / (float) seekBarPixel));
    }

    public static int progressPosToPixel(int progressPos,int slowmodepix,int seekbarPixel){
        // Rescales a position from seek bar pixels to slow-mode pixels by the ratio of the two
        // widths.
        return (int) (progressPos * ((float)slowmodepix/(float)seekbarPixel));
    }

    public static String timeToText(long time) {
        // Produces whole minutes and leftover whole seconds, each padded to two digits, e.g.
        // 125000 ms gives 02:05; minutes above 99 print all their digits.
        float scd = time / 1000.0F;
        float mnt = scd / 60f;
        String minute = numToString((long) mnt);
        scd = time / 1000.0F;
        float scs = scd % 60f;
        String scond = numToString((long) scs);
        return String.format("%s:%s", minute, scond);
    }

    private static String numToString(long num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }
}
