package com.htc.cs.comm.workflow;

import android.app.Activity;

/**
 * Receives an UnexpectedException of a workflow on the main thread; returns true when it handled it.
 */
public interface UnexpectedExceptionHandler {

    boolean onException(Activity activity, UnexpectedException exception);
}
