/*
 * Fans out task events (completion, cancellation, error, progress) to every registered remote
 * listener. Each public callbackOn method packs its arguments into a Bundle tagged with a TYPE
 * code and hands it to the private callback. That method unpacks the Bundle once per listener and
 * calls the matching listener method. The listener set is guarded by the instance lock, so
 * registration, unregistration and dispatch never interleave.
 */
package com.htc.trimslow.service;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ServiceCallbackHelper {

    /**
     * Event codes are stored under TYPE. A Bundle without TYPE reads as 0, which matches none of
     * them, so no listener is called.
     */
    public static final int ON_COMPLETE       = 1;
    public static final int ON_CANCEL         = 2;
    public static final int ON_ERROR          = 3;
    public static final int ON_PROGRESS       = 4;

    public static final String SRC_PATH = "SRC_PATH";

    public static final String TYPE = "TYPE";

    // for ON_COMPLETE
    public static final String DST_PATH = "DST_PATH";
    public static final String DST_URI = "DST_URI";

    // for ON_ERROR
    public static final String ERR_CODE = "ERR_CODE";
    public static final String ERR_MSG = "ERR_MSG";

    // for ON_PROGRESS
    public static final String PROGRESS = "PROGRESS";


    /**
     * Because this is a set, registering the same listener twice keeps one entry, and that
     * listener is called once per event.
     */
    private HashSet<IVideoEditorServiceListener> mListenerList = new HashSet<IVideoEditorServiceListener>();

    public synchronized void registerVideoEditorServiceListener(IVideoEditorServiceListener l) {
        mListenerList.add(l);
    }

    public synchronized void unregisterVideoEditorServiceListener(IVideoEditorServiceListener l) {
        mListenerList.remove(l);
    }

    /**
     * Every listener call runs while the lock is held. A slow listener therefore delays later
     * events, and register or unregister calls on other threads wait until the loop ends.
     */
    private synchronized void callback(Bundle bundle) {
        if (bundle == null || mListenerList.size() == 0) {
            return;
        }
        IVideoEditorServiceListener l;
        // listeners whose remote end has died are dropped after the loop
        ArrayList<IVideoEditorServiceListener> toRemoveArr = null;
        for (Iterator<IVideoEditorServiceListener> it = mListenerList.iterator(); it.hasNext();) {
            l = it.next();
            try {
                // This key is read inside the loop, so each listener gets the same values. A key
                // that was never put yields null.
                String srcFilePath = bundle.getString(SRC_PATH);
                switch (bundle.getInt(TYPE)) {
                    case ON_COMPLETE:

                        String dstFilePath = bundle.getString(DST_PATH);
                        Uri dstFileUri = bundle.getParcelable(DST_URI);
                        l.onComplete(srcFilePath, dstFilePath, dstFileUri);
                        break;
                    case ON_CANCEL:
                        l.onCanceled(srcFilePath);
                        break;
                    case ON_ERROR:
                        ErrorCode ec = bundle.getParcelable(ERR_CODE);
                        String errMsg = bundle.getString(ERR_MSG);
                        l.onError(srcFilePath, ec, errMsg);
                        break;
                    case ON_PROGRESS:
                        int progress = bundle.getInt(PROGRESS);
                        l.onProgress(srcFilePath, progress);
                        break;
                }
            } catch (RemoteException e) {
                // Failed listeners are collected here rather than removed at once. Changing
                // mListenerList other than through the iterator during the loop would make the
                // iterator throw ConcurrentModificationException.
                if (toRemoveArr == null) {
                    toRemoveArr = new ArrayList<>();
                }
                toRemoveArr.add(l);
            }
        }
        if (toRemoveArr != null) {
            mListenerList.removeAll(toRemoveArr);
        }
    }

    /**
     * For example, callbackOnComplete("a.mp4", "b.mp4", uri) builds {TYPE=1, SRC_PATH="a.mp4",
     * DST_PATH="b.mp4", DST_URI=uri}, and each listener receives onComplete("a.mp4", "b.mp4",
     * uri).
     */
    public void callbackOnComplete(String srcFilePath, String dstFilePath, Uri dstFileUri) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, ON_COMPLETE);
        bundle.putString(SRC_PATH, srcFilePath);
        bundle.putString(DST_PATH, dstFilePath);
        bundle.putParcelable(DST_URI, dstFileUri);
        callback(bundle);
    }

    public void callbackOnError(String srcFilePath, ErrorCode errorCode, String errMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, ON_ERROR);
        bundle.putString(SRC_PATH, srcFilePath);
        bundle.putParcelable(ERR_CODE, errorCode);
        bundle.putString(ERR_MSG, errMsg);
        callback(bundle);
    }

    /**
     * The progress value is passed through as given; no range is checked here.
     */
    public void callbackOnProgress(String srcFilePath, int progress) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, ON_PROGRESS);
        bundle.putString(SRC_PATH, srcFilePath);
        bundle.putInt(PROGRESS, progress);
        callback(bundle);
    }

    public void callbackOnCancel(String srcFilePath) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, ON_CANCEL);
        bundle.putString(SRC_PATH, srcFilePath);
        callback(bundle);
    }
}
