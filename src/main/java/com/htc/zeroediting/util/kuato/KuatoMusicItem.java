/*
 * Describes a music file and its start and end times to the com.htc.zoe IMusicItem interface, as a
 * Binder stub that is also Parcelable. The file path serves as both the filename and the id. The
 * item reports no beats, no genres and a null title.
 */
package com.htc.zeroediting.util.kuato;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.zoe.Beat;
import com.htc.zoe.IMusicItem;

public class KuatoMusicItem extends IMusicItem.Stub implements Parcelable {
    private String mFilePath;
    private int mStartTime;
    private int mEndTime;

    /**
     * The times are stored as given, with no range or order check.
     */
    public KuatoMusicItem(String filePath, int startTime, int endTime) {
        mFilePath = filePath;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    public String getFilename() {
        return mFilePath;
    }

    @Override
    public String getId() {
        return mFilePath;
    }

    @Override
    public int getStartTimeMs() {
        return mStartTime;
    }

    @Override
    public int getEndTimeMs() {
        return mEndTime;
    }

    @Override
    public Beat[] getBeats() {
        // Returns empty arrays rather than null, here and in getGenres.
        return new Beat[0];
    }

    @Override
    public int[] getGenres() {
        return new int[0];
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor below: path, start, end.
        dest.writeString(mFilePath);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
    }

    public static final Parcelable.Creator<KuatoMusicItem> CREATOR = new Parcelable.Creator<KuatoMusicItem>() {
        @Override
        public KuatoMusicItem createFromParcel(Parcel in) {
            return new KuatoMusicItem(in);
        }

        @Override
        public KuatoMusicItem[] newArray(int size) {
            return new KuatoMusicItem[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public KuatoMusicItem(Parcel in) {
        mFilePath = in.readString();
        mStartTime = in.readInt();
        mEndTime = in.readInt();
    }

    @Override
    public String toString() {
        return "mFilePath: " + mFilePath +
                "  mStartTime: " + mStartTime +
                "  mEndTime: " + mEndTime;
    }
}
