/*
 * Lists the export task states and parcels each one as its ordinal.
 */
package com.htc.zeroediting.export;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of an export task, carried in the task bundle under KEY_TASK_STATE.
 */
public enum TaskState implements Parcelable {
    QUEUED, PROCESSING, CANCELING;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so writer and reader must share the same constant order.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<TaskState> CREATOR = new Parcelable.Creator<TaskState>() {
        @Override
        public TaskState createFromParcel(Parcel source) {
            // An int outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public TaskState[] newArray(int size) {
            return new TaskState[size];
        }
    };
}
