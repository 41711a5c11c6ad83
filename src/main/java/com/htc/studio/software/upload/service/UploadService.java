/*
 * Bound service entry point. Clients bind to get LocalBinder, call newFactory and newUpload
 * directly with a binder for replies, and send start, pause, cancel and token messages to the
 * messenger from getMessengerBinder. IncomingHandler reads the factory id from arg1 and the upload
 * id from arg2, then forwards each message to UploadServiceImpl, which is created the first time
 * it is needed.
 */
package com.htc.studio.software.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

public class UploadService extends Service {
    private final IBinder mBinder = new LocalBinder(this);
    /**
     * Messages sent to this messenger are handled by IncomingHandler on the thread whose looper
     * that Handler uses.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    private UploadServiceImpl mImpl;

    /** Stages an upload reports to a ProgressListener (used by the app's profile-photo upload). */
    public enum Progress {
        START, UPLOADING, COMPLETE, ERROR, CANCEL
    }

    /** Progress of one upload: size, bytes sent, start, state steps, and the final result JSON. */
    public interface ProgressListener {
        void onSize(long size);

        void onBytesSent(long nBytes, long totalNumberBytes);

        void onStart(Object internalId);

        void onStateChanged(Object internalId, int step);

        void onProgress(Object internalId, Progress progress, int n1, String jsonResult);
    }

    /**
     * Created on first use with the application context, so every call goes to the same instance.
     */
    final UploadServiceImpl implementation() {
        if (mImpl == null)
            mImpl = new UploadServiceImpl(this.getApplicationContext());
        return mImpl;
    }

    public static class LocalBinder extends Binder {
        private final UploadService service;

        public LocalBinder(UploadService service) {
            this.service = service;
        }

        public UploadService getService() {
            return service;
        }
    }

    static class IncomingHandler extends Handler {
        private final UploadService service;

        IncomingHandler(UploadService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.informS(Protocol.showMessage(msg));

            // arg1 carries the factory id and arg2 the upload id, as shown by the impl methods
            // they are passed to.
            int one = msg.arg1;
            int two = msg.arg2;
            switch (msg.what) {
            case Protocol.UPLOAD_START:
                service.implementation().startUpload(one, two);
                break;
            case Protocol.UPLOAD_PAUSE:
                service.implementation().pauseUpload(one, two);
                break;
            case Protocol.UPLOAD_CANCEL:
                service.implementation().cancelUpload(one, two);
                break;
            case Protocol.NEW_TOKEN:
                // The token string travels in the message bundle under the key "token-string";
                // arg2 is not used for this message.
                String newToken = msg.getData().getString("token-string");
                LogUtil.informS("receive new token " + newToken);
                service.implementation().newToken(one, newToken);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns -1 for a null binder; otherwise the binder becomes the messenger to which this
     * factory sends TOKEN_FAILED.
     */
    public int newFactory(int type, IBinder binder) {
        if (binder == null) {
            LogUtil.error("NULL binder in newFactory");
            return -1;
        }
        Messenger messenger = new Messenger(binder);

        return implementation().newFactory(type, messenger);
    }

    public IBinder getMessengerBinder() {
        LogUtil.inform("get messenger binder");
        return mMessenger.getBinder();
    }

    /**
     * Returns -1 for a null binder; otherwise gives the upload a messenger to report to and
     * returns its id within that factory.
     */
    public int newUpload(int factoryid, String pathname, IBinder binder) {
        if (binder == null) {
            LogUtil.error("NULL binder in newUpload");
            return -1;
        }
        Messenger messenger = new Messenger(binder);
        return implementation().newUpload(factoryid, pathname, messenger);
    }

}
