package com.htc.zoe;

/**
 * One beat of a music track, at a time in milliseconds from the start of the track.
 */
public class Beat {

    public int mTimeMs;

    public Beat(int timeMs) {
        mTimeMs = timeMs;
    }
}
