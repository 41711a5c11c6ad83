/*
 * Tracks one upload's status and progress and mirrors every change to the client. Status changes
 * go through moveTo, which allows only transitions that Protocol.isValidTransition accepts and
 * sends UPLOAD_STATUS only when the value actually changes. The queue is told to add the file on
 * start and to drop it on pause and cancel. With a null messenger, changes are recorded but
 * nothing is sent.
 */
package com.htc.studio.software.upload.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

/**
 * One upload of the service: its status follows Protocol.isValidTransition, start puts it in the
 * storage's pending queue, and every change is reported to the client's messenger
 * (UPLOAD_PROGRESS, UPLOAD_STATUS, UPLOAD_URL, UPLOAD_EXTRA_INFO).
 */
class FileImpl implements File {
    private final int mId;
    private final String mPath;
    private final FileQueue mQueue;
    private final Messenger mMessenger;
    /**
     * Starts at STATUS_READY, the only status from which start will queue the file.
     */
    private int mStatus = Protocol.STATUS_READY;
    private int mProgress;
    private String mUrl;

    FileImpl(int id, String path, FileQueue queue, Messenger messenger) {
        mId = id;
        mPath = path;
        mQueue = queue;
        mMessenger = messenger;
    }

    /**
     * Synchronized so the check and the set happen as one step; a valid move to the current status
     * returns true without sending a message.
     */
    private synchronized boolean moveTo(int next) {
        if (!Protocol.isValidTransition(mStatus, next)) {
            return false;
        }
        if (mStatus != next) {
            mStatus = next;
            send(Message.obtain(null, Protocol.UPLOAD_STATUS, next, 0));
        }
        return true;
    }

    private void send(Message msg) {
        if (mMessenger == null) {
            return;
        }
        try {
            mMessenger.send(msg);
        } catch (RemoteException e) {
            LogUtil.warningS("client of upload " + mId + " is gone");
        }
    }

    public boolean start() {
        // The status becomes WAITING before the file is queued, so if addPending returns false the
        // file stays WAITING.
        if (mStatus != Protocol.STATUS_READY || !moveTo(Protocol.STATUS_WAITING)) {
            return false;
        }
        return mQueue.addPending(this);
    }

    public boolean pause() {
        // The file leaves the queue before the status change, whether or not the move to READY is
        // allowed.
        mQueue.removePending(this);
        return moveTo(Protocol.STATUS_READY);
    }

    public boolean cancel() {
        mQueue.removePending(this);
        return moveTo(Protocol.STATUS_CANCEL);
    }

    public boolean setUrl(String url) {
        mUrl = url;
        Message msg = Message.obtain(null, Protocol.UPLOAD_URL);
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        send(msg);
        return true;
    }

    /** The first progress of a waiting file makes it uploading; 100 completes it. */
    public boolean setProgress(int progress) {
        // Example: setProgress(100) on a WAITING file moves it to UPLOADING, sends progress 100,
        // then moves it to COMPLETED, giving two status messages.
        if (mStatus == Protocol.STATUS_WAITING && !moveTo(Protocol.STATUS_UPLOADING)) {
            return false;
        }
        if (mStatus != Protocol.STATUS_UPLOADING) {
            return false;
        }
        mProgress = progress;
        send(Message.obtain(null, Protocol.UPLOAD_PROGRESS, progress, 0));
        if (progress >= 100) {
            moveTo(Protocol.STATUS_COMPLETED);
        }
        return true;
    }

    public boolean setExtraInfo(Bundle bundle) {
        Message msg = Message.obtain(null, Protocol.UPLOAD_EXTRA_INFO);
        msg.setData(bundle);
        send(msg);
        return true;
    }

    public int status() {
        return mStatus;
    }

    public int progress() {
        return mProgress;
    }

    public java.io.File getFile() {
        java.io.File file = new java.io.File(mPath);
        return file.exists() ? file : null;
    }

    public String debug() {
        return mId + ":" + mPath + " " + Protocol.statusText(mStatus) + "(" + mProgress + ")";
    }

    public int id() {
        return mId;
    }

    public String url() {
        return mUrl;
    }

    public String fileName() {
        return mPath;
    }
}
