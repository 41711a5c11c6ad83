/*
 * Expansion-file download service built on the library's DownloaderService, which supplies its
 * public key, salt and alarm receiver class. onStartCommand branches on the FAKE_KEY extra. An
 * intent from ObbDownloader runs startObbDownload, which asks the library whether a download is
 * required, reports the result through the caller's Messenger and then stops that start request.
 * Any other intent goes to the base service. The messenger field is set just before
 * startObbDownload reads it.
 */
package com.htc.zeroediting.util.downloader;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService {
    /**
     * Any non-empty value under this key marks a start request from ObbDownloader.
     */
    public static final String FAKE_KEY = "Start_Obb";
    public static final String FAKE_VALUE_NOT_NULL = "Anything_Not_NULL";
    /**
     * Extra key for the Messenger that receives what 1 or 2 from startObbDownload.
     */
    public static final String STARTDOWNLOADSERVICE_CALLBACK = "StartDownloadService_Callback";
    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0};
    private final static String TAG = ObbDownloaderService.class.getSimpleName();
    private Messenger messenger;

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * Names the receiver that the base service uses for its alarms.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return ObbDownloaderAlarmReceiver.class.getName();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = 0;
        String value = intent.getExtras().getString(FAKE_KEY, null);
        // TextUtils.isEmpty treats null and empty alike, so a missing extra falls through to the
        // base service.
        if (!TextUtils.isEmpty(value)){
            messenger = intent.getParcelableExtra(STARTDOWNLOADSERVICE_CALLBACK);
            startObbDownload();
            // The check has already run synchronously, so START_NOT_STICKY together with
            // stopSelf(startId) ends only this start request.
            result = START_NOT_STICKY;
            stopSelf(startId);
        } else {
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    private void startObbDownload() {
        Intent intent = new Intent();
        intent.setClassName("", "");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int startResult = -1;
        try {
            // Given a PendingIntent, the library works out whether expansion files are missing and
            // starts this service through its normal path if they are; startResult stays -1 if the
            // package lookup threw.
            startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                    ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "startResult = " + startResult);
        // DOWNLOAD_REQUIRED and the -1 case send nothing back to the caller.
        switch (startResult){
            case DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED:
                // NO_DOWNLOAD_REQUIRED maps to what 1 and LVL_CHECK_REQUIRED maps to what 2,
                // matching the cases of the callback Handler in ObbDownloader.
                Message msg = new Message();
                msg.what = 1;
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case DownloaderClientMarshaller.LVL_CHECK_REQUIRED:
                msg = new Message();
                msg.what = 2;
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
