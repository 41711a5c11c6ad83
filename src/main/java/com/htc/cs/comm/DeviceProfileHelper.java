/*
 * Reports device facts by reading build constants, system properties through
 * SystemPropertiesProxy, secure settings and the telephony service. Each value is read when it is
 * asked for. The overloads that take a default return it when the value is empty or unset.
 */
package com.htc.cs.comm;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.htc.lib1.cs.SystemPropertiesProxy;

import java.util.UUID;

/**
 * What the device tells the servers about itself: model, customer id, ROM and Sense versions,
 * SIM country/operator and a stable handset id.
 */
public class DeviceProfileHelper {

    private Context mContext;

    private DeviceProfileHelper(Context context) {
        mContext = context;
    }

    public static DeviceProfileHelper get(Context context) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        return new DeviceProfileHelper(context);
    }

    /**
     * Unlike getModelId(String), this returns Build.MODEL as it is, even when empty.
     */
    public String getModelId() {
        return Build.MODEL;
    }

    public String getCustomerId() {
        // Null when the property is unset or empty.
        return getCustomerId(null);
    }

    public String getCustomerId(String defaultValue) {
        return property("ro.cid", defaultValue);
    }

    public String getSenseVersion() {
        return getSenseVersion(null);
    }

    public String getSenseVersion(String defaultValue) {
        return property("ro.build.sense.version", defaultValue);
    }

    public String getModelId(String defaultValue) {
        return TextUtils.isEmpty(Build.MODEL) ? defaultValue : Build.MODEL;
    }

    public String getRomVersion() {
        return Build.DISPLAY;
    }

    public String getRomVersion(String defaultValue) {
        return TextUtils.isEmpty(Build.DISPLAY) ? defaultValue : Build.DISPLAY;
    }

    /** A UUID made from the device's ANDROID_ID, the same on every call. */
    public UUID getHandsetDeviceId() {
        // When ANDROID_ID is null, the model name is used in its place. nameUUIDFromBytes then
        // gives a name-based MD5 UUID, so the same input always yields the same id.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) androidId = Build.MODEL;
        return UUID.nameUUIDFromBytes(androidId.getBytes());
    }

    public String getIMEI() {
        // A SecurityException from a missing phone permission, or a null service, ends as null
        // rather than an exception.
        try {
            return getTelephonyManager().getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getIMSI() {
        try {
            return getTelephonyManager().getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getMacAddress() {
        return null;
    }

    public String getSimCardISO() {
        // Null when there is no telephony service.
        TelephonyManager tm = getTelephonyManager();
        return tm == null ? null : tm.getSimCountryIso();
    }

    public String getSimOperator() {
        TelephonyManager tm = getTelephonyManager();
        return tm == null ? null : tm.getSimOperator();
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String property(String key, String defaultValue) {
        // An empty property is treated the same as an unset one.
        String value = SystemPropertiesProxy.get(mContext, key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
