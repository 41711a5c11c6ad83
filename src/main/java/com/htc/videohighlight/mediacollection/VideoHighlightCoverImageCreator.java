/*
 * Android's Parcelable.Creator for VideoHighlightCoverImage. createFromParcel passes the parcel to
 * the image's Parcel constructor, and newArray returns a null-filled array of the requested size.
 */
package com.htc.videohighlight.mediacollection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a VideoHighlightCoverImage from its parcel.
 */
class VideoHighlightCoverImageCreator implements Parcelable.Creator<VideoHighlightCoverImage> {

    public VideoHighlightCoverImage createFromParcel(Parcel in) {
        return new VideoHighlightCoverImage(in);
    }

    public VideoHighlightCoverImage[] newArray(int size) {
        return new VideoHighlightCoverImage[size];
    }
}
