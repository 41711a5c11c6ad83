package com.htc.cs.comm.workflow;

import android.app.Activity;

/**
 * Receives a ModelException of a workflow on the main thread; returns true when it handled it.
 */
public interface ModelExceptionHandler {

    boolean onException(Activity activity, ModelException exception);
}
