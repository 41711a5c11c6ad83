package com.htc.cs.dm.config;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/** Represents a DM Change Event. */
@SuppressLint("ParcelCreator")
public abstract class ChangeEvent implements Parcelable
{

    /**
     * Indicates the action of this change event (i.e. ADD, UPDATE, REMOVE).
     *
     * @see ConfigChangeEvent.Action
     */
    public enum Action
    {
        /** An item is being added. */
        ADD,
        /** An item is being removed. */
        REMOVE,
        /** An item is being updated. */
        UPDATE
    }

    /**
     * The unique application ID that this config or authorization change is for. This is the so-called package
     * name used by applications running on the Android device.
     */
    public String appID;

    /**
     * The action of this change event.
     *
     * @see Action
     */
    public Action action;

    /**
     * The config ID of the config specification affected.
     */
    public String configID;

    /**
     * Constructs a {@link ChangeEvent} object from a {@link Parcel}.
     *
     * @param source
     *            the {@link Parcel} to read from
     * @see #writeToParcel(Parcel, int)
     */
    public ChangeEvent(Parcel source)
    {
        appID = source.readString();
        // The action is stored as its ordinal, so reordering or inserting Action constants changes
        // what earlier values decode to. An int outside the range throws
        // ArrayIndexOutOfBoundsException.
        action = Action.values()[source.readInt()];
        configID = source.readString();
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(appID);
        // action must be non-null here, since ordinal() on null throws NullPointerException.
        dest.writeInt(action.ordinal());
        dest.writeString(configID);
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents()
    {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString()
    {
        return String.format("<%s appID=[%s], action=[%s], configID=[%s]>", getClass().getSimpleName(), appID, action, configID);
    }
}
