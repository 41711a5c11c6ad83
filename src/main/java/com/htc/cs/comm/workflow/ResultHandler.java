package com.htc.cs.comm.workflow;

import android.app.Activity;

/**
 * Receives the result of a workflow on the main thread; returns true when it handled it.
 */
public interface ResultHandler<T> {

    boolean onResult(Activity activity, T result);
}
