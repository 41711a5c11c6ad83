// Stand-in for the APK expansion downloader library (Play SDK extras, not on Maven Central):
// the client's proxy that sends requests to the DownloaderService messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    public static final int MSG_SET_DOWNLOAD_FLAGS = 5;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;
    public static final String PARAMS_FLAGS = "flags";
    public static final String PARAM_MESSENGER = "EMH";

    public static IDownloaderService CreateProxy(final Messenger msg) {
        // The proxy only sets flags and registers the client; the library's proxy also sends
        // abort, pause, continue and status requests.
        return new IDownloaderService() {
            private void send(int what, Bundle params) {
                Message m = Message.obtain(null, what);
                m.setData(params);
                try {
                    msg.send(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setDownloadFlags(int flags) {
                Bundle params = new Bundle();
                params.putInt(PARAMS_FLAGS, flags);
                send(MSG_SET_DOWNLOAD_FLAGS, params);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Bundle params = new Bundle();
                params.putParcelable(PARAM_MESSENGER, clientMessenger);
                send(MSG_REQUEST_CLIENT_UPDATE, params);
            }
        };
    }
}
