/*
 * Receives the result of a task queued on the engine.
 */
package com.htc.zeroediting.task;

public interface ZeroEngineCallback {
    void onCallback(ZeroEngineResult result);
}
