package com.htc.zeroediting.service;

/**
 * The background music of a movie theme, named by the theme id (or a raw resource id); its file
 * is the one FileUtils.getAudioTrackFilename gives for that name.
 */
public class MovieAudioTrack {
    private final String mRawResourceId;

    public MovieAudioTrack(int rawResourceId) {
        this(String.valueOf(rawResourceId));
    }

    public MovieAudioTrack(String themeId) {
        mRawResourceId = themeId;
    }

    public String getRawResourceId() {
        return mRawResourceId;
    }
}
