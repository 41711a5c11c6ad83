/*
 * A fixed set of push providers as a type-safe constant class: three shared instances, each
 * holding the lowercase string used for it. toString gives that string and fromString maps it back
 * to the same instance, so instances can be compared with ==.
 */
package com.htc.cs.pns;

import android.text.TextUtils;

public class PushProvider
{

    public static final PushProvider GCM = new PushProvider("gcm");
    public static final PushProvider JPUSH = new PushProvider("jpush");
    public static final PushProvider BAIDU = new PushProvider("baidu");

    private String mValue;

    private PushProvider(String value)
    {
        mValue = value;
    }

    @Override
    public String toString()
    {
        return mValue;
    }

    /**
     * Null or empty input gives null. Text matching no provider, such as "GCM" (the match is
     * case-sensitive), throws IllegalArgumentException.
     */
    public static PushProvider fromString(String value)
    {
        if (TextUtils.isEmpty(value))
            return null;
        else if (GCM.mValue.equals(value))
            return GCM;
        else if (JPUSH.mValue.equals(value))
            return JPUSH;
        else if (BAIDU.mValue.equals(value))
            return BAIDU;
        else
            throw new IllegalArgumentException("Invalid provider type '" + value + "'");
    }

}
