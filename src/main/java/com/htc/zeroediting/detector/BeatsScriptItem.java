/*
 * Holds one beat-script entry: its position index, a timestamp and an int beat type, each set
 * through plain setters.
 */
package com.htc.zeroediting.detector;

import android.util.Log;

public class BeatsScriptItem {

    private int mIndex;
    private long mTimestamp;
    private int mBeatsType;

    public BeatsScriptItem(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setTimeStamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public long getTimeStamp() {
        return mTimestamp;
    }

    public void setBeatsType(int type) {
        mBeatsType = type;
    }

    public int getBeatsType() {
        return mBeatsType;
    }

    /**
     * Builds the copy through the constructor instead of Object.clone, copying all three fields
     * and logging a debug line.
     */
    public BeatsScriptItem clone() {
        Log.d("ScriptItem", "[MSCRIPT][Use APK] ScriptItem clone");
        BeatsScriptItem target = new BeatsScriptItem(mIndex);
        target.mTimestamp = mTimestamp;
        target.mBeatsType = mBeatsType;
        return target;
    }
}
