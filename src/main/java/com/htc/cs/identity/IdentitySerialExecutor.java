/*
 * Runs submitted tasks one at a time, in submission order, on AsyncWorkflowTask's shared thread
 * pool. Each queued wrapper calls scheduleNext when its task ends, which hands the next queued
 * task to the pool.
 */
package com.htc.cs.identity;

import com.htc.cs.comm.workflow.AsyncWorkflowTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class IdentitySerialExecutor implements Executor {
    public static final Executor SIGN_IN_WORKFLOW_EXECUTOR = new IdentitySerialExecutor();

    final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    Runnable mActive;

    @Override
    public synchronized void execute(final Runnable runnable) {
        mTasks.offer(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // Runs in finally, so the queue keeps moving even if a task throws.
                    scheduleNext();
                }
            }
        });
        // mActive is null only when nothing is running or queued.
        if (mActive == null) {
            scheduleNext();
        }
    }

	protected synchronized void scheduleNext() {
        if ((mActive = mTasks.poll()) != null) {
            AsyncWorkflowTask.THREAD_POOL_EXECUTOR.execute(mActive);
        }
    }
}
