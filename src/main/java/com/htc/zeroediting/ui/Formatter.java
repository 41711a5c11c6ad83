/*
 * Formats a millisecond duration as a clock string, padding minutes and seconds to two digits and
 * printing hours unpadded.
 */
package com.htc.zeroediting.ui;

public class Formatter {
    public static String stringForTime(int milliseconds, boolean showHour) {
        int seconds = milliseconds / 1000;
        int sec = seconds % 60;
        int min = (seconds / 60) % 60;
        int hours = seconds / 3600;

        StringBuilder builder = new StringBuilder();
        // Example: 3,725,000 ms gives 3725 s, that is 1 h, 2 min and 5 s, so "1:02:05"; 65,000 ms
        // gives "0:01:05" with showHour and "01:05" without.
        if (showHour) {
            if (hours > 0) {
                builder.append(hours).append(":");
            } else {
                builder.append("0:");
            }
        } else {
            if (hours > 0) {
                builder.append(hours).append(":");
            }
        }

        if (min >= 10) {
            builder.append(min).append(":");
        } else {
            builder.append("0").append(min).append(":");
        }

        if (sec >= 10) {
            builder.append(sec);
        } else {
            builder.append("0").append(sec);
        }

        return builder.toString();
    }
}
