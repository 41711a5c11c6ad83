package com.htc.mediacollection.interfaces;

import android.os.Parcelable;

/**
 * Adds nothing itself, so subclasses must supply describeContents and writeToParcel for
 * Parcelable.
 */
public abstract class CoverImage
        implements Parcelable {

}
