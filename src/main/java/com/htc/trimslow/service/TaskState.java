package com.htc.trimslow.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a task in the VideoEditorService queue, sent to the editors in the task bundle
 * (KEY_TASK_STATE).
 */
public enum TaskState implements Parcelable {
    QUEUED,
    PROCESSING,
    CANCELING;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<TaskState> CREATOR = new Creator<TaskState>() {
        @Override
        public TaskState createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public TaskState[] newArray(int size) {
            return new TaskState[size];
        }
    };
}
