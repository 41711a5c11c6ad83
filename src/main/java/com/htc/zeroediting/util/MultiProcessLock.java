/*
 * Pairs an in-process ReentrantLock with an exclusive lock on a file, so one thread in one process
 * at a time holds the section. lock() takes the thread lock first and then blocks on the file
 * lock; unlock() releases them in the reverse order. The thread lock comes first because a file
 * lock is held per process and cannot keep threads of the same process apart. release() closes the
 * channel, after which lock() fails.
 */
package com.htc.zeroediting.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MultiProcessLock {

    private static class ProcessLock {
        FileChannel fileChannel;
        FileLock fileLock;
    }

    private static final String TAG = MultiProcessLock.class.getSimpleName();

    private ProcessLock processLock = new ProcessLock();
    private Condition threadCondition;
    private ReentrantLock threadLock;
    private String fileName;

    /**
     * The thread lock is passed in so instances for the same token share it. Missing parent
     * directories are created, and "rw" mode creates the lock file if absent.
     */
    public MultiProcessLock(ReentrantLock threadLock, String lockFilePath) throws FileNotFoundException {
        this.threadLock = threadLock;
        File lockFile = new File(lockFilePath);
        this.fileName = lockFile.getName();
        File lockFileParent = lockFile.getParentFile();
        if (lockFileParent != null) {
            if (!lockFileParent.exists()) {
                lockFileParent.mkdirs();
            }
        }
        processLock.fileChannel = new RandomAccessFile(lockFile, "rw").getChannel();
    }

    public void lock() throws IOException, InterruptedException {
        Log.d(TAG, "+++ acquire lock: " + fileName);
        // Interruptible, so a waiting thread can be cancelled; nothing is held if this throws.
        threadLock.lockInterruptibly();
        Log.d(TAG, "acquire thread lock");

        try {
            processLock.fileLock = processLock.fileChannel.lock();
            Log.d(TAG, "acquire file lock");
        } catch (IOException e) {
            // If the file lock cannot be taken, the thread lock is dropped before rethrowing so
            // the caller holds nothing.
            if (threadLock.isHeldByCurrentThread()) {
                threadLock.unlock();
                Log.d(TAG, "get exception while acquire file lock, so release thread lock");
            }
            throw e;
        }
        Log.d(TAG, "--- acquire lock: " + fileName);
    }

    public void unlock() throws IOException {
        Log.d(TAG, "+++ release lock: " + fileName);
        // The finally block frees the thread lock even when releasing the file lock throws.
        try {
            if (processLock.fileLock != null) {
                processLock.fileLock.release();
                Log.d(TAG, "release file lock");
            }
        } finally {
            if (threadLock.isHeldByCurrentThread()) {
                threadLock.unlock();
                Log.d(TAG, "release thread lock");
            }
        }
        Log.d(TAG, "--- release lock: " + fileName);
    }

    public void release() {
        if (processLock.fileChannel != null) {
            try {
                processLock.fileChannel.close();
            } catch (IOException e) {
                Log.d(TAG, "" + e, e);
            }
        }
    }

    /**
     * The caller must hold the thread lock, which await gives up while waiting and retakes before
     * returning. The condition is created on first use.
     */
    public void await() throws InterruptedException {
        if (threadCondition == null) {
            threadCondition = threadLock.newCondition();
        }
        threadCondition.await();
    }

    public void signal() {
        // Before any await the condition does not exist, so signalling does nothing.
        if (threadCondition != null) {
            threadCondition.signal();
        }
    }

    public void threadLock() throws InterruptedException {
        threadLock.lockInterruptibly();
    }

    public void threadUnlock() {
        if (threadLock.isHeldByCurrentThread()) {
            threadLock.unlock();
        }
    }
}
