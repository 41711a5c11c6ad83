/*
 * Rebuilds SerializablePlayListItem objects from a Parcel: a path string, then four ints read in a
 * fixed sequence, plus arrays sized for unparcelling.
 */
package com.htc.zero.cls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a SerializablePlayListItem back in the order writeToParcel wrote it.
 */
public class SerializablePlayListItemCreator implements Parcelable.Creator<SerializablePlayListItem> {

    @Override
    public SerializablePlayListItem createFromParcel(Parcel in) {
        String path = in.readString();
        int mode = in.readInt();
        int duration = in.readInt();
        int startTime = in.readInt();
        int endTime = in.readInt();
        // The constructor takes the values in the order they were read: path, mode, duration,
        // start time, end time.
        return new SerializablePlayListItem(path, mode, duration, startTime, endTime);
    }

    @Override
    public SerializablePlayListItem[] newArray(int size) {
        return new SerializablePlayListItem[size];
    }
}
