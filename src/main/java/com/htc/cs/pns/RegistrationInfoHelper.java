/*
 * Stores the push registration state in a private shared-preferences file: a UUID, the
 * registration id and key, the provider, a registered flag, timestamps and failure counters. There
 * is one instance per process, bound to the application context and obtained through get. Getters
 * read with neutral defaults (null, false, 0) and log each value. Setters are synchronized and
 * write with apply, so later reads see the new value at once while the disk write happens in the
 * background. Marking the device registered, or recording an update time, resets the matching
 * failure counter.
 */
package com.htc.cs.pns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.htc.cs.logging.Logger;
import com.htc.cs.pns.dm2.PnsConfigModel;

import java.util.UUID;

public class RegistrationInfoHelper
{

    /**
     * Created on the first call to get and kept for the life of the process.
     */
    private static RegistrationInfoHelper sInstance = null;

    private Logger mLogger = Logger.getLogger(this);

    private Context mContext;
    private SharedPreferences mPrefs;

    private RegistrationInfoHelper(Context context)
    {
        if (context == null)
            throw new IllegalArgumentException("'context' is null.");

        mContext = context;

        mPrefs = mContext.getSharedPreferences("reg_info", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class, so two threads racing past the null check cannot build two
     * instances. The application context is stored so that no activity stays referenced.
     */
    public synchronized static RegistrationInfoHelper get(Context context)
    {
        if (context == null)
            throw new IllegalArgumentException("'context' is null.");

        if (sInstance == null)
            sInstance = new RegistrationInfoHelper(context.getApplicationContext());

        return sInstance;
    }


    private String readString(String key)
    {
        String value = mPrefs.getString(key, null);
        mLogger.verboseS(key, ": ", value);
        return value;
    }

    private boolean readBoolean(String key)
    {
        boolean value = mPrefs.getBoolean(key, false);
        mLogger.verboseS(key, ": ", value);
        return value;
    }

    private long readLong(String key)
    {
        long value = mPrefs.getLong(key, 0);
        mLogger.verboseS(key, ": ", value);
        return value;
    }

    private void writeString(String key, String value)
    {
        mLogger.verboseS(key, ": ", value);
        // Null or empty values remove the key instead of storing "", so readString later returns
        // null for them.
        if (TextUtils.isEmpty(value))
            mPrefs.edit().remove(key).apply();
        else
            mPrefs.edit().putString(key, value).apply();
    }

    private void writeBoolean(String key, boolean value)
    {
        mLogger.verboseS(key, ": ", value);
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private void writeLong(String key, long value)
    {
        mLogger.verboseS(key, ": ", value);
        mPrefs.edit().putLong(key, value).apply();
    }


    public UUID getUuid()
    {
        try {
            // A missing value (null) or malformed text makes UUID.fromString throw a
            // RuntimeException, which is turned into null.
            return UUID.fromString(readString("uuid"));
        } catch (RuntimeException re) {
            return null;
        }
    }

    public String getRegId()
    {
        return readString("regId");
    }

    public String getRegKey()
    {
        return readString("regKey");
    }

    public RegistrationCredentials getRegCredentails()
    {
        return new RegistrationCredentials(getRegId(), getRegKey());
    }

    public PushProvider getPushProvider()
    {
        // An absent value gives null. A stored string that matches no provider makes fromString
        // throw IllegalArgumentException.
        return PushProvider.fromString(readString("pushProvider"));
    }

    public boolean isRegistered()
    {
        return readBoolean("registered");
    }

    public long getLastUpdateTimestamp()
    {
        return readLong("lastUpdate");
    }

    public long getLastFailureTimestamp()
    {
        return readLong("lastFailure");
    }

    public boolean isRegistrationExpired()
    {

        // Throws when called on the main thread, detected by comparing the calling thread's looper
        // with the main looper.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Invoking this method from main thread could cause dead lock.");

        // Expired only when registered and updatePeriod has passed since the last update. Example:
        // lastUpdate 1000, updatePeriod 500 and now 1600 give 1500 < 1600, so it is expired. An
        // unset lastUpdate reads as 0, so such an entry counts as expired once the current time
        // exceeds updatePeriod.
        boolean expired = isRegistered() && getLastUpdateTimestamp() + PnsConfigModel.get(mContext).getConfig().updatePeriod < System.currentTimeMillis();

        mLogger.verbose(expired);

        return expired;
    }

    public long getRegistrationFailCount()
    {
        return readLong("regFailCount");
    }

    public long getUpdateFailCount()
    {
        return readLong("updateFailCount");
    }


    public synchronized void setUuid(UUID uuid)
    {
        if (uuid != null)
            writeString("uuid", uuid.toString());
        else
            writeString("uuid", null);
    }

    public synchronized void setRegId(String regId)
    {
        writeString("regId", regId);
    }

    public synchronized void setRegKey(String regKey)
    {
        writeString("regKey", regKey);
    }

    public synchronized void setRegCredentials(RegistrationCredentials regInfo)
    {
        // Null credentials clear both the id and the key. The nested setters re-enter the same
        // monitor, so both writes happen under one lock.
        setRegId(regInfo == null ? null : regInfo.getId());
        setRegKey(regInfo == null ? null : regInfo.getKey());
    }

    public synchronized void setPushProvider(PushProvider provider)
    {
        writeString("pushProvider", provider == null ? null : provider.toString());
    }

    public synchronized void setRegistered(boolean registered)
    {
        writeBoolean("registered", registered);

        // reset fail count
        if (registered)
            writeLong("regFailCount", 0);
    }

    /**
     * isRegistrationExpired adds updatePeriod to this value.
     */
    public synchronized void setLastUpdateTimestamp(long timestamp)
    {
        writeLong("lastUpdate", timestamp);

        // reset fail count
        writeLong("updateFailCount", 0);
    }

    public synchronized void setLastFailureTimestamp(long timestamp)
    {
        writeLong("lastFailure", timestamp);
    }

    /**
     * The read and the write happen under the instance lock, so concurrent increments are not
     * lost. An absent key reads as 0, so the first failure stores 1 and a stored 2 becomes 3.
     */
    public synchronized void increaseRegistrationFailCount()
    {
        writeLong("regFailCount", getRegistrationFailCount() + 1);
    }

    public synchronized void increaseUpdateFailCount()
    {
        writeLong("updateFailCount", getUpdateFailCount() + 1);
    }

    public synchronized void clear()
    {
        mLogger.verbose();
        // Removes every key, including the UUID; after this, reads return null, false or 0 until
        // values are set again.
        mPrefs.edit().clear().apply();
    }

}
