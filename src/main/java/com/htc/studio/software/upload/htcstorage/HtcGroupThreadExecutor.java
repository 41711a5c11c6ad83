/*
 * Thread pool that can be paused and that reports to HtcStorage after each task. beforeExecute
 * blocks a worker under pauseLock while isPaused is set, until resume signals the unpaused
 * condition; pause doesn't stop tasks already running. afterExecute calls the static
 * HtcStorage.freeLock, then calls onPending on the storage given to the constructor, if there is
 * one.
 */
package com.htc.studio.software.upload.htcstorage;

import com.htc.studio.software.upload.service.HtcStorage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is a custom {@link ThreadPoolExecutor}. This executor is specially
 * used for HTCStorage.
 */
public class HtcGroupThreadExecutor extends ThreadPoolExecutor {

    /**
     * Set only by the storage constructor; the other three constructors leave it null, so
     * afterExecute skips onPending for pools built with them.
     */
    private HtcStorage mStorage;
    private boolean isPaused;
    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition unpaused = pauseLock.newCondition();

    public HtcGroupThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public HtcGroupThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public HtcGroupThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory,
                handler);
    }

    /**
     * Constructor for custom ThreadPoolExecutor.
     * 
     * @param storage {@link HtcStorage} instance
     * @param corePoolSize CorePoolSize
     * @param maximumPoolSize Maximum PoolSize
     * @param keepAliveTime value of KeepAliveTime
     * @param unit TimeUnit
     * @param workQueue Blocking Queue of Runnable
     */
    public HtcGroupThreadExecutor(HtcStorage storage, int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // CallerRunsPolicy runs a rejected task directly on the submitting thread, or drops it
        // once the pool is shut down. A task run that way skips beforeExecute and afterExecute,
        // including the pause wait.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new ThreadPoolExecutor.CallerRunsPolicy());
        mStorage = storage;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // The loop rechecks the flag after each wake, which covers spurious wakeups and a new
            // pause before this worker runs.
            while (isPaused)
                unpaused.await();
        } catch (InterruptedException ie) {
            // An interrupt during the wait restores the thread's interrupt flag and lets the task
            // run even though the pool is still paused.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Runs after every task, whether it returned normally or threw.
        HtcStorage.freeLock();
        if (mStorage != null) {
            mStorage.onPending();
        }
    }

    /**
     * Pause the pool.
     */
    public void pause() {
        pauseLock.lock();
        try {
            // Workers check this flag only in beforeExecute, so tasks already started finish.
            isPaused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Resume the pool.
     */
    public void resume() {
        pauseLock.lock();
        try {
            isPaused = false;
            // Wakes every worker waiting in beforeExecute; each one rechecks isPaused under the
            // lock.
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
