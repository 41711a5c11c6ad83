/*
 * Records speed changes as a timeline of SpeedRecord entries kept in start-time order; each entry
 * means its speed holds from that time on, with the end stored as -1. Setting a speed at a time
 * drops every record from that point onward, so an edit overwrites the rest of the timeline.
 * Public methods are synchronized, and the list is written to and read from a Parcel.
 */
package com.htc.trimslow.utils.videoslowmotion;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SimplifiedLinkedSpeedRecorder implements ISpeedRecorder {

    private List<SpeedRecord> mList = new LinkedList<>();

    public SimplifiedLinkedSpeedRecorder(){}

    SimplifiedLinkedSpeedRecorder(Parcel src){
        src.readList(mList, ISpeedRecorder.class.getClassLoader());
    }

    @Override
    public synchronized void setRecord(long trimStartMs, long trimEndMs, VideoSpeed speed) {
        // Example: with [(0,X),(1000,Y)], setRecord(500,Z) finds (0,X), clears from it to the end,
        // re-adds it because 0 < 500, then appends (500,Z). With speed X instead, nothing new is
        // added, and a time before the first record clears the whole list.
        SpeedRecord record = getRecordInReverseOrder(trimStartMs);
        if(record != null) {
            mList.subList(mList.indexOf(record), mList.size()).clear();
            if(record.startTime < trimStartMs){
                mList.add(record);
                if(record.speed == speed) return;
            }
        } else {
            mList.clear();
        }
        mList.add(new SpeedRecord(trimStartMs, -1, speed));
    }

    @Override
    public synchronized SpeedRecord getRecord(long trimStartMs) {
        return getRecordInReverseOrder(trimStartMs);
    }

    @Override
    public synchronized void reset() {
        mList.clear();
    }

    @Override
    public synchronized List<SpeedRecord> getRecordList() {
        // Returns a copy, so changes by the caller do not reach the recorder's list.
        return new ArrayList<>(mList);
    }

    private SpeedRecord getRecordInReverseOrder(long timeMs){
        // The cast holds because both constructors keep the LinkedList created at the field.
        Iterator<SpeedRecord> iterator = ((LinkedList<SpeedRecord>) mList).descendingIterator();
        while (iterator.hasNext()) {
            SpeedRecord record = iterator.next();
            // Returns the last record starting at or before timeMs, or null when every record
            // starts later.
            if (timeMs >= record.startTime) return record;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mList);
    }

    public static final Parcelable.Creator<SimplifiedLinkedSpeedRecorder> CREATOR = new Parcelable.Creator<SimplifiedLinkedSpeedRecorder>() {
        @Override
        public SimplifiedLinkedSpeedRecorder createFromParcel(Parcel in) {
            return new SimplifiedLinkedSpeedRecorder(in);
        }

        @Override
        public SimplifiedLinkedSpeedRecorder[] newArray(int size) {
            return new SimplifiedLinkedSpeedRecorder[size];
        }
    };
}
