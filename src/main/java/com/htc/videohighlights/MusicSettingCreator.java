/*
 * Rebuilds MusicPickerActivity.MusicSetting objects from a Parcel through its Parcel constructor,
 * and makes typed arrays of them, as Parcelable.Creator requires.
 */
package com.htc.videohighlights;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of MusicPickerActivity.MusicSetting.
 */
class MusicSettingCreator implements Parcelable.Creator<MusicPickerActivity.MusicSetting> {

    @Override
    public MusicPickerActivity.MusicSetting createFromParcel(Parcel in) {
        return new MusicPickerActivity.MusicSetting(in);
    }

    @Override
    public MusicPickerActivity.MusicSetting[] newArray(int size) {
        return new MusicPickerActivity.MusicSetting[size];
    }
}
