// Stand-in for Google Play services (Cast): MediaInfo, a video to play on a cast device.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private int mStreamType = STREAM_TYPE_NONE;
    private String mContentType;
    private MediaMetadata mMetadata;
    private JSONObject mCustomData;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public String getContentType() {
        return mContentType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mInfo.mCustomData = customData;
            return this;
        }

        /**
         * build() checks nothing here; the Cast library throws IllegalArgumentException for an
         * empty content ID, a missing stream type or an empty content type.
         */
        public MediaInfo build() {
            return mInfo;
        }
    }
}
