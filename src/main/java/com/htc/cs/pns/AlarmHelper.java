/*
 * Schedules wall-clock alarms that start this package's service with a register or an update
 * action, through one process-wide instance built on the application context. Update alarms save
 * their trigger time in private preferences, so a later unforced request keeps an alarm that is
 * still pending. Retry alarms for registration and update are not saved. Setting an alarm of
 * either kind replaces the earlier one of that kind.
 */
package com.htc.cs.pns;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.htc.cs.logging.Logger;
import com.htc.cs.pns.dm2.PnsConfigModel;

import java.util.Date;

public class AlarmHelper {

    /**
     * Created lazily under the class lock in get, then reused for the life of the process.
     */
    private static AlarmHelper sInstance = null;

    private Logger mLogger = Logger.getLogger(this);

    private Context mContext;
    private AlarmManager mAlarmManager;

    private PendingIntent mRegIntent;
    private PendingIntent mUpdateIntent;

    private SharedPreferences mPrefs;

    private AlarmHelper(Context context) {
        mContext = context;

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        Intent regIntent = new Intent("com.htc.cs.pushclient.REGISTER");
        regIntent.setPackage(mContext.getPackageName());
        mRegIntent = PendingIntent.getService(mContext, 0, regIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent updateIntent = new Intent("com.htc.cs.pushclient.UPDATE");
        updateIntent.setPackage(mContext.getPackageName());
        // The actions differ, so the two PendingIntents stay separate even though both use request
        // code 0, and cancelling one leaves the other.
        mUpdateIntent = PendingIntent.getService(mContext, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mPrefs = mContext.getSharedPreferences("alarm_time", Context.MODE_PRIVATE);
    }

    public static synchronized AlarmHelper get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }

        if (sInstance == null) {
            // Holding the application context keeps a passed-in activity or service from being
            // retained.
            sInstance = new AlarmHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public long getNextUpdateAlarm() {
        // A missing value reads as 0, which is always in the past, so the next unforced set
        // reschedules.
        return mPrefs.getLong("nextUpdateAlarm", 0);
    }

    public void setNextUpdateAlarm(boolean force) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Invoking this method from main thread could cause dead lock.");
        }

        // For example, a current time of 1,000,000 ms plus an updatePeriod of 3,600,000 gives a
        // trigger of 4,600,000 ms.
        long triggerTime = System.currentTimeMillis()
                + PnsConfigModel.get(mContext).getConfig().updatePeriod.longValue();
        setNextUpdateAlarm(force, triggerTime);
    }

    public synchronized void setNextUpdateAlarm(boolean force, long nextAlarmTime) {
        // Only reschedule when forced or when the stored alarm has already passed
        if (force || getNextUpdateAlarm() < System.currentTimeMillis()) {
            Date nextAlarm = new Date(nextAlarmTime);
            mLogger.debugS("Set update registration alarm: ", nextAlarm);

            // RTC does not wake the device, so the alarm fires at the first wake after the trigger
            // time.
            mAlarmManager.set(AlarmManager.RTC, nextAlarmTime, mUpdateIntent);

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putLong("nextUpdateAlarm", nextAlarmTime);
            editor.apply();
        } else {
            mLogger.debugS("Alarm already exists.");
        }
    }

    public void cancelNextRegistrationRetry() {
        mLogger.verbose();
        // Only registration retries are cancelled; update alarms stay scheduled.
        mAlarmManager.cancel(mRegIntent);
    }

    public void setNextRegistraitonRetry(long period) {
        long nextAlarmTime = System.currentTimeMillis() + period;
        Date nextAlarm = new Date(nextAlarmTime);
        mLogger.debugS("Set retry alarm: ", nextAlarm);

        mAlarmManager.set(AlarmManager.RTC, nextAlarmTime, mRegIntent);
    }

    public void setNextUpdateRetry(long period) {
        long nextAlarmTime = System.currentTimeMillis() + period;
        Date nextAlarm = new Date(nextAlarmTime);
        mLogger.debugS("Set retry alarm: ", nextAlarm);

        // This shares mUpdateIntent with the scheduled update, so it replaces that alarm but
        // leaves the saved nextUpdateAlarm unchanged.
        mAlarmManager.set(AlarmManager.RTC, nextAlarmTime, mUpdateIntent);
    }

    public void clearRecord() {
        // Once the saved time is cleared, it reads as 0, so the next unforced setNextUpdateAlarm
        // schedules again.
        mPrefs.edit().clear().apply();
    }
}
