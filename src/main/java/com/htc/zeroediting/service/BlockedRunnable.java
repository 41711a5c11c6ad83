/*
 * Lets one thread block until another reports that a runnable has finished, and rethrows on the
 * waiter any exception that was reported. executionDone sets the flag and stores the exception
 * under the lock, then wakes all waiters.
 */
package com.htc.zeroediting.service;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BlockedRunnable implements Runnable {

    private Exception exception;
    private final AtomicBoolean completed = new AtomicBoolean(false);
    private final Object lock = new Object();

    void waitForExecution() throws InterruptedException {
        synchronized (lock) {
            // Loops on the flag rather than waiting once, so a wakeup before completion simply
            // waits again.
            while (!completed.get()) {
                lock.wait();
            }
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    void executionDone(Exception e) {
        synchronized (lock) {
            completed.set(true);
            exception = e;
            lock.notifyAll();
        }
    }
}
