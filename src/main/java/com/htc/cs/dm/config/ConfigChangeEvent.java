package com.htc.cs.dm.config;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a DM Config Change Event.
 */
public class ConfigChangeEvent extends ChangeEvent implements Parcelable
{

    /**
     * The config specification data that changed, encoded as JSON.
     */
    public String configJson;

    /**
     * The config hash of the changed config.
     */
    public String configHash;

    /**
     * Constructs a {@link ConfigChangeEvent} object from a {@link Parcel}.
     *
     * @param source the {@link Parcel} to read from
     * @see #writeToParcel(Parcel, int)
     */
    public ConfigChangeEvent(Parcel source)
    {
        // The read order mirrors writeToParcel: base fields, then configJson, then configHash.
        // Both sides must change together.
        super(source);
        configJson = source.readString();
        configHash = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(configJson);
        dest.writeString(configHash);
    }

    /** Parcelable.Creator that instantiates {@link ConfigChangeEvent} objects. */
    public static final Parcelable.Creator<ConfigChangeEvent> CREATOR = new Parcelable.Creator<ConfigChangeEvent>()
    {
        // Android rebuilds events through this field, which must stay public, static and named
        // CREATOR.
        @Override
        public ConfigChangeEvent createFromParcel(Parcel source)
        {
            return new ConfigChangeEvent(source);
        }

        @Override
        public ConfigChangeEvent[] newArray(int size)
        {
            return new ConfigChangeEvent[size];
        }
    };

    @Override
    @SuppressLint("DefaultLocale")
    public String toString()
    {
        return String.format("<%s appID=%s, action=%s, configID=%s, configJson=%s>", getClass().getSimpleName(), appID, action, configID, configJson);
    }
}
