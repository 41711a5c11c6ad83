/*
 * Lets a canceled request have its pool discard its task.
 */
package com.htc.media.aggregator.service;

public interface TaskRemover {
    void removeTask();
}
