/*
 * Splits a clip of total length into a head, middle and tail SpeedRecord, each with its own speed.
 * setRecord picks which segment to edit from a -1 marker on either bound, and getRecord maps a
 * playback time to the segment covering it. The three records are made once and edited in place,
 * so lists handed out by getRecordList see later edits. Parcelling writes the three records and
 * rebuilds the list around the read-back objects.
 */
package com.htc.trimslow.utils.videoslowmotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.trimslow.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ThreeSegmentSpeedRecorder implements ISpeedRecorder {
    final private static String TAG = ThreeSegmentSpeedRecorder.class.getSimpleName();

    private SpeedRecord mStart;
    private SpeedRecord mMiddle;
    private SpeedRecord mEnd;
    private List<SpeedRecord> mList;

    public ThreeSegmentSpeedRecorder(long totalMs) {
        // Head and tail begin empty ([0,0] and [total,total]) and the middle spans the whole clip.
        // All speeds start null.
        mStart = new SpeedRecord(0, 0, null);
        mMiddle = new SpeedRecord(0, totalMs, null);
        mEnd = new SpeedRecord(totalMs, totalMs, null);

        initList();
    }

    private void initList() {
        mList = new ArrayList<SpeedRecord>(3);
        mList.add(mStart);
        mList.add(mMiddle);
        mList.add(mEnd);
    }

    @Override
    public void setRecord(final long startTimeUs, final long endTimeUs, final VideoSpeed speed) {
        Log.d(TAG, "+++ setRecord() - startTime: " + startTimeUs + "  endTime: " + endTimeUs
                + "  speed: " + speed);

        // A start of -1 means "from the beginning", so only the head's end and speed change. An
        // end of -1 means "to the end", so only the tail's start changes. Anything else replaces
        // the middle's bounds.
        if (startTimeUs == -1) {
            mStart.endTime = endTimeUs;
            mStart.speed = speed;
        } else if (endTimeUs == -1) {
            mEnd.startTime = startTimeUs;
            mEnd.speed = speed;
        } else {
            mMiddle.startTime = startTimeUs;
            mMiddle.endTime = endTimeUs;
            mMiddle.speed = speed;
        }

        Log.d(TAG, "--- setRecord()");
    }

    @Override
    public SpeedRecord getRecord(long pCurTimeUs) {

        SpeedRecord speedRecord = null;

        // The middle is tested first and includes both bounds, so it wins at the edges. With total
        // 10000, a head ending at 2000, a middle of 2000..8000 and a tail from 8000: t=2000 gives
        // the middle, t=1000 the head and t=9000 the tail. A time in a gap between segments gives
        // null.
        if (pCurTimeUs >= mMiddle.startTime && pCurTimeUs <= mMiddle.endTime) {
            speedRecord = mMiddle;
        } else if (pCurTimeUs < mStart.endTime) {
            speedRecord = mStart;
        } else if (pCurTimeUs > mEnd.startTime) {
            speedRecord = mEnd;
        }

        return speedRecord;
    }

    @Override
    public void reset() {
        // Collapses head and tail to zero length and stretches the middle over the whole clip. The
        // middle's start is read from the head after the head is reset, and its end from the tail
        // after the tail is reset, so the order of these lines matters. Speeds are left as they
        // were.
        mStart.endTime = mStart.startTime;
        mMiddle.startTime = mStart.endTime;
        mEnd.startTime = mEnd.endTime;
        mMiddle.endTime = mEnd.startTime;
    }

    @Override
    public List<SpeedRecord> getRecordList() {
        // Copies the list but not the records, so callers can reorder the copy but share the same
        // SpeedRecord objects.
        return new ArrayList<SpeedRecord>(mList);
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
        dest.writeParcelable(mStart, flags);
        dest.writeParcelable(mMiddle, flags);
        dest.writeParcelable(mEnd, flags);
    }

    private ThreeSegmentSpeedRecorder(Parcel in) {
        mStart = in.readParcelable(SpeedRecord.class.getClassLoader());
        mMiddle = in.readParcelable(SpeedRecord.class.getClassLoader());
        mEnd = in.readParcelable(SpeedRecord.class.getClassLoader());

        // Without this, mList would stay null after unparcelling and getRecordList would fail.
        initList();
    }

    public static final Parcelable.Creator<ThreeSegmentSpeedRecorder> CREATOR = new Parcelable.Creator<ThreeSegmentSpeedRecorder>() {
        @Override
        public ThreeSegmentSpeedRecorder createFromParcel(Parcel in) {
            return new ThreeSegmentSpeedRecorder(in);
        }

        @Override
        public ThreeSegmentSpeedRecorder[] newArray(int size) {
            return new ThreeSegmentSpeedRecorder[size];
        }
    };
}
