package com.htc.zeroediting.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * This class represents the video media item, with the part of the video (start and end time in
 * ms) that the engine selected.
 */
public class MediaVideoItem extends MediaItem implements Parcelable {
    private long mStartTimeMs;
    private long mEndTimeMs;

    /**
     * @param filename The path of the video file.
     * @throws IOException If the file does not exist.
     */
    public MediaVideoItem(String filename) throws IOException {
        super(filename);
    }

    public void setStartTime(long startTimeMs) {
        mStartTimeMs = startTimeMs;
    }

    public void setEndTime(long endTimeMs) {
        mEndTimeMs = endTimeMs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mStartTimeMs);
        dest.writeLong(mEndTimeMs);
    }

    protected MediaVideoItem(Parcel in) {
        super(in);
        mStartTimeMs = in.readLong();
        mEndTimeMs = in.readLong();
    }

    public static final Parcelable.Creator<MediaVideoItem> CREATOR =
            new Parcelable.Creator<MediaVideoItem>() {
        public MediaVideoItem createFromParcel(Parcel in) {
            return new MediaVideoItem(in);
        }

        public MediaVideoItem[] newArray(int size) {
            return new MediaVideoItem[size];
        }
    };
}
