package com.htc.mediacollection.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

public class Collection implements Parcelable, Comparable {

	public Collection() {
		super();
	}

	/**
	 * Every instance returns the same constant sort key, so two plain Collections always compare
	 * equal. Passing a non-Collection throws ClassCastException.
	 */
	public int compareTo(Object outter_obj)
    {
        return compareSortKey((Collection)outter_obj);
    }

    public int compareSortKey(Collection another)
    {
        return getSortKey().compareTo(another.getSortKey());
    }

    public String getSortKey()
    {
        return "1234567890";
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
    }

}
