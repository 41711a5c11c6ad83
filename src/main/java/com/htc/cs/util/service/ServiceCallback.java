package com.htc.cs.util.service;

/**
 * Told on the task's handler when a service call is done.
 */
public interface ServiceCallback {

    void run(ServiceFuture task);
}
