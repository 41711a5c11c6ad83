package com.htc.cs.dm.config;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a DM Authorization Change Event.
 */
public class AuthorizationChangeEvent extends ChangeEvent implements Parcelable
{

    /** The authorization (auth) code. */
    public int authorizationCode;

    /** The per-product, per-feature auth data encoded as a JSON string. */
    public String authorizationDataJson;

    /** The authorization hash. */
    public String authorizationHash;

    /**
     * Constructs an {@link AuthorizationChangeEvent} object from a {@link Parcel}.
     *
     * @param source the {@link Parcel} to read from
     * @see #writeToParcel(Parcel, int)
     */
    public AuthorizationChangeEvent(Parcel source)
    {
        // Fields are read in exactly the order writeToParcel writes them, base-class fields first.
        // Changing one side without the other shifts every later value.
        super(source);
        authorizationCode = source.readInt();
        authorizationDataJson = source.readString();
        authorizationHash = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // The code is written as a plain int, so it is never null. The two strings may be null.
        dest.writeInt(authorizationCode);
        dest.writeString(authorizationDataJson);
        dest.writeString(authorizationHash);
    }

    /** Parcelable.Creator that instantiates {@link AuthorizationChangeEvent} objects. */
    public static final Parcelable.Creator<AuthorizationChangeEvent> CREATOR = new Parcelable.Creator<AuthorizationChangeEvent>()
    {
        // Android finds this public static field by the name CREATOR when rebuilding the event
        // from a Parcel.
        @Override
        public AuthorizationChangeEvent createFromParcel(Parcel source)
        {
            return new AuthorizationChangeEvent(source);
        }

        @Override
        public AuthorizationChangeEvent[] newArray(int size)
        {
            return new AuthorizationChangeEvent[size];
        }
    };

    @Override
    @SuppressLint("DefaultLocale")
    public String toString()
    {
        return String.format("<%s appID=%s, action=%s, configID=%s, authorizationCode=%d, authorizationDataJson=%s>", getClass().getSimpleName(), appID, action, configID, authorizationCode, authorizationDataJson);
    }
}
