/*
 * Drives an expansion-file download for a caller and reports the outcome to the caller's Handler.
 * startDownload stores the Handler, creates and connects a client stub tied to
 * ObbDownloaderService, then starts that service with an intent carrying the FAKE_KEY extra and a
 * Messenger callback. When the stub connects, onServiceConnected builds a proxy to the service,
 * registers the stub's messenger for updates and allows cellular downloads. Progress and state
 * callbacks then post messages to the stored Handler: what 10003 with a percentage, 10001 on
 * completion, and 10002 on any listed failure; the last two disconnect the stub first.
 * startDownload must run before any callback, because the callbacks use the Handler it sets.
 */
package com.htc.zeroediting.util.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.htc.zeroediting.resources.ZeroEditingPublicResource;

public class ObbDownloader implements IDownloaderClient {

    static final String TAG = ObbDownloader.class.getSimpleName();
    private Context mContext;
    private Handler mDownloaderHandler;
    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;

    public ObbDownloader (Context context){
        // The application context outlives any Activity passed in; if it comes back null, the
        // given context is used instead.
        mContext = context.getApplicationContext();
        if (mContext == null){
            Log.d(TAG, "not ApplicationContext");
            mContext = context;
        }
    }

    public void startDownload(Handler handler){

        Log.d(TAG, "startDownload");
        mDownloaderHandler = handler;
        // The stub routes the service's callbacks to this object's IDownloaderClient methods.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
        if (mDownloaderClientStub != null){
            mDownloaderClientStub.connect(mContext);
            Log.d(TAG, "mDownloaderClientStub connect");
        }
        Intent intent = new Intent();
        // A non-empty FAKE_KEY extra makes ObbDownloaderService.onStartCommand take its own
        // branch, which runs the download-required check and stops, instead of the base service's
        // start handling.
        intent.putExtra(ObbDownloaderService.FAKE_KEY, ObbDownloaderService.FAKE_VALUE_NOT_NULL);
        // The service answers through this Messenger with what 1 when no download is needed and 2
        // when a licence check is required; here both are only logged.
        intent.putExtra(ObbDownloaderService.STARTDOWNLOADSERVICE_CALLBACK,
                new Messenger(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 1: {
                        Log.d(TAG, "handleMessage 1");
                        break;
                    }
                    case 2: {
                        Log.d(TAG, "handleMessage 2");
                        break;
                    }
                    default:
                        break;
                }
            }
        }));
        // An explicit component that names the service class inside
        // ZeroEditingPublicResource.PACKAGE_NAME.
        intent.setComponent(new ComponentName(ZeroEditingPublicResource.PACKAGE_NAME,
                ObbDownloaderService.class.getName()));
        mContext.startService(intent);
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.d(TAG, "onServiceConnected");
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Registering the stub's messenger makes the service send its state and progress updates
        // back to this object.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.d(TAG, "onDownloadStateChanged state :"
                + mContext.getString(
                Helpers.getDownloaderStringResourceIDFromState(newState)));

        switch (newState){
            // when download is completed, notify the handler
            case IDownloaderClient.STATE_COMPLETED: {
                disconnect();
                mDownloaderHandler.sendEmptyMessage(10001);
                break;
            }
            // Every failure state listed here ends the download the same way, by disconnecting and
            // posting what 10002; states such as paused or downloading fall to default and are
            // ignored.
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            case IDownloaderClient.STATE_FAILED_CANCELED:{
                disconnect();
                mDownloaderHandler.sendEmptyMessage(10002);
                break;
            }
            default: {
            break;
        }
        }
    }

    /**
     * Disconnects the stub only if startDownload created one; it runs when a completed or failed
     * state arrives.
     */
    private void disconnect() {
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(mContext);
            Log.d(TAG, "mDownloaderClientStub disconnect");
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Overall percentage from the bytes done over the total, for example 250 of 1000 gives
        // 250*100/1000 = 25; the multiply comes before the integer divide, so a partial value is
        // not truncated to 0.
        long dProgress = progress.mOverallProgress * 100 / progress.mOverallTotal;
        Log.d(TAG, "onDownloadProgress, percent = " + ((int)dProgress) + "%");
        // Posts what 10003 to the caller's Handler, with the percentage in arg1.
        Message msg = Message.obtain();
        msg.what = 10003;
        msg.arg1 = (int)dProgress;
        mDownloaderHandler.sendMessage(msg);
    }
}
