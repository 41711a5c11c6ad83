package com.htc.cs.util.service;

/**
 * Told on the task's handler when a service call is done.
 */
public interface b {

    void a(ServiceFuture task);
}
