/*
 * Describes how a video task ended, and travels between the service and the editors as a
 * Parcelable: writing sends the constant's ordinal followed by its message, and reading looks the
 * constant up by that ordinal and puts the sent message back on it.
 */
package com.htc.trimslow.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a trim / slow-motion / hyperlapse task, passed to the editors through the service
 * listener (hence Parcelable).
 */
public enum ErrorCode implements Parcelable {
    NO_ERROR,
    /** Error code: Unknown error */
    UNKNOWN_ERROR,
    FILE_NOT_FOUND,
    FILE_FORMAT_NOT_SUPPORT,
    SOURCE_VIDEO_BROKEN,
    SOURCE_VIDEO_TOO_SHORT,
    INSUFFICIENT_HEAP_MEMORY,
    ENCODE_FAULT,
    INSUFFICIENT_DISK_FREESPACE,
    SDCARD_REMOVED,
    CONFLICT_FILE_PATH,
    HW_CODEC_NOT_AVAILABLE,
    HW_DECODER_RESUME_FAIL,
    INVALID_VIDEO_RESOLUTION,
    SERVICE_BE_KILLED,
    /** IO Exception occur */
    IO_EXCEPTION;

    /**
     * Each constant is one shared instance, so a message set on it is seen by every holder of that
     * constant until it is set again.
     */
    String errorMsg = "General Error";

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is the position in the declaration, so the constants must keep their order
        // on both sides; for example, 2 reads back as FILE_NOT_FOUND.
        dest.writeInt(ordinal());
        dest.writeString(errorMsg);
    }

    public static final Creator<ErrorCode> CREATOR = new Creator<ErrorCode>() {
        @Override
        public ErrorCode createFromParcel(Parcel in) {
            ErrorCode code = values()[in.readInt()];
            // This overwrites the message on the shared constant, not on a copy.
            code.errorMsg = in.readString();
            return code;
        }

        @Override
        public ErrorCode[] newArray(int size) {
            return new ErrorCode[size];
        }
    };
}
