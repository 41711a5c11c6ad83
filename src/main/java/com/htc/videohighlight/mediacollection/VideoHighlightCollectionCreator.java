/*
 * Android's Parcelable.Creator for VideoHighlightCollection. createFromParcel passes the parcel to
 * the collection's Parcel constructor, and newArray returns a null-filled array of the requested
 * size.
 */
package com.htc.videohighlight.mediacollection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a VideoHighlightCollection from its parcel.
 */
class VideoHighlightCollectionCreator implements Parcelable.Creator<VideoHighlightCollection> {

    public VideoHighlightCollection createFromParcel(Parcel in) {
        return new VideoHighlightCollection(in);
    }

    public VideoHighlightCollection[] newArray(int size) {
        return new VideoHighlightCollection[size];
    }
}
