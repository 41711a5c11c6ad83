/*
 * Receives the alarm broadcast that the downloader library schedules, because ObbDownloaderService
 * names this class as its alarm receiver. It asks the library to start ObbDownloaderService again
 * if a download is still required. A NameNotFoundException from the package lookup is only
 * printed.
 */
package com.htc.zeroediting.util.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ObbDownloaderAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = ObbDownloaderAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(TAG, "onReceive intent " +intent.getAction());
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
                    ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
