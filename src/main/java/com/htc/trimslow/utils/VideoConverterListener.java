package com.htc.trimslow.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.trimslow.service.ErrorCode;

/**
 * A class to help post messages from a long running operation on the subclass to the client thread context.
 *
 * When the video converter operation in additional thread want to send the event message to the UI thread,
 * it can use this class to conveniently process messages without knowledge of the coding between threads.
 */
public abstract class VideoConverterListener extends Handler {

    public VideoConverterListener() {
        super();
    }

    public VideoConverterListener(Looper loop) {
        super(loop);
    }


    private static final int MSG_ERROR = 1000;

    private static final int MSG_PROGRESS = 1001;

    private static final int MSG_COMPLETE = 1002;

    private static final int MSG_CANCEL = 1003;

    private static final int MSG_PAUSE = 1004;

    private static final String BUNDLE_KEY_CALLBACK_FILEPATH = "BUNDLE_KEY_CALLBACK_FILEPATH";

    private static final String BUNDLE_KEY_ERROR_CODE = "ERROR_CODE";

    private static final String BUNDLE_KEY_ERROR_MSG = "ERROR_MSG";

    private static final String BUNDLE_KEY_PROGRESS = "PROGRESS";


    @Override
    public void handleMessage(Message msg) {
        Bundle dataBundle = msg.getData();
        // Every post method puts this key, so filePath is null only if the caller passed null.
        String filePath = dataBundle.getString(BUNDLE_KEY_CALLBACK_FILEPATH);

        switch (msg.what) {
            case MSG_ERROR:
                // Null if the sender posted a null ErrorCode.
                ErrorCode errorCode = dataBundle.getParcelable(BUNDLE_KEY_ERROR_CODE);
                String errorMsg = dataBundle.getString(BUNDLE_KEY_ERROR_MSG);

                onError(filePath, errorCode, errorMsg);
                break;
            case MSG_PROGRESS:
                int progress = dataBundle.getInt(BUNDLE_KEY_PROGRESS);

                onProgress(filePath, progress);
                break;
            case MSG_COMPLETE:
                // The bundle passed on includes the file-path key added by postComplete.
                onComplete(filePath, dataBundle);
                break;
            case MSG_CANCEL:
                onCanceled(filePath);
                break;
            case MSG_PAUSE:
                onPaused(filePath);
                break;
            default:
                Log.d("this should not happen");
        }
    }

    /**
     * Implement this method to handle the error condition to report to receiver.
     */
    public abstract void onError(String orgPath, ErrorCode errorCode, String errorMsg) ;

    /**
     * Implement this method to handle the progress notification from converter.
     */
    public abstract void onProgress(String orgPath, int progress);

    /**
     * Implement this method to handle the completion notification from converter.
     */
    public abstract void onComplete(String orgPath, Bundle dataBundle);

    /**
     * Implement this method to handle the cancel notification from converter.
     */
    public abstract void onCanceled(String orgPath);

    /**
     * Implement this method to handle the pause notification from converter.
     *
     */
    public abstract void onPaused(String orgPath);

    /**
     * Post the error notification.
     */
    public void postError(String filePath, ErrorCode errorCode, String errorMsg) {
        Message msg;
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CALLBACK_FILEPATH, filePath);
        bundle.putParcelable(BUNDLE_KEY_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_KEY_ERROR_MSG, errorMsg);

        msg = Message.obtain(this, MSG_ERROR);
        msg.setData(bundle);
        // Every post method removes queued progress first, so no outdated progress runs before the
        // event being posted.
        removeMessages(MSG_PROGRESS);
        sendMessage(msg);
    }

    /**
     * Post the progress notification.
     */
    public void postProgress(String filePath, int progress) {
        Message msg;
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CALLBACK_FILEPATH, filePath);
        bundle.putInt(BUNDLE_KEY_PROGRESS, progress);

        msg = Message.obtain(this, MSG_PROGRESS);
        msg.setData(bundle);
        // Replacing the queued message keeps at most one progress message pending, and the newest
        // value wins.
        removeMessages(MSG_PROGRESS);
        sendMessage(msg);
    }

    /**
     * Post the completion notification.
     */
    public void postComplete(String filePath, Bundle dataBundle) {
        Message msg;
        // A caller's bundle is changed in place, because the file-path key is added to it.
        if (dataBundle == null) {
            dataBundle = new Bundle();
        }
        dataBundle.putString(BUNDLE_KEY_CALLBACK_FILEPATH, filePath);

        msg = Message.obtain(this, MSG_COMPLETE);
        msg.setData(dataBundle);
        removeMessages(MSG_PROGRESS);
        sendMessage(msg);
    }

    /**
     * Post the cancel notification.
     *
     */
    public void postCancel(String filePath) {
        Message msg;

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CALLBACK_FILEPATH, filePath);

        msg = Message.obtain(this, MSG_CANCEL);
        msg.setData(bundle);
        removeMessages(MSG_PROGRESS);
        sendMessage(msg);
    }

    /**
     * Post the pause notification.
     *
     */
    public void postPause(String filePath) {
        Message msg;

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CALLBACK_FILEPATH, filePath);

        msg = Message.obtain(this, MSG_PAUSE);
        msg.setData(bundle);
        removeMessages(MSG_PROGRESS);
        sendMessage(msg);
    }

}
