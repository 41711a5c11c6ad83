/*
 * Base for an asynchronous request that a thread pool runs as a Runnable. Subclasses do the work
 * in process() and pass results to postOnLoad. run() and cancel() route the outcome to the
 * ServiceRequestCallback as a load, an error or a cancel. A TaskRemover set by the pool lets
 * cancel() pull the task out of that pool, and forceClose() is how a running request is stopped.
 */
package com.htc.media.aggregator.service;

import com.htc.media.aggregator.MediaSource;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public abstract class RequestItem<T> implements Comparable<RequestItem<T>>, Runnable {
    protected static final Logger LOG = Logger.getLogger(RequestItem.class.getName());
    /**
     * Set when run() starts; cancel() uses it to choose between forceClose() and reporting the
     * cancel itself.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    protected final MediaSource.REQUEST_SCOPE scope;
    protected final PRIORITY priority;
    protected AtomicBoolean canceled = new AtomicBoolean(false);
    protected ServiceRequestCallback<T> callback;
    protected Object[] userObjects;
    private Object taskKey = null;
    private TaskRemover mTaskRemover;

    public RequestItem(MediaSource.REQUEST_SCOPE scope, PRIORITY priority, ServiceRequestCallback<T> callback,
            Object... objs) {
        this.scope = scope;
        this.priority = priority;
        this.callback = callback;
        this.userObjects = objs;
    }

    public enum PRIORITY {
        MAX_PRIORITY(0), MEDIA_DETAIL(1), MEDIA_LIST(2), COMMENT(3), LIKE(4), USER_LIST(5), IMAGE_DATA(
                6);

        private final int value;

        private PRIORITY(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    };

    protected abstract void process() throws IOException;

    protected abstract void forceClose();
    
    /**
     * The error is posted before forceClose(), so the callback hears of the failure even if
     * closing throws.
     */
    public void notifyError(Exception e) {
        postOnError(e);
        forceClose();
    }

    @Override
    public void run() {
        running.set(true);
        // A cancel that lands before, during or after process() is reported as onCancel, and a
        // failure while canceled counts as the effect of that cancel. Other failures are wrapped
        // in RuntimeException and reported as errors.
        try {
            if (canceled.get()) {
                postOnCancel();
            } else {
                process();
                if (canceled.get()) {
                    postOnCancel();
                }
            }
        } catch (Throwable e) {
            if (canceled.get()) {
                postOnCancel();
            } else {
                postOnError(new RuntimeException(e));
            }
        }
    }

    public void cancel() {
        // Only the first call acts. The remover runs first, so the pool forgets the task before a
        // running request is closed or the cancel is reported.
        if (!canceled.get()) {
            canceled.set(true);
            
            TaskRemover taskRemover = this.mTaskRemover;
            if (taskRemover != null) {
                taskRemover.removeTask();
            }
            
            if (running.get()) {
                forceClose();
            } else {
                postOnCancel();
            }
        }
    }

    public boolean isCanceled() {
        return canceled.get();
    }

    @Override
    public int compareTo(RequestItem<T> request) {
        // Orders by priority value, lowest first: MAX_PRIORITY (0) compares before IMAGE_DATA (6).
        return ((Integer) (this.priority.value)).compareTo(request.priority.value);
    }

    public MediaSource.REQUEST_SCOPE getScope() {
        return this.scope;
    }

    public Object getTaskKey() {
        return this.taskKey;
    }

    public void setTaskKey(Object key) {
        this.taskKey = key;
    }

    public Object[] getUserObjects() {
        return this.userObjects;
    }

    protected void postOnLoad(T obj) {
        // Results are dropped once the request is canceled, while errors and cancels are still
        // delivered.
        if (callback != null && !isCanceled()) {
            callback.onLoad(this, obj);
        }
    }

    public void promoteCacheResult(T obj) {

    }

    protected void postOnError(Exception exception) {
        if (callback != null) {
            callback.onError(this, exception);
        }
    }

    protected void postOnCancel() {
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    public void setTaskRemover(TaskRemover taskRemover) {
        this.mTaskRemover = taskRemover;
    }
}
