package com.htc.videohighlights.util;

public class ProjectDurationCalculator {
    @SuppressWarnings("unused")
    private static final String TAG = ProjectDurationCalculator.class.getSimpleName();

    /**
     * Dummy holds ordinal zero, so CalculateDuration is one.
     */
    private enum Msg {
        Dummy, CalculateDuration,
    }

}
