/*
 * Broadcasts export task events to every registered Messenger. Each callbackOn method packs a
 * Bundle under KEY_PROJECT_ID plus event data. callback sends it with what set to the
 * TaskStateType ordinal, so receivers must use the same enum order. Listeners whose send throws
 * RemoteException are dropped.
 */
package com.htc.zeroediting.export;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;

public class ServiceCallbackHelper {
    /**
     * A set, so registering the same Messenger twice still delivers each event once.
     */
    private HashSet<Messenger> mListenerList;

    public ServiceCallbackHelper() {
        mListenerList = new HashSet<Messenger>();
    }

    public synchronized void registerExportServiceListener(Messenger listener) {
        mListenerList.add(listener);
    }

    public synchronized void unregisterExportServiceListener(Messenger listener) {
        mListenerList.remove(listener);
    }

    /**
     * Synchronized with register and unregister so the set cannot change during iteration. Dead
     * listeners are collected and removed after the loop, because removing inside the for-each
     * would throw ConcurrentModificationException. A null bundle or an empty set sends nothing.
     */
    private synchronized void callback(ExportService.TaskStateType type, Bundle b) {
        if (null == b) return;
        if (0 == mListenerList.size()) return;
        ArrayList<Messenger> obsoleteListener = null;
        for (Messenger listener : mListenerList) {
            final Message msg = Message.obtain();
            msg.what = type.ordinal();
            // Every message carries the same Bundle instance.
            msg.setData(b);
            try {
                listener.send(msg);
            } catch (RemoteException e) {
                if (obsoleteListener == null) {
                    obsoleteListener = new ArrayList<Messenger>();
                }
                obsoleteListener.add(listener);
            }
        }
        if (obsoleteListener != null) {
            mListenerList.removeAll(obsoleteListener);
        }
    }

    public void callbackOnComplete(final String projectId, final String outputFilePath,
            final Uri outputFileUri) {
        final Bundle data = new Bundle();
        data.putString("KEY_PROJECT_ID", projectId);
        data.putString("KEY_OUTPUT_FILE_PATH", outputFilePath);
        data.putParcelable("KEY_OUTPUT_URI", outputFileUri);
        callback(ExportService.TaskStateType.ON_COMPLETE, data);
    }

    public void callbackOnError(final String projectId, final ErrorCode errorCode, final String errorMsg) {
        final Bundle data = new Bundle();
        data.putString("KEY_PROJECT_ID", projectId);
        data.putSerializable("KEY_ERROR_CODE", errorCode);
        data.putString("KEY_ERROR_MSG", errorMsg);
        callback(ExportService.TaskStateType.ON_ERROR, data);
    }

    public void callbackOnProgress(final String projectId, final int progress) {
        final Bundle data = new Bundle();
        data.putString("KEY_PROJECT_ID", projectId);
        data.putInt("KEY_TASK_PROGRESS", progress);
        callback(ExportService.TaskStateType.ON_PROGRESS, data);
    }

    public void callbackOnCancel(final String projectId) {
        final Bundle data = new Bundle();
        data.putString("KEY_PROJECT_ID", projectId);
        callback(ExportService.TaskStateType.ON_CANCEL, data);
    }
}
