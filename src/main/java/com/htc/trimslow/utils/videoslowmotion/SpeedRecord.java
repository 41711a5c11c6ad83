/*
 * Holds one time span and the speed to play it at, and can travel through a Parcel. Its fields are
 * package-private, so ThreeSegmentSpeedRecorder edits bounds and speed in place after
 * construction. dumpRecords logs a list of records for debugging.
 */
package com.htc.trimslow.utils.videoslowmotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.trimslow.utils.Log;

import java.util.List;

public class SpeedRecord implements Parcelable {
    final private static String TAG = SpeedRecord.class.getSimpleName();

    long startTime;
    long endTime;
    /** The speed we apply during [startTime, endTime] */
    VideoSpeed speed;

    public SpeedRecord(final long startTime, final long endTime, final VideoSpeed speed) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.speed = speed;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public VideoSpeed getVideoSpeed() {
        return this.speed;
    }

    @Override
    public String toString() {
        return super.toString() + " {startTime: " + startTime + "  endTime: " + endTime + "  speed: " + speed + "}";
    }

    // /////////////////////////////////////////////////////////////////
    // /////////////////// Parcelable implementation ///////////////////
    // /////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (start, end, speed) must match the read order in SpeedRecord(Parcel),
        // since Parcel fields carry no names.
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeParcelable(speed, flags);

    }

    SpeedRecord(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        // VideoSpeed's own class loader is passed so the nested Parcelable can be found when
        // unparcelling.
        speed = in.readParcelable(VideoSpeed.class.getClassLoader());
    }

    public static final Parcelable.Creator<SpeedRecord> CREATOR = new Parcelable.Creator<SpeedRecord>() {
        @Override
        public SpeedRecord createFromParcel(Parcel in) {
            return new SpeedRecord(in);
        }

        @Override
        public SpeedRecord[] newArray(int size) {
            return new SpeedRecord[size];
        }
    };

    public static void dumpRecords(List<SpeedRecord> records) {
        if (records != null) {
            Log.d(TAG, "===== Dump Speed Records =====");
            for (SpeedRecord record : records) {
                // Calls name() on each record's speed, so every record in the list needs a
                // non-null speed here.
                Log.d(TAG, String.format("startTime: %d, endTime: %d, speed: %s", record.startTime, record.endTime, record.speed.name()));
            }
            Log.d(TAG, "==============================");
        }
    }
}
