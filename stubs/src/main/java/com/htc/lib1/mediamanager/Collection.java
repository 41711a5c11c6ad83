// Stand-in for the HTC MediaManager library: Collection, a set of media (all media, or one album/bucket).
package com.htc.lib1.mediamanager;

public class Collection {
    public static final String ALL_MEDIA = "collection_all_media";

    private final int mSourceType;
    private final String mType;
    private final String mId;

    public Collection(int sourceType, String type, String id) {
        mSourceType = sourceType;
        mType = type;
        mId = id;
    }

    public int getSourceType() {
        return mSourceType;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        return "Collection[" + mSourceType + "," + mType + "," + mId + "]";
    }
}
