// Stand-in for AOSP android.media.videoeditor (forked as com.android.media.videoeditor): MediaProperties, the output resolutions of an aspect ratio.
package com.android.media.videoeditor;

import android.util.Pair;

public class MediaProperties {
    public static final int ASPECT_RATIO_16_9 = 2;

    /** Returns the supported resolutions, smallest first (the 16:9 set for every ratio). */
    @SuppressWarnings("unchecked")
    public static Pair<Integer, Integer>[] getSupportedResolutions(int aspectRatio) {
        return new Pair[] {
                new Pair<Integer, Integer>(848, 480),
                new Pair<Integer, Integer>(1280, 720),
                new Pair<Integer, Integer>(1920, 1080)};
    }
}
