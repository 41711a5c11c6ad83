/*
 * Uploads files in groups from one queue that every HtcStorage instance shares. A static flag
 * guarded by sLock acts as a try-lock: onPending goes on only when getLock switches it from
 * EXECUTION_ON to EXECUTION_OFF. startGroupUpload then moves files from the global queue into a
 * new HtcGroupUpload for as long as the group accepts them, and submits the group to the executor.
 * When there is no valid token or no file, freeLock switches the flag back. onToken and onCancel
 * signal sThreadLockCondition so threads waiting on it wake up.
 */
package com.htc.studio.software.upload.service;

import android.content.Context;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.htcstorage.BaseUriHelper;
import com.htc.studio.software.upload.htcstorage.HtcGroupThreadExecutor;
import com.htc.studio.software.upload.htcstorage.HtcGroupUpload;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class HtcStorage implements Storage {

    /**
     * Static, so every storage of this type, whatever factory created it, feeds and drains the
     * same queue.
     */
    private static FileQueue sGlobalQueue = new FileQueueImpl();

    /**
     * Guards only the read and write of sFlag in getLock and freeLock.
     */
    public static ReentrantLock sLock = new ReentrantLock();
    enum FlagStatus {
        EXECUTION_ON, EXECUTION_OFF
    }

    /**
     * EXECUTION_ON means a group may be started; it stays EXECUTION_OFF from a successful getLock
     * until freeLock runs.
     */
    private static FlagStatus sFlag = FlagStatus.EXECUTION_ON;
    public static ReentrantLock sThreadLock = new ReentrantLock();
    /**
     * Condition paired with sThreadLock; onToken and onCancel call signalAll on it under that
     * lock.
     */
    public static Condition sThreadLockCondition = sThreadLock.newCondition();
    /**
     * Shared pool of four threads used only by scheduleDelayTask.
     */
    private static ScheduledExecutorService sScheduledExecutor = Executors.newScheduledThreadPool(4);
    private HtcGroupUpload mGroup = null;
    private HtcGroupThreadExecutor sGroupExecutor = new HtcGroupThreadExecutor(this, 1, 1, 10L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(3));

    public static final String STORAGE_NAME = "S3";
    private String mAuthToken;
    private Token mToken;

    private Context mContext;

    /**
     * Runs the task once after a fixed 30 second delay.
     */
    public static void scheduleDelayTask(Runnable r) {
        LogUtil.inform("schedule task");
        synchronized (sScheduledExecutor) {
            sScheduledExecutor.schedule(r, 30, TimeUnit.SECONDS);
        }
    }

    /**
     * Same as the single-argument version, but timeInterval is the delay in seconds.
     */
    public static void scheduleDelayTask(Runnable r, int timeInterval) {
        LogUtil.inform("schedule task with time delay:" + timeInterval);
        synchronized (sScheduledExecutor) {
            sScheduledExecutor.schedule(r, timeInterval, TimeUnit.SECONDS);
        }
    }

    /**
     * Test-and-set: only the caller that finds the flag ON gets true. It never waits for the flag,
     * only briefly for sLock. Example: two onPending calls in a row give true, then false.
     */
    public static boolean getLock() {

        sLock.lock();
        try {
            if (sFlag == FlagStatus.EXECUTION_ON) {
                sFlag = FlagStatus.EXECUTION_OFF;
                return true;
            }
            return false;
        } finally {
            sLock.unlock();
        }

    }

    /**
     * Switches the flag back to ON without checking which caller switched it OFF.
     */
    public static void freeLock() {
        sLock.lock();
        LogUtil.inform("lock released.");
        try {
            sFlag = FlagStatus.EXECUTION_ON;
        } finally {
            sLock.unlock();
        }
    }

    HtcStorage(Context context) {
        mContext = context;
        BaseUriHelper.initBaseUriPreferenceIfNeed(context);
    }

    @Override
    public void onPending() {
        // A false result means a group is already in progress, so this call does nothing and
        // queued files wait for a later onPending.
        if (getLock()) {
            LogUtil.debug("onPending on lock " + sLock.toString());
            startGroupUpload();
        }
    }

    @Override
    public FileQueue queue() {
        return sGlobalQueue;
    }

    @Override
    public void onPause(File file) {

    }

    @Override
    public void onCancel(File file) {
        LogUtil.debug("cancel upload");
        LogUtil.debugS("cancel upload file: " + file.fileName());
        // mGroup is the last group this instance built; it is null before the first one.
        if (mGroup != null) {
            mGroup.cancel(file);
        }
        try {
            sThreadLock.lock();
            // Wakes threads waiting on the condition so they can notice the cancel.
            sThreadLockCondition.signalAll();
        } catch (Exception ie) {
            LogUtil.debug("Interrupt");
        } finally {
            sThreadLock.unlock();
        }
    }

    @Override
    public void onResume(File file) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onToken(Token token) {
        // The first Token object is kept, and later tokens are copied into it, so a group already
        // built with this object sees the new string and validity.
        if (this.mToken == null) {
            this.mToken = token;
        } else {
            this.mToken.setTokenInstance(token);
        }
        LogUtil.debugS("Update Token object ==== " + mToken.toString());
        LogUtil.debugS("Update Token string mToken ==== " + mToken.getToken());

        if (hasValidToken()) {
            mAuthToken = this.mToken.getToken();
        }

        try {
            sThreadLock.lock();
            sThreadLockCondition.signalAll();
        } catch (Exception ie) {
            LogUtil.debug("Interrupt");
        } finally {
            sThreadLock.unlock();
        }

        // Called after the update so files that were pending start once the lock flag is free.
        onPending();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // Internal
    private void startGroupUpload() {
        // Precondition check
        if (hasValidToken() == false) {
            LogUtil.debug("No token, can not check the queue");
            // getLock has already switched the flag OFF; without freeLock here no later onPending
            // could start a group.
            freeLock(); // avoid dead lock
            return;
        }

        mGroup = new HtcGroupUpload(mContext, mToken, this);

        // Check eligibility of group checker
        boolean loop = true;
        HtcGroupUpload checker = mGroup;
        // Peeks at the next file before removing it. The first file that allowAdding refuses ends
        // the loop and stays in the global queue for the next group.
        while (loop && sGlobalQueue.hasNextPending()) {
            loop = checker.allowAdding(sGlobalQueue.nextPendingButNotRemove());
            if (loop) {
                LogUtil.inform("Dequeue one element from GlobalQueue, and add into GroupQueue");
                try {
                    File file = sGlobalQueue.nextPending();
                    checker.addToGroup(file);
                } catch (InterruptedException e) {
                    LogUtil.error("Failed to dequeue from GlobalQueue");
                }
            }
        }

        // A non-empty group is submitted and the flag stays OFF; an empty group releases it at
        // once.
        if (checker.getGroupSize() > 0) {
            LogUtil.informS("Start to group upload with file count = " + checker.getGroupSize());
            sGroupExecutor.submit(checker);
        } else {
            freeLock(); // avoid dead lock
        }
    }

    private boolean hasValidToken() {
        // A token counts as valid until tokenFailed has marked it invalid.
        return mToken != null && mToken.isInvalid() == false;
    }

}
