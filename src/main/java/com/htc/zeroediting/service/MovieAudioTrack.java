package com.htc.zeroediting.service;

/**
 * The background music of a movie theme: a raw resource of the app, whose file
 * FileUtils.getAudioTrackFilename gives.
 */
public class MovieAudioTrack {
    private final int mRawResourceId;

    public MovieAudioTrack(int rawResourceId) {
        mRawResourceId = rawResourceId;
    }

    public int getRawResourceId() {
        return mRawResourceId;
    }
}
