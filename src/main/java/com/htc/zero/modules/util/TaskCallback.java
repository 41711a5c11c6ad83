package com.htc.zero.modules.util;

/**
 * T is the value type carried by the TaskResult each method receives.
 */
public interface TaskCallback<T> {
    /** Invoked when a task is done. */
    void onTaskDone(TaskResult<T> result);
    /** Invoked after a task is done. */
    void onPostTaskDone(TaskResult<T> result);
}
