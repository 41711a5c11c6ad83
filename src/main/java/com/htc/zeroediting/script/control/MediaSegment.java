/*
 * Holds one time span of a script as built by ScriptParser.parseMediaSegmentList. The parser fills
 * in the start and end times, the extend and overlap time, a type and the media source of the cut
 * that opens the span. Project and media durations are not stored; they are worked out from these
 * times on each call. The remaining fields are index and flag slots with plain getters and
 * setters.
 */
package com.htc.zeroediting.script.control;

import com.htc.zeroediting.generator.mpov.MpovLayout;
import com.htc.zeroediting.script.component.MediaSource;

public class MediaSegment {
    /**
     * Values for mType; parseMediaSegmentList starts each segment at TYPE_NONE and may switch it
     * to TYPE_DUAL_START or TYPE_DUAL_END.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ZOE = 1;
    public static final int TYPE_DUAL_START = 2;
    public static final int TYPE_DUAL_END = 3;
    private long mStartTime;
    private long mEndTime;
    private long mExtendTime;
    private long mOverlapTime;
    private int mType;
    private int mIndex;
    private MediaSource mSource;
    /**
     * Both index fields hold -1 until a setter stores a value.
     */
    private int mTypeIndex = -1;
    private int mVideoImageTypeIndex = -1;
    private boolean mSetMedia = false;
    private MpovLayout mMpovLayout = null;
    private boolean bFixed = false;

    /**
     * ScriptParser passes the segment's position in its segment list, counting from 0.
     */
    public MediaSegment(int baseIndex) {
        mIndex = baseIndex;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setExtendTime(long extendTime) {
        mExtendTime = extendTime;
    }

    public void setMediaSource(MediaSource source) {
        mSource = source;
    }

    public MediaSource getMediaSource() {
        return mSource;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getExtendTime() {
        return mExtendTime;
    }

    public void setOverlapTime(long overlapTime) {
        mOverlapTime = overlapTime;
    }

    /**
     * Adds the extend time on top of the project length; with start 1000, end 4000, overlap 500
     * and extend 200, the project duration is 3500 and the media duration is 3700.
     */
    public long getMediaDuration() {
        return getProjectDuration() + mExtendTime;
    }

    /**
     * The span from start to end plus the overlap, recomputed from the stored times on every call.
     */
    public long getProjectDuration() {
        return mEndTime - mStartTime + mOverlapTime;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getTypeIndex() {
        return mTypeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        mTypeIndex = typeIndex;
    }

    public int getVITypeIndex() {
        return mVideoImageTypeIndex;
    }

    public void setVITypeIndex(int typeIndex) {
        mVideoImageTypeIndex = typeIndex;
    }

    public boolean isMediaSeted() {
        return mSetMedia;
    }

    public void setMedia(boolean setOk) {
        mSetMedia = setOk;
    }

    public void setMpovLayout(MpovLayout layout) {
        mMpovLayout = layout;
    }

    public MpovLayout getMpovLayout() {
        return mMpovLayout;
    }

    public boolean getFixed() {
        return bFixed;
    }

    public void setFixed(boolean fixed) {
        bFixed = fixed;
    }
}
