package com.htc.trimslow.utils.videoslowmotion;

import android.os.Parcelable;

import java.util.List;

/**
 * Keeps the playback speed chosen for each part of a video (saved with the editor's state).
 */
public interface ISpeedRecorder extends Parcelable {
    void setRecord(long startTime, long endTime, VideoSpeed speed);

    SpeedRecord getRecord(long time);

    void reset();

    List<SpeedRecord> getRecordList();
}
