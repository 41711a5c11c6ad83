// Stand-in for Google Play services (Cast): MediaMetadata, the titled key/value description of a cast video.
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    private final int mMediaType;
    private final Bundle mBundle = new Bundle();

    public MediaMetadata() {
        this(MEDIA_TYPE_GENERIC);
    }

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    /**
     * Any key is accepted here; the Cast library throws IllegalArgumentException when a known key
     * does not hold a string.
     */
    public void putString(String key, String value) {
        mBundle.putString(key, value);
    }

    public String getString(String key) {
        return mBundle.getString(key);
    }

    public boolean containsKey(String key) {
        return mBundle.containsKey(key);
    }
}
