/*
 * Schedules and carries out removal of a temporary semi video whose path is kept in preferences.
 * setAlarm arms a wakeup alarm 48 hours ahead that broadcasts to a receiver class named in this
 * package. tryDeleteSemiVideo requires write-storage permission and re-arms the alarm instead of
 * deleting while the hyperlapse service runs. Otherwise it deletes the file, its media-store row
 * and the notification with ID 0. The alarm manager reference is static state shared between
 * calls.
 */
package com.htc.trimslow.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.htc.trimslow.database.MediaStoreHelper;
import com.htc.trimslow.database.Preference;
import com.htc.trimslow.service.VideoHyperlapseService;

public class SemiVideoExpireUtil {

    private static final String TAG = SemiVideoExpireUtil.class.getSimpleName();

    public static final String ACTION_SEMI_VIDEO_EXPIRE = "com.htc.intent.action.SEMI_VIDEO_EXPIRE";

    public static final String ACTION_SEMI_VIDEO_EXPIRE_PACKAGENAME = "com.htc.trimslow";

    public static final String ACTION_SEMI_VIDEO_EXPIRE_CLASSNAME = "com.htc.trimslow.utils." + "SemiVideoExpireReceiver";

    private static AlarmManager mAlarmMgr = null;

    /**
     * 48 * 60 * 60 * 1000 = 172,800,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    public static final long SEMI_VIDEO_EXPIRE_TIME_MS = 48 * 60 * 60 * 1000; // 2 days

    /**
     * Used both as the PendingIntent request code and as the notification ID cancelled after a
     * deletion.
     */
    public static final int SEMI_VIDEO_NOTIFICATION_ID = 0;

    public static void setAlarm(Context cxt) {
        Intent semiVideoIntent = new Intent(ACTION_SEMI_VIDEO_EXPIRE);
        semiVideoIntent.setClassName(cxt.getPackageName(), ACTION_SEMI_VIDEO_EXPIRE_CLASSNAME);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and creates a new one for
        // this intent.
        PendingIntent pIntent = PendingIntent.getBroadcast(cxt, SEMI_VIDEO_NOTIFICATION_ID, semiVideoIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (null != mAlarmMgr) {
            mAlarmMgr.cancel(pIntent);
            mAlarmMgr = null;
        }
        mAlarmMgr = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
        // Cancelling before set removes an alarm armed earlier with a matching intent, so calling
        // setAlarm again pushes the deadline back instead of adding a second alarm.
        mAlarmMgr.cancel(pIntent);
        // Elapsed-realtime time keeps counting through deep sleep, ignores wall-clock changes, and
        // the WAKEUP type wakes the device when the alarm fires.
        mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + SEMI_VIDEO_EXPIRE_TIME_MS, pIntent);
        Log.i(TAG, "set alarm with " + SEMI_VIDEO_EXPIRE_TIME_MS + " ms");
    }

    public static void tryDeleteSemiVideo(Context cxt) {

        /* check permission first, skip delete when permission denied */
        if (PackageManager.PERMISSION_GRANTED
                == cxt.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {

            Log.i(TAG, "WRITE_EXTERNAL_STORAGE permission granted!");
        }
        else {
            Log.w(TAG, "not delete semi-video because WRITE_EXTERNAL_STORAGE permission denied!");
            /* delete semi video only when permission granted */
            return;
        }

        ActivityManager mManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isHyperlapseRunning = false;

        /*find if Hyperlapse service is running*/
        for (ActivityManager.RunningServiceInfo service : mManager.getRunningServices(1000)) {
            if (VideoHyperlapseService.class.getName().equals(service.service.getClassName())) {
                isHyperlapseRunning = true;
                break;
            }
        }
        Log.i(TAG, "is Hyperlapse Service running = " + isHyperlapseRunning);

        // While that service runs, deletion is postponed by a fresh full 48-hour alarm rather than
        // retried sooner.
        if (true == isHyperlapseRunning) {
            SemiVideoExpireUtil.setAlarm(cxt);
            Log.i(TAG, "Postpone delete action !");
            return;
        }

        String tempSemiVideoFilePath = Preference.getPath(cxt, Preference.LAST_SEMIVIDEO_PATH);

        // A null path means there is nothing to delete; the media-store row and notification are
        // removed only when the file delete succeeds.
        if (null != tempSemiVideoFilePath) {
            if (FileUtils.deleteFile(tempSemiVideoFilePath)) {
                MediaStoreHelper.MP_deleteDataFromDB(cxt, tempSemiVideoFilePath);
                NotificationUtils.getManager(cxt).cancelNotification(SEMI_VIDEO_NOTIFICATION_ID);
                Log.i(TAG, "delete semi video success!");
            }
        }
    }
}
