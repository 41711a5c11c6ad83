/*
 * Wraps one Storage for one factory id. Each new upload gets an id from a counter and is recorded
 * in a FileHistory together with the storage's queue and the caller's messenger. Start, pause and
 * cancel requests change the File's state and pass on to the matching Storage callback. Token
 * strings are wrapped in Token objects that point back to this client, so a failed token comes
 * back here and is sent as a TOKEN_FAILED message.
 */
package com.htc.studio.software.upload.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

public class StorageClient {
    private Storage mStorage = null;
    private Messenger mMessenger;

    public StorageClient(Storage storage, Messenger messenger) {
        mStorage = storage;
        mHistory = new FileHistory();
        mMessenger = messenger;
    }

    /**
     * Ids start at 0 and count per client, so two factories can hand out the same upload id.
     */
    private int uploadCounter = 0;
    private FileHistory mHistory;

    private int nextUploadId() {
        return uploadCounter++;
    }

    public int newUpload(String path, Messenger messenger) {
        int id = nextUploadId();
        LogUtil.informS("new upload id is " + id);
        // The returned id is the key later used by find, startUpload, pauseUpload and
        // cancelUpload.
        mHistory.add(new FileImpl(id, path, mStorage.queue(), messenger));

        LogUtil.informS("add File to the queue " + path);
        return id;
    }

    // public API
    public boolean startUpload(int uploadId) {
        File file = mHistory.find(uploadId);
        boolean start = false;
        if (file == null) {
            LogUtil.warningS("can not start unknown upload " + uploadId);
        } else if (!file.start()) {
            LogUtil.warningS("start upload with status " + file.status());
        } else {
            start = true;
            LogUtil.debug("onPending");
            // Wakes the storage so it can take the newly started file from its queue.
            mStorage.onPending();
        }
        return start;
    }

    public boolean pauseUpload(int uploadId) {
        File file = mHistory.find(uploadId);
        boolean pause = false;
        if (file == null) {
            LogUtil.warningS("can not pause unknown upload " + uploadId);
        } else {
            // The storage is told only when the status is 3; file.pause() runs in every case and
            // decides the return value.
            if (file.status() == 3) {
                LogUtil.debugS("onPause: " + file.id());
                mStorage.onPause(file);
            }
            if (!file.pause()) {
                LogUtil.warningS("pause upload with status " + file.status());
            } else {
                pause = true;
            }
        }
        return pause;
    }

    public File find(int uploadId) {
        return mHistory.find(uploadId);
    }

    public boolean cancelUpload(int uploadId) {
        File file = mHistory.find(uploadId);
        boolean cancel = false;
        if (file == null) {
            LogUtil.warningS("can not cancel unknown upload " + uploadId);
        } else {
            // Same pattern as pauseUpload: storage notified only at status 3, result taken from
            // file.cancel().
            if (file.status() == 3) {
                LogUtil.debugS("onCancel: " + file.id());
                mStorage.onCancel(file);
            }
            if (!file.cancel()) {
                LogUtil.warningS("cancel upload with status " + file.status());
            } else {
                cancel = true;
            }
        }
        return cancel;
    }

    public void newToken(String token) {
        // Wrapping the string with this client lets Token.tokenFailed report back through
        // tokenFailed here.
        Token update = new Token(token, this);
        LogUtil.debugS("onToken: " + token);
        mStorage.onToken(update);
    }

    public void tokenFailed() {
        Message msg = Message.obtain(null, Protocol.TOKEN_FAILED, 0, 0);
        // Without a messenger the failure is only logged; nothing is sent.
        if (mMessenger == null) {
            LogUtil.errorS("No messenger for " + Protocol.showMessage(msg));
            return;
        }
        try {
            mMessenger.send(msg);
        } catch (RemoteException e) {
            LogUtil.error("Failed to send TOKEN_FAILED message");
        }
    }
}
