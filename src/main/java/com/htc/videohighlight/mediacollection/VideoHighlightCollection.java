/*
 * Parcelable holder that keeps its own copy of collection fields and overrides the Collection
 * getters to return them, while the base is built with nulls. VHMediaCollectionManager fills it
 * through the setters. writeToParcel and the Parcel constructor move the fields in one fixed
 * order, so both must change together. The file where-clause and its arguments live in a Bundle
 * under two keys that callers read back through getWhereParams.
 */
package com.htc.videohighlight.mediacollection;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.htc.mediacollection.interfaces.Collection;

import java.util.logging.Logger;

public class VideoHighlightCollection extends Collection {
    protected static final Logger LOG = Logger.getLogger(VideoHighlightCollection.class.getName());

    /**
     * Android looks up this static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<VideoHighlightCollection> CREATOR = new VideoHighlightCollectionCreator();

    private String mEventId = null;
    private String mEventName = null;
    private String mEventDate = null;
    private int[] mCoverIds = null;
    private String mCollectionType = null;
    /**
     * Starts as an empty Bundle, so getWhereParams returns a non-null value even before
     * setWhereParams is called.
     */
    private Bundle mWhereParams = new Bundle();
    private VideoHighlightCoverImage mCover = null;
    /**
     * 0xFF gives 255.0f for every coordinate until setLongitudes or setLatitudes replaces it.
     */
    private float mLongitude = 0xFF;
    private float mLongitudeStart = 0xFF;
    private float mLongitudeEnd = 0xFF;
    private float mLatitude = 0xFF;
    private float mLatitudeStart = 0xFF;
    private float mLatitudeEnd = 0xFF;
    /**
     * Times start at 0 until setTimes is called.
     */
    private long mTime = 0;
    private long mTimeStart = 0;
    private long mTimeEnd = 0;

    public VideoHighlightCollection() {
        super(null, null, null);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every later value.
     */
    protected VideoHighlightCollection(Parcel in) {
        super(null, null, null);
        mEventId = in.readString();
        mEventName = in.readString();
        mEventDate = in.readString();
        mCollectionType = in.readString();
        // Replaces the default empty Bundle with the parcelled one.
        mWhereParams = in.readBundle();
        // Uses the cover class's loader so the nested VideoHighlightCoverImage can be found during
        // unparcelling.
        mCover = in.readParcelable(VideoHighlightCoverImage.class.getClassLoader());
        mLongitude = in.readFloat();
        mLongitudeStart = in.readFloat();
        mLongitudeEnd = in.readFloat();
        mLatitude = in.readFloat();
        mLatitudeStart = in.readFloat();
        mLatitudeEnd = in.readFloat();
        mTime = in.readLong();
        mTimeStart = in.readLong();
        mTimeEnd = in.readLong();
    }

    public void setId(String id) {
        mEventId = id;
    }

    @Override
    public String getId() {
        return mEventId;
    }

    @Override
    public void setName(String name) {
        mEventName = name;
    }

    @Override
    public String getName() {
        return mEventName;
    }

    public void setDateName(String date) {
        mEventDate = date;
    }

    @Override
    public String getDateName() {
        return mEventDate;
    }

    public void setCollectionType(String type) {
        mCollectionType = type;
    }

    @Override
    public String getCollectionType() {
        return mCollectionType;
    }

    /**
     * Repeated calls overwrite both keys; a null params array is stored as null, as
     * getTestVideoHighlightCollection does.
     */
    public void setWhereParams(String w, String[] params) {
        mWhereParams.putString("key_files_where", w);
        mWhereParams.putStringArray("key_files_args", params);
    }

    @Override
    public Bundle getWhereParams(Context c, int id, Bundle params) {
        return mWhereParams;
    }

    public void setCoverId(int[] coverId) {
        mCoverIds = coverId;
    }

    public void setCover(VideoHighlightCoverImage coverI) {
        mCover = coverI;
    }

    @Override
    public VideoHighlightCoverImage getCover() {
        return mCover;
    }

    /**
     * Arguments come as (start, end, value), not the order of the assignments; callers must pass
     * the centre longitude last.
     */
    public void setLongitudes(float start, float end, float longitude) {
        mLongitude = longitude;
        mLongitudeStart = start;
        mLongitudeEnd = end;
    }

    @Override
    public float getLongitude() {
        return mLongitude;
    }

    @Override
    public float getLongitudeStart() {
        return mLongitudeStart;
    }

    @Override
    public float getLongitudeEnd() {
        return mLongitudeEnd;
    }

    /**
     * Same (start, end, value) argument order as setLongitudes.
     */
    public void setLatitudes(float start, float end, float latitude) {
        mLatitude = latitude;
        mLatitudeStart = start;
        mLatitudeEnd = end;
    }

    @Override
    public float getLatitude() {
        return mLatitude;
    }

    @Override
    public float getLatitudeStart() {
        return mLatitudeStart;
    }

    @Override
    public float getLatitudeEnd() {
        return mLatitudeEnd;
    }

    /**
     * Same (start, end, value) argument order; the single time value is the third argument.
     */
    public void setTimes(long start, long end, long time) {
        mTime = time;
        mTimeStart = start;
        mTimeEnd = end;
    }

    @Override
    public long getTime() {
        return mTime;
    }

    @Override
    public long getTimeStart() {
        return mTimeStart;
    }

    @Override
    public long getTimeEnd() {
        return mTimeEnd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEventId);
        dest.writeString(mEventName);
        dest.writeString(mEventDate);
        dest.writeString(mCollectionType);
        dest.writeBundle(mWhereParams);
        dest.writeParcelable(mCover, flags);
        dest.writeFloat(mLongitude);
        dest.writeFloat(mLongitudeStart);
        dest.writeFloat(mLongitudeEnd);
        dest.writeFloat(mLatitude);
        dest.writeFloat(mLatitudeStart);
        dest.writeFloat(mLatitudeEnd);
        dest.writeLong(mTime);
        dest.writeLong(mTimeStart);
        dest.writeLong(mTimeEnd);
    }
}
