/*
 * Holds a media collection's identity (id, name, type, localized name) and its image, video and
 * DRM item counts. The three-argument constructor sets only id, name and type, and every other
 * field stays null or 0 until its setter runs. Ordering goes through compareTo, which casts its
 * argument and compares the string sort keys of both collections.
 */
package com.htc.mediacollection.interfaces;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Collection implements Parcelable, Comparable {

	private String mId;
	private String mName;
	private String mCollectionType;
	/**
	 * Only setNameLocale sets this; neither constructor does, so it is null until then.
	 */
	private String mNameLocale;
	/**
	 * The four counts start at 0 and change only through their setters.
	 */
	private int mImageCount;
	private int mVideoCount;
	private int mDrmImageCount;
	private int mDrmVideoCount;

	/**
	 * Leaves every field null or 0.
	 */
	public Collection() {
		super();
	}

	public Collection(String id, String name, String collectionType) {
		mId = id;
		mName = name;
		mCollectionType = collectionType;
	}

	/**
	 * The collection the library hands out here: all of the device's pictures and videos, by no
	 * filter of their own.
	 */
	public static Collection getTestCollection() {
		// The collection type is null here, so callers of getCollectionType must handle null.
		return new Collection("1234567890", "Test Collection", null);
	}

	public String getId() {
		return mId;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public String getNameLocale() {
		return mNameLocale;
	}

	public String getDateName() {
		return null;
	}

	public String getCollectionType() {
		return mCollectionType;
	}

	/** The files of the collection: key_files_where and key_files_args (none: every file). */
	public Bundle getWhereParams(Context context, int mediaTypes, Bundle params) {
		return new Bundle();
	}

	public CoverImage getCover() {
		return null;
	}

	public float getLongitude() {
		return 0xFF;
	}

	public float getLongitudeStart() {
		return 0xFF;
	}

	public float getLongitudeEnd() {
		return 0xFF;
	}

	public float getLatitude() {
		return 0xFF;
	}

	public float getLatitudeStart() {
		return 0xFF;
	}

	public float getLatitudeEnd() {
		return 0xFF;
	}

	public long getTime() {
		return 0;
	}

	public long getTimeStart() {
		return 0;
	}

	public long getTimeEnd() {
		return 0;
	}

	public void setNameLocale(String nameLocale) {
		mNameLocale = nameLocale;
	}

	public void setImageCount(int count) {
		mImageCount = count;
	}

	public int getImageCount() {
		return mImageCount;
	}

	public void setVideoCount(int count) {
		mVideoCount = count;
	}

	public int getVideoCount() {
		return mVideoCount;
	}

	public void setDrmImageCount(int count) {
		mDrmImageCount = count;
	}

	public int getDrmImageCount() {
		return mDrmImageCount;
	}

	public void setDrmVideoCount(int count) {
		mDrmVideoCount = count;
	}

	public int getDrmVideoCount() {
		return mDrmVideoCount;
	}

	/** Pictures and videos together. */
	public int getTotalCount() {
		// The DRM counts are not added, and the int sum wraps on overflow. Example: 3 images, 2
		// videos and 1 DRM image give 5.
		return mImageCount + mVideoCount;
	}

	public int compareTo(Object outter_obj)
    {
        // A non-Collection argument throws ClassCastException here; a null argument passes the
        // cast and fails in compareSortKey.
        return compareSortKey((Collection)outter_obj);
    }

    public int compareSortKey(Collection another)
    {
        // String.compareTo is lexicographic, and getSortKey returns the same constant for every
        // instance, so each comparison yields 0 and a stable sort keeps the input order.
        return getSortKey().compareTo(another.getSortKey());
    }

    public String getSortKey()
    {
        return "1234567890";
    }

    public int describeContents()
    {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
    }

}
