/*
 * Makes a PlayListItem parcelable by copying the five constructor values into public fields and
 * writing them to a Parcel in the order path, mode, duration, start time and end time.
 */
package com.htc.zero.cls;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.zero.library.collaborate.PlayListItem;

public class SerializablePlayListItem extends PlayListItem implements Parcelable {

    public int mMode;
    public String mPath;
    public int mDuration;
    public int mStartTime;
    public int mEndTime;

    public SerializablePlayListItem(String mPath, int mMode, int mDuration, int mStartTime, int mEndTime) {
        super(mPath, mMode, mDuration, mStartTime, mEndTime);
        this.mPath = mPath;
        this.mMode = mMode;
        this.mDuration = mDuration;
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the order in which CREATOR reads them back.
        dest.writeString(mPath);
        dest.writeInt(mMode);
        dest.writeInt(mDuration);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
    }

    /**
     * The Parcelable contract needs a static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SerializablePlayListItem> CREATOR = new SerializablePlayListItemCreator();
 }
