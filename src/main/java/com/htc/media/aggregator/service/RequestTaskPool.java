/*
 * Runs RequestItem work on three thread pools, for service requests, binary data and blocking
 * data, and tracks each submission so it can be canceled by scope or on its own. Each submission
 * becomes a Task pairing the item with its Future. The Task is filed in a set per request scope
 * and in a map keyed by Future, and the item gets a TaskRemover that points back at it.
 * afterExecute drops a finished task from both records, and cancelRequest, cancelTask and the
 * item's own cancel() do the same earlier. Every change to the scope map happens under its lock.
 */
package com.htc.media.aggregator.service;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import com.htc.media.aggregator.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestTaskPool {
    private static final String TAG = RequestTaskPool.class.getSimpleName();
    private static final int MAX_REQEUST_THREADS;
    private static final int MAX_QUEUE_SIZE = 256;

    static {
        // One thread fewer than the processor count, but at least 2: 8 processors give 7, while 2
        // processors give 1, which is raised to 2.
        int cpuCount = (int) Math.ceil(Runtime.getRuntime().availableProcessors()) - 1;
        MAX_REQEUST_THREADS = (cpuCount >= 2 ? cpuCount : 2);
        Log.d(TAG, "RequestTaskPool.MAX_REQEUST_THREADS: " + MAX_REQEUST_THREADS);
    }

    /**
     * ThreadPoolExecutor grows past its core size only once the 256-slot queue is full, and it
     * rejects submissions when both the queue and the maximum are full; request() catches that
     * rejection. With N threads from above, this pool keeps 2 core threads and grows to 2N.
     */
    private final ThreadPoolExecutor serviceThreadPool = new ReqeustThreadPool(
            2,
            MAX_REQEUST_THREADS * 2,
            3, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE), new ServiceThreadFactory());

    /**
     * Core is N/2, rounded down, with at most N threads; with N = 7 that is 3 core threads and 7
     * at most.
     */
    private final ThreadPoolExecutor binaryDataThreadPool = new ReqeustThreadPool(
            MAX_REQEUST_THREADS / 2,
            MAX_REQEUST_THREADS,
            3, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE), new DataThreadFactory());

    /**
     * With no core threads, ThreadPoolExecutor still starts one worker for queued tasks and adds
     * more only when the queue is full; idle threads end after three minutes.
     */
    private final ThreadPoolExecutor blockingDataThreadPool = new ReqeustThreadPool(
            0,
            MAX_REQEUST_THREADS,
            3, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE), new BlockingDataThreadFactory());

    /**
     * Unfinished, uncanceled tasks grouped by request scope; its lock also guards submission and
     * cleanup.
     */
    private final HashMap<MediaSource.REQUEST_SCOPE, HashSet<Task>> runningRequestScopeMap 
    = new HashMap<MediaSource.REQUEST_SCOPE, HashSet<Task>>();
    private final Map<Future<?>, Task> futureTaskMap = Collections.
            synchronizedMap(new HashMap<Future<?>, Task>());
    private HttpResponseCache httpResponseCache;

    public RequestTaskPool(Context context) {
    }

    public void request(RequestItem<? extends Object> taskItem) {
        request(taskItem, serviceThreadPool);
    }

    public void requestBinaryData(RequestItem<? extends Object> taskItem) {
        request(taskItem, binaryDataThreadPool);
    }

    public void requestBlockingData(RequestItem<? extends Object> taskItem) {
        request(taskItem, blockingDataThreadPool);
    }

    private void request(
            RequestItem<? extends Object> taskItem, ThreadPoolExecutor threadPool) {
        try {
            // Submitting inside the lock means afterExecute, which takes the same lock, cannot
            // clean up a task that finishes at once before it has been recorded.
            synchronized (runningRequestScopeMap) {
                HashSet<Task> taskSet = runningRequestScopeMap.get(taskItem.getScope());
                if (taskSet == null) {
                    taskSet = new HashSet<Task>();
                    runningRequestScopeMap.put(taskItem.getScope(), taskSet);
                }
                // submit wraps the item in a Future, and afterExecute later receives that wrapper
                // rather than the item.
                Future<?> future = threadPool.submit(taskItem);
                Task newTask = new Task(taskItem, future);
                taskItem.setTaskRemover(new TaskRemoverImpl(threadPool, newTask));
                futureTaskMap.put(future, newTask);
                taskSet.add(newTask);
            }
        } catch (Exception exception) {
            // A rejected or failed submission is reported to the item's callback as an error, and
            // the item is force-closed.
            Log.w(TAG, null, exception);
            taskItem.notifyError(exception);
        }
    }

    public void cancelRequest(MediaSource.REQUEST_SCOPE scope) {
        List<MediaSource.REQUEST_SCOPE> scopes = MediaSource.REQUEST_SCOPE.getCoverScopes(scope);
        for (MediaSource.REQUEST_SCOPE cancelScope : scopes) {
            cancelTaskImpl(cancelScope);
        }
    }

    private void cancelTaskImpl(MediaSource.REQUEST_SCOPE scope) {
        synchronized (runningRequestScopeMap) {
            HashSet<Task> taskSet = runningRequestScopeMap.get(scope);
            if (taskSet != null) {
                // Iterates a copy because canceling an item runs its TaskRemover, which removes
                // the task from this same set. The lock is reentrant, so that nested removal on
                // this thread goes ahead.
                ArrayList<Task> taskList = new ArrayList<RequestTaskPool.Task>(taskSet);
                for (Task task : taskList) {
                    cancelTask(task, false);
                }
                taskSet.clear();
            }
        }
    }

    private void removeTaskFromScopeMap(Task task) {
        if (task != null) {
            RequestItem<? extends Object> requestItem = task.getKey();
            synchronized (runningRequestScopeMap) {
                HashSet<Task> taskSet = runningRequestScopeMap.get(requestItem.getScope());
                if (taskSet != null) {
                    taskSet.remove(task);
                }
            }
        }
    }

    /**
     * The item is canceled before its Future, so a run interrupted by cancel(true) sees the flag
     * and reports onCancel rather than an error. If the item has a TaskRemover, item.cancel()
     * calls back in here once more; the nested call finds the flag already set.
     */
    public void cancelTask(Task task, boolean removeFromScopeMap) {
        RequestItem<? extends Object> requestItem = task.getKey();
        requestItem.cancel();
        task.getValue().cancel(true);
        futureTaskMap.remove(task.getValue());
        if (removeFromScopeMap) {
            removeTaskFromScopeMap(task);
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones without notifying their
     * callbacks; both maps are then emptied.
     */
    public void close() {
        serviceThreadPool.shutdownNow();
        binaryDataThreadPool.shutdownNow();
        blockingDataThreadPool.shutdownNow();
        futureTaskMap.clear();
        synchronized (runningRequestScopeMap) {
            runningRequestScopeMap.clear();
        }
        if (httpResponseCache != null) {
            httpResponseCache.flush();
            try {
                httpResponseCache.close();
            } catch (IOException e) {
                Log.w(TAG, null, e);
            }
            httpResponseCache = null;
        }
    }

    private Task getAndRemoveTask(Runnable runnable) {
        Task task = null;
        // Tasks from submit arrive as their Future wrapper; a bare RequestItem carries its Task in
        // its task key.
        if (runnable instanceof Future<?>) {
            task = futureTaskMap.remove((Future<?>) runnable);
        } else if (runnable instanceof RequestItem<?>) {
            task = (Task) ((RequestItem<?>) runnable).getTaskKey();
        }

        return task;
    }

    /**
     * Does not override equals or hashCode, so the scope sets and the map hold tasks by identity.
     */
    private final class Task implements Map.Entry<RequestItem<? extends Object>, Future<?>> {
        private final RequestItem<? extends Object> key;

        private final Future<?> value;

        public Task(RequestItem<? extends Object> key, Future<?> value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public RequestItem<? extends Object> getKey() {
            return this.key;
        }

        @Override
        public Future<?> getValue() {
            return this.value;
        }

        @Override
        public Future<?> setValue(Future<?> object) {
            throw new RuntimeException("Not support");
        }
    }

    private class TaskRemoverImpl implements TaskRemover {
        private final Task mTask;
        private final ThreadPoolExecutor mExecutor;

        public TaskRemoverImpl(ThreadPoolExecutor executor, Task task) {
            mTask = task;
            mExecutor = executor;
        }

        @Override
        public void removeTask() {
            if (mTask != null && mExecutor != null) {
                // getTaskCount is the executor's total of tasks ever scheduled, not its thread
                // count.
                Log.d(TAG, "Start to cancel task: " + mTask + ", poolSize = " + mExecutor.getTaskCount());
                // Cancels the item and its Future and drops the task from both records. It then
                // takes a still-queued Future off the executor's queue, so it no longer holds one
                // of the 256 slots.
                cancelTask(mTask, true);
                if (mTask.getValue() instanceof RunnableFuture<?>) {
                    if (mExecutor.remove((RunnableFuture<?>)mTask.getValue())) {
                        Log.d(TAG, "Remove task from threadPool");
                    }
                }
                Log.d(TAG, "End to cancel task: " + mTask + ", poolSize = " + mExecutor.getTaskCount());
            }
        }
        
    }

    private final class ServiceThreadFactory implements ThreadFactory {
        private long id = 0;

        @Override
        public Thread newThread(Runnable task) {
            // Each factory numbers its threads from 1. Service threads run at the highest Java
            // thread priority, data threads at normal and blocking-data threads at the lowest.
            Thread thread = new Thread(task, "Content service reqeust thread " + (++id));
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    }

    private final class DataThreadFactory implements ThreadFactory {
        private long id = 0;

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "Content data reqeust thread " + (++id));
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }

    private final class BlockingDataThreadFactory implements ThreadFactory {
        private long id = 0;

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "Blocking data reqeust thread " + (++id));
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

    private final class ReqeustThreadPool extends ThreadPoolExecutor {

        ReqeustThreadPool(
                int corePoolSize,
                int maximumPoolSize,
                long keepAliveTime, TimeUnit unit,
                BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            // Runs on the worker thread after each task it executes, and takes the same lock that
            // request() holds while recording a submission.
            super.afterExecute(runnable, throwable);
            // Drop the finished task from the bookkeeping maps
            synchronized (runningRequestScopeMap) {
                Task task = getAndRemoveTask(runnable);
                removeTaskFromScopeMap(task);
            }
        }
    }
}
